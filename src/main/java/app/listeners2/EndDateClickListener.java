/*
 * On a click, passes dateView's current text and the textViewEndDate id to owner.showTextDialog.
 * The text is read at each click, so later edits to the field are picked up.
 */
package app.listeners2;

import android.view.View;
import android.widget.TextView;

import de.zenrotec.dreamepg.free.R;

public class EndDateClickListener implements View.OnClickListener {
    public final TimerEditFragment owner;
    public final TextView dateView;

    public EndDateClickListener(TimerEditFragment owner, TextView dateView) {
        this.owner = owner;
        this.dateView = dateView;
    }

    @Override
    public void onClick(View view) {
        owner.showTextDialog(dateView.getText().toString(), R.id.textViewEndDate);
    }
}
