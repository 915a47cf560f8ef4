/*
 * Opens the owning TimerFragment's autotimer editor with no existing settings whenever the bound
 * view is clicked.
 */
package app.listeners2;

import android.view.View;

public class AddAutoTimerClickListener implements View.OnClickListener {
    public final TimerFragment fragment;

    public AddAutoTimerClickListener(TimerFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showAutoTimerEditor(fragment.getMainActivity(), null, true, false);
    }
}
