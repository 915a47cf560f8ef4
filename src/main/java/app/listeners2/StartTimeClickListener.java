/*
 * On a click, passes timeView's current text and the textViewStartTime id to
 * owner.showDescriptionDialog. The text is read fresh at each click rather than being stored when
 * the listener is built.
 */
package app.listeners2;

import android.view.View;
import android.widget.TextView;

import de.zenrotec.dreamepg.free.R;

public class StartTimeClickListener implements View.OnClickListener {
    public final TimerEditFragment owner;
    public final TextView timeView;

    public StartTimeClickListener(TimerEditFragment owner, TextView timeView) {
        this.owner = owner;
        this.timeView = timeView;
    }

    @Override
    public void onClick(View view) {
        owner.showDescriptionDialog(timeView.getText().toString(), R.id.textViewStartTime);
    }
}
