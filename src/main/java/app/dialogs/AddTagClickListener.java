/*
 * Adds a new tag row to the tag editor when clicked, using the text of the input field.
 */
package app.dialogs;

import android.view.View;
import android.widget.EditText;

public class AddTagClickListener implements View.OnClickListener {
    public final TagEditorDialog dialog;

    public final EditText editText;

    public AddTagClickListener(TagEditorDialog tagEditorDialog,
                               EditText newEditText) {
        dialog = tagEditorDialog;
        editText = newEditText;
    }

    @Override
    public void onClick(View v) {
        // All spaces are stripped, so "my tag" becomes "mytag".
        String newTag = editText.getText().toString().replace(" ", "");

        // Input of only spaces adds nothing and leaves the field as it was.
        if (newTag.length() > 0) {
            TagEditorDialog.getTagRows(dialog).add(TagEditorDialog.createTagRow(dialog, newTag));
            editText.setText("");
        }
    }
}
