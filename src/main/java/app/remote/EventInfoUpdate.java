/*
 * Task that RemoteControlFragment posts to the UI thread on an ACTIVE_EVENT_INFORMATION property
 * change. It always hides the loading spinner. When the remote preview preference is on (default
 * true), it shows the now-playing row and passes the event's new value, cast to EpgEvent, to
 * bindEvent with fromReload and onZap false, so the remote screenshot preferences apply.
 */
package app.remote;

import android.view.View;

import app.listeners.Preferences;
import app.model2.EpgEvent;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;

public class EventInfoUpdate implements Runnable{
	public final PropertyChangeEvent event;
	public final RemoteControlFragment fragment;

	public EventInfoUpdate(RemoteControlFragment fragment, PropertyChangeEvent event) {
		this.fragment = fragment;
		this.event = event;
	}

	@Override
	public void run() {
		RemoteControlFragment.getRootView(this.fragment).findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
        if ( Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_showpreview_remote"), true)) {
            RemoteControlFragment.getRootView(this.fragment).findViewById(R.id.tableRowNowPlaying).setVisibility(View.VISIBLE);
            EpgEvent event2 = (EpgEvent) event.getNewValue();
            RemoteControlFragment.bindEvent(event2, RemoteControlFragment.getRootView(this.fragment), this.fragment.getMainActivity(), this.fragment, false, false);
		}	
	}
}
