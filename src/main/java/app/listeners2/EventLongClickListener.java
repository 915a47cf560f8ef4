/*
 * Forwards a long click on an auto-timer row to the adapter's shared performLongClick, whose
 * boolean result tells Android whether the long click was consumed.
 */
package app.listeners2;

import android.view.View;

import app.autotimer.AutoTimer;

public class EventLongClickListener implements View.OnLongClickListener {


    public final AutoTimerAdapter owner;
    public final AutoTimer event;

    public EventLongClickListener(AutoTimerAdapter owner, AutoTimer event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public boolean onLongClick(View v) {
        return AutoTimerAdapter.performLongClick(owner, v, event);
    }
}
