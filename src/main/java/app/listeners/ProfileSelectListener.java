/*
 * Handles a pick from the profile list dialog. The last entry switches the app to offline mode,
 * and any other entry selects that profile. Each choice updates the action bar subtitle and
 * spinner and marks the preferences dirty or clean, then announces the change to EPG listeners.
 */
package app.listeners;

import android.content.DialogInterface;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

import java.util.List;

public class ProfileSelectListener implements DialogInterface.OnClickListener {

	public final MainActivity activity;
	public final CharSequence[] items;
	public final List profiles;

	public ProfileSelectListener(MainActivity activity, CharSequence[] items, List profiles) {
		this.activity = activity;
		this.items = items;
		this.profiles = profiles;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		// The last entry switches to offline mode
		if (item == items.length - 1) {
			// Offline mode is flagged by setting dirty to true; a normal profile selection sets it
			// back to false.
			Preferences.getInstance(this.activity).dirty = true;
			// The subtitle and spinner are only touched when the activity has an action bar.
			if (activity.getSupportActionBar() != null) {
				activity.getSupportActionBar().setSubtitle(activity.getString(R.string.offline));
				activity.selectActiveProfileInSpinner();
			}
			EpgManager.getInstance(this.activity).notifyListeners("PROFILE_CHANGED", activity.getString(R.string.offline));

		} else {
			if (activity.getSupportActionBar() != null) {
				activity.getSupportActionBar().setSubtitle(null);
				activity.selectActiveProfileInSpinner();
			}
			Preferences.getInstance(this.activity).dirty = false;
			// The index into items is also used for selectProfile and profiles, so both must share
			// one order. With three items, index 2 goes offline and index 1 selects profile 1.
			Preferences.getInstance(this.activity).selectProfile(item);

			// The profile is selected in preferences before listeners receive the change request
			// with the chosen profile object.
			EpgManager.getInstance(this.activity).notifyListeners("PROFILE_CHANGE_REQUESTED", profiles.get(item));
		}
	}
}
