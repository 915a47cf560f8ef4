/*
 * On any touch of the title field, fills the field from the toolbar title edit when it holds only
 * blanks. This lets the form start from the toolbar text; lookup failures are swallowed.
 */
package app.autotimer;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import de.zenrotec.dreamepg.free.R;

public class TitleTouchListener implements View.OnTouchListener {
    public final AutoTimerFragmentBase editor;
    public final EditText titleField;

    public TitleTouchListener(AutoTimerFragmentBase editor, EditText titleField) {
        this.editor = editor;
        this.titleField = titleField;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            if (this.titleField.getText().toString().trim().length() == 0) {
                EditText titleToolbarEdit = (EditText) editor.getContentView().findViewById(R.id.editTextTitleToolbar);
                this.titleField.setText(titleToolbarEdit.getText().toString());
            }
        } catch (final Exception ex) {
            // Nothing to do
        }
        // Returning false leaves the touch unconsumed, so the EditText still handles focus and
        // cursor placement.
        return false;
    }
}
