/*
 * On click, sets the given text field to the timer's short description, replacing its current
 * text. When the timer is null the click does nothing.
 */
package app.listeners2;

import android.view.View;
import android.widget.EditText;

import app.model2.EpgEvent;

public class ClearTextClickListener implements View.OnClickListener {
    public final EpgEvent timer;
    public final EditText textView;

    public ClearTextClickListener(TimerEditFragment fragment, EpgEvent timer, EditText textView) {

        this.timer = timer;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        if (timer != null) {
            textView.setText(timer.getShortDescription());
        }
    }
}
