/*
 * On a click, passes dateView's current text and the textViewStartDate id to owner.showTextDialog.
 * The text is read at each click rather than being stored at construction.
 */
package app.listeners2;

import android.view.View;
import android.widget.TextView;

import de.zenrotec.dreamepg.free.R;

public class StartDateClickListener implements View.OnClickListener {
    public final TimerEditFragment owner;
    public final TextView dateView;

    public StartDateClickListener(TimerEditFragment owner, TextView dateView) {
        this.owner = owner;
        this.dateView = dateView;
    }

    @Override
    public void onClick(View view) {
        owner.showTextDialog(dateView.getText().toString(), R.id.textViewStartDate);
    }
}
