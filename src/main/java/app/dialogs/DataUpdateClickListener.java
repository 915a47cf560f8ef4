/*
 * Button handler that resets the content checkboxes of DataUpdateDialog, saves them and opens a
 * new DataUpdateDialog. In last-update mode the boxes get a fixed set: timer, EPG and bouquets on;
 * movies, movie locations, tags, provider and cover off. Otherwise each box is loaded from its
 * DATAUPDATE_CONTENT_* profile preference. Timer, movies, tags, EPG and bouquets default to on;
 * movie locations, provider and cover default to off.
 */
package app.dialogs;

import android.app.FragmentManager;
import android.content.DialogInterface;

import app.listeners.Preferences;

public class DataUpdateClickListener implements DialogInterface.OnClickListener {

	public final DataUpdateDialog owner;

	public DataUpdateClickListener(final DataUpdateDialog _owner) {
		this.owner = _owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (DataUpdateDialog.isLastUpdate(this.owner)) {
			DataUpdateDialog.getTimerCheckBox(this.owner).setChecked(true);
			DataUpdateDialog.getMoviesCheckBox(this.owner).setChecked(false);
			DataUpdateDialog.getMovieLocationsCheckBox(this.owner).setChecked(false);
			DataUpdateDialog.getTagsCheckBox(this.owner).setChecked(false);
			DataUpdateDialog.getProviderCheckBox(this.owner).setChecked(false);
			DataUpdateDialog.getCoverCheckBox(this.owner).setChecked(false);
			DataUpdateDialog.getEpgCheckBox(this.owner).setChecked(true);
			DataUpdateDialog.getBouquetsCheckBox(this.owner).setChecked(true);
		} else {
			// Example: if DATAUPDATE_CONTENT_TIMER was never saved for the current profile, the
			// timer box is checked because the default is true. In the same case the
			// movie-locations box stays unchecked, because its default is false.
			DataUpdateDialog.getTimerCheckBox(this.owner).setChecked(
					Preferences.getInstance(this.owner.getHostActivity())
							.getPrefs()
							.getBoolean(
									Preferences.getInstance(this.owner.getHostActivity()).toProfileKey(
											"DATAUPDATE_CONTENT_TIMER"), true));
			DataUpdateDialog.getMoviesCheckBox(this.owner).setChecked(
					Preferences.getInstance(this.owner.getHostActivity())
							.getPrefs()
							.getBoolean(
									Preferences.getInstance(this.owner.getHostActivity()).toProfileKey(
											"DATAUPDATE_CONTENT_MOVIES"), true));
			DataUpdateDialog.getMovieLocationsCheckBox(this.owner).setChecked(
					Preferences.getInstance(this.owner.getHostActivity())
							.getPrefs()
							.getBoolean(
									Preferences.getInstance(this.owner.getHostActivity()).toProfileKey(
											"DATAUPDATE_CONTENT_MOVIELOCATIONS"), false));
			DataUpdateDialog.getTagsCheckBox(this.owner).setChecked(
					Preferences.getInstance(this.owner.getHostActivity())
							.getPrefs()
							.getBoolean(
									Preferences.getInstance(this.owner.getHostActivity()).toProfileKey(
											"DATAUPDATE_CONTENT_TAGS"), true));
			DataUpdateDialog.getProviderCheckBox(this.owner).setChecked(
					Preferences.getInstance(this.owner.getHostActivity())
							.getPrefs()
							.getBoolean(
									Preferences.getInstance(this.owner.getHostActivity()).toProfileKey(
											"DATAUPDATE_CONTENT_PROVIDER"), false));
			DataUpdateDialog.getCoverCheckBox(this.owner).setChecked(
					Preferences.getInstance(this.owner.getHostActivity())
							.getPrefs()
							.getBoolean(
									Preferences.getInstance(this.owner.getHostActivity()).toProfileKey(
											"DATAUPDATE_CONTENT_COVER"), false));
			DataUpdateDialog.getEpgCheckBox(this.owner).setChecked(
					Preferences.getInstance(this.owner.getHostActivity())
							.getPrefs()
							.getBoolean(
									Preferences.getInstance(this.owner.getHostActivity()).toProfileKey(
											"DATAUPDATE_CONTENT_EPG"), true));
			DataUpdateDialog.getBouquetsCheckBox(this.owner).setChecked(
					Preferences.getInstance(this.owner.getHostActivity())
							.getPrefs()
							.getBoolean(
									Preferences.getInstance(this.owner.getHostActivity()).toProfileKey(
											"DATAUPDATE_CONTENT_BOUQUETS"), true));
		}

		// Called after every box has been reset, so it sees the reset values, not the state the
		// user left.
		this.owner.saveSettings();

		// The new dialog is shown through the owner's fragment manager, so the owner must still be
		// attached when this runs.
		final FragmentManager fm = this.owner.getFragmentManager();

		// A new instance is built rather than reusing the owner; only the activity and the
		// lastUpdate flag are carried over.
		final DataUpdateDialog dataUpdateFragment = new DataUpdateDialog();

		dataUpdateFragment.activity = this.owner.getActivity();
		dataUpdateFragment.lastUpdate = DataUpdateDialog.isLastUpdate(this.owner);

		// Show DialogFragment
		dataUpdateFragment.show(fm, "fragment_dataupdate_dialog");
	}

}
