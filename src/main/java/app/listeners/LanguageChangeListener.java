/*
 * Handles a change of the app language setting: it writes the chosen language id and a matching
 * time format into the current profile, then asks in the new language whether to restart the app.
 * The preference value itself is refused by returning false, so the choice is kept only in the
 * profile strings.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.free.R;

public class LanguageChangeListener implements Preference.OnPreferenceChangeListener{

	public final SettingsActivity.AdminPreferenceFragment fragment;

	public LanguageChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		String languageId = (String) newValue;

		// The id is written whatever it is; a null newValue is stored as null and then takes the
		// English branches below, since every equals check fails.
		Preferences.peekInstance().putProfileString("language_id", languageId);

		// Each listed language maps to a fixed time format code: de, it, fr, pl and es get "0", pt
		// gets "6" and any other id, en included, gets "1".
		if ("de".equals(languageId)) {
			Preferences.peekInstance().putProfileString("time_format", "0");

		} else if ("it".equals(languageId)) {

			Preferences.peekInstance().putProfileString("time_format", "0");

		} else if ("fr".equals(languageId)) {

			Preferences.peekInstance().putProfileString("time_format", "0");

		} else if ("pt".equals(languageId)) {
			Preferences.peekInstance().putProfileString("time_format", "6");

		} else if ("pl".equals(languageId)) {
			Preferences.peekInstance().putProfileString("time_format", "0");

		} else if ("es".equals(languageId)) {
			Preferences.peekInstance().putProfileString("time_format", "0");

		} else {
			Preferences.peekInstance().putProfileString("time_format", "1");
		}

		String title;
		String msg;
		String btnYes;
		String btnNo;
		// The dialog texts come from per-language resources, not the current locale, so choosing
		// "pt" while the app runs in English shows the Portuguese title, message and buttons.
		if ("de".equals(languageId)) {
			title = fragment.getString(R.string.app_restart_title_de);
			msg = fragment.getString(R.string.app_restart_msg_de);
			btnYes = fragment.getString(R.string.yes_de);
			btnNo = fragment.getString(R.string.no_de);
		} else if ("it".equals(languageId)) {
			title = fragment.getString(R.string.app_restart_title_it);
			msg = fragment.getString(R.string.app_restart_msg_it);
			btnYes = fragment.getString(R.string.yes_it);
			btnNo = fragment.getString(R.string.no_it);
		} else if ("fr".equals(languageId)) {
			title = fragment.getString(R.string.app_restart_title_fr);
			msg = fragment.getString(R.string.app_restart_msg_fr);
			btnYes = fragment.getString(R.string.yes_fr);
			btnNo = fragment.getString(R.string.no_fr);
		} else if ("pt".equals(languageId)) {
			title = fragment.getString(R.string.app_restart_title_pt);
			msg = fragment.getString(R.string.app_restart_msg_pt);
			btnYes = fragment.getString(R.string.yes_pt);
			btnNo = fragment.getString(R.string.no_pt);
		} else if ("pl".equals(languageId)) {
			title = fragment.getString(R.string.app_restart_title_pl);
			msg = fragment.getString(R.string.app_restart_msg_pl);
			btnYes = fragment.getString(R.string.yes_pl);
			btnNo = fragment.getString(R.string.no_pl);
		} else if ("es".equals(languageId)) {
			title = fragment.getString(R.string.app_restart_title_es);
			msg = fragment.getString(R.string.app_restart_msg_es);
			btnYes = fragment.getString(R.string.yes_es);
			btnNo = fragment.getString(R.string.no_es);
		} else {
			title = fragment.getString(R.string.app_restart_title_en);
			msg = fragment.getString(R.string.app_restart_msg_en);
			btnYes = fragment.getString(R.string.yes_en);
			btnNo = fragment.getString(R.string.no_en);
		}

		// The builder uses the theme resource from the EpgManager tied to this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				fragment.getActivity(),
				EpgManager.getInstance((Context) fragment.getActivity()).getThemeResource());
		builder.setTitle(title);
		builder.setMessage(msg);
		// Yes restarts the app through EpgManager; No only lets the dialog close.
		builder.setPositiveButton(btnYes,
				(dialog, which) -> EpgManager.restartApp(fragment.getActivity()));
		builder.setNegativeButton(btnNo, (dialog, which) -> {
            // ignore
        });

		Dialog aboutDialog = builder.create();
		aboutDialog.show();

		// The summary is refreshed with the new value although false is returned below, which
		// tells the framework not to save the preference value.
		SettingsActivity.updateSummary(preference, newValue);

        // prevent change
		return false;
	}
}
