/*
 * Starts a new timer on click: it builds a blank EpgEvent whose start and end are both the current
 * time and opens the TimerFragment's timer editor on it.
 */
package app.listeners2;

import android.view.View;

import app.model2.EpgEvent;

import java.util.Date;

public class AddTimerClickListener implements View.OnClickListener {
    public final TimerFragment fragment;

    public AddTimerClickListener(TimerFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EpgEvent event = new EpgEvent();
        event.startTime = new Date();
        // Start millis come from the same Date through toMinuteMillis, so both start fields agree.
        event.startMillis = event.toMinuteMillis(event.startTime);
        event.setEndTime(new Date());

        fragment.showTimerEditor(fragment.getMainActivity(), true, event);
    }
}
