/*
 * Forwards a tap on the location label to the fragment's showRecordingPathDialog.
 */
package app.autotimer;

import android.view.View;

public class LocationClick implements View.OnClickListener {
	public final AutoTimerEditFragment fragment;

	public LocationClick(AutoTimerEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.showRecordingPathDialog();
	}
}
