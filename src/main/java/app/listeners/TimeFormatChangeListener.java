/*
 * Handles a time format change: listeners are told TIME_FORMAT_CHANGED with the new value, then a
 * restart dialog offers Yes, which exits the process, or No, which does nothing.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.free.R;

public class TimeFormatChangeListener implements Preference.OnPreferenceChangeListener{

	public final SettingsActivity.AdminPreferenceFragment fragment;

	public TimeFormatChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		EpgManager.getInstance((Context) fragment.getActivity()).notifyListeners("TIME_FORMAT_CHANGED", newValue);

		Dialog aboutDialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(
				fragment.getActivity(), EpgManager.getInstance((Context) fragment.getActivity()).getThemeResource());
		builder.setTitle(R.string.app_restart_title);
		builder.setMessage(R.string.app_restart_msg);
		builder.setPositiveButton(R.string.yes, new ExitAppClickListener(this));
		builder.setNegativeButton(R.string.no, new NoOpClickListener4(this));

		aboutDialog = builder.create();
		// A dialog that cannot be shown is ignored, so the summary update and the return below
		// still happen.
		try {
			aboutDialog.show();
		} catch (Exception e) {
		}

		SettingsActivity.updateSummary(preference, newValue);
		// Returning true lets the framework store the new value, unlike the language listener,
		// which returns false.
		return true;
	}
}
