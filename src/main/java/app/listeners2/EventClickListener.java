/*
 * Handles a click on an auto-timer row. If the owning adapter holds no events, it refreshes,
 * resets the current page of the TimerFragment in callbacks and opens the editor for this
 * auto-timer; otherwise the adapter's shared performClick handles it.
 */
package app.listeners2;

import android.view.View;

import app.autotimer.AutoTimer;

public class EventClickListener implements View.OnClickListener {


    public final AutoTimerAdapter owner;
    public final AutoTimer event;

    public EventClickListener(AutoTimerAdapter owner, AutoTimer event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public void onClick(View v) {
        if (owner.events.size() == 0) {
            owner.refresh();
            // callbacks must be a TimerFragment or null; any other type makes this cast throw
            // ClassCastException.
            TimerFragment df = (TimerFragment) owner.callbacks;
            if (df != null) {
                df.pagerAdapter.resetCurrentPage();
                df.showAutoTimerEditor(owner.getActivity(), event, false, false);
            }
        } else {
            AutoTimerAdapter.performClick(owner, v, event);
        }
    }
}
