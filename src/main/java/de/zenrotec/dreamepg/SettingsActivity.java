/*
 * Builds the settings screen: a header list loaded from XML, plus one nested PreferenceFragment
 * per section, each of which inflates its own preference XML and attaches click and change
 * listeners. Three pieces of static state tie them together. currentTitle is set by each
 * fragment's onCreate and read when the toolbar is built or Back returns to the headers.
 * preferenceChangeListener fills in summaries through attachPreferenceListener and
 * triggerPreferenceChange. Profile-scoped values are copied into "<name>_profile" keys before
 * inflation by saveProfileSetting, wired by setupProfilePreference, and written back by
 * handleProfileChange. checkConnection runs ConnectionCheckTask in the background, then reports
 * through showConnectionResult on the UI thread.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import app.listeners.AdminHostChangeListener;
import app.listeners.AdminPasswordChangeListener;
import app.listeners.AdminPortChangeListener;
import app.listeners.AdminSettingsClickListener;
import app.listeners.AdminStreamingPortChangeListener;
import app.listeners.AlarmChangedListener;
import app.listeners.AlarmIntervalChangeListener;
import app.listeners.AlarmTimeChangeListener;
import app.listeners.AutoUpdatePreferenceListener;
import app.listeners.AutotimerChangeListener;
import app.listeners.BackupClickListener;
import app.listeners.BouquetUpdatePreferenceListener;
import app.listeners.CompatPreferenceActivity;
import app.listeners.CoverUpdatePreferenceListener;
import app.listeners.DataDeleteClickListener;
import app.listeners.DataUpdateClickListener;
import app.listeners.DefaultLocationClickListener;
import app.listeners.DismissOnClickListener;
import app.listeners.EpgPrimeTimeListener;
import app.listeners.ImdbInstalledCheckListener;
import app.listeners.ImportExportClickListener;
import app.listeners.LanguageChangeListener;
import app.listeners.ListPreferenceClickListener;
import app.listeners.MaxServicesPreferenceListener;
import app.listeners.MovieDirListener;
import app.listeners.OverviewPrimeListener;
import app.listeners.PiconClickListener;
import app.listeners.PiconSettingsClickListener;
import app.listeners.Preferences;
import app.listeners.PreferenceSummaryListener;
import app.listeners.ProfileAddClickListener;
import app.listeners.ProfileDeleteClickListener;
import app.listeners.ProfileEditClickListener;
import app.listeners.SearchDialogClickListener;
import app.listeners.SettingChangeListener;
import app.listeners.SettingsBackClickListener;
import app.listeners.SettingsDismissListener;
import app.listeners.ShowSettingsClickListener;
import app.listeners.StreamingPreferenceListener;
import app.listeners.ThemeChangeListener;
import app.listeners.ThemeColorListener;
import app.listeners.ThemeDialogClickListener;
import app.listeners.ThemeIdListener;
import app.listeners.TimeFormatChangeListener;
import app.listeners.TimelineFontChangeListener;
import app.listeners.TimelineHeightChangeListener;
import app.listeners.TimelineSettingsChangeListener;
import app.listeners.TimerVpsChangeListener;
import app.listeners.TimerVpsClickListener;
import app.listeners.WizardOpenClickListener;
import app.listeners.YoutubeInstalledCheckListener;
import app.database.EpgDatabase;
import app.dialogs.RecordingPathDialog;
import app.dialogs.TagEditorDialog;
import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;
import app.model2.RecentList;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A {@link android.preference.PreferenceActivity} which presents a set of
 * preferences.
 */


public class SettingsActivity extends CompatPreferenceActivity {

	/**
	 * Static, so every activity instance and fragment shares it. Each fragment's onCreate
	 * overwrites it with its section name, and onPostCreate puts it on the inserted toolbar.
	 * onPostCreate resets it to the settings title when it is null or the screen is extra-large.
	 */
	public static String currentTitle = null;

	/**
	 * A preference value change listener that updates the preference's summary
	 * to reflect its new value.
	 */
	public static Preference.OnPreferenceChangeListener preferenceChangeListener = new PreferenceSummaryListener();

	/**
	 * Helper method to determine if the device has an extra-large screen. For
	 * example, 10" tablets are extra-large.
	 */
	public static boolean isXLargeScreen(final Context context) {
		// screenLayout packs several fields, so the mask isolates the size bits. The size
		// constants rise from small through normal and large to xlarge, so ">=" is true only for
		// the xlarge size.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Shows the given value as the summary of the preference.
	 */
	public static void updateSummary(final Preference preference, final Object object) {
		// The object must not be null, since toString is called on it before any type check.
		final String stringValue = object.toString();
		Object result = stringValue;
		EpgManager.fixPreferenceClick(preference);
		if (preference instanceof ListPreference) {
			// For list preferences, look up the correct display value in
			// the preference's 'entries' list.
			final ListPreference listPreference = (ListPreference) preference;
			// findIndexOfValue returns -1 when the value is not among the entry values, and then
			// the raw string stays as the summary. Example: entries {"Small","Large"} with values
			// {"1","2"}: value "2" gives index 1 and summary "Large", while value "3" keeps "3".
			final int index = listPreference.findIndexOfValue(stringValue);

			// Set the summary to reflect the new value.
			result = index >= 0 ? listPreference.getEntries()[index] : result;
		} else if (preference instanceof TimePreference) {
			// This branch expects the value to be a Long holding epoch milliseconds. It is
			// formatted with the database's local time format; a String value here would fail the
			// cast.
			final Calendar cal = GregorianCalendar.getInstance();
			cal.setTimeInMillis((Long) object);
			final String strDate = EpgDatabase.localTimeFormat().format(cal.getTime());
			result = strDate;
		}

		// result is either the original String or an entry CharSequence, so the cast holds in
		// every branch.
		preference.setSummary((CharSequence) result);
	}

	@Override
	public void attachBaseContext(Context context) {
		// The context returned by loadLanguage becomes the base context, so every resource lookup
		// in this activity goes through it.
		super.attachBaseContext(EpgManager.loadLanguage(context));
	}

	public void checkConnection() {
		// The progress dialog is shown on the UI thread before the task starts. The task dismisses
		// it in onPostExecute.
		final DialogInterface dialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.check_connection));
		// The activity is passed twice because the constructor takes a plain Activity and a
		// SettingsActivity caller. Only the caller is stored.
		final ConnectionCheckTask task = new ConnectionCheckTask(this, this, dialog);
		task.execute();
	}

	public Class<?> getWizardClass() {
		return WizardActivityMaterial.class;
	}

	@Override
	public boolean isValidFragment(final String fragmentName) {
		// PreferenceActivity asks this before instantiating a fragment named by a header or
		// intent, and any class not listed is refused. A new section fragment must be added both
		// here and in pref_headers.
		return PreferenceFragment.class.getName().equals(fragmentName) || EPGPreferenceFragment.class.getName().equals(fragmentName) || TimelinePreferenceFragment.class.getName().equals(fragmentName)
				|| MagazinePreferenceFragment.class.getName().equals(fragmentName) || ProfilePreferenceFragment.class.getName().equals(fragmentName)
				|| ProfilesPreferenceFragment.class.getName().equals(fragmentName) || TimerPreferenceFragment.class.getName().equals(fragmentName)
				|| MoviePreferenceFragment.class.getName().equals(fragmentName) || MiscPreferenceFragment.class.getName().equals(fragmentName)
				|| ApplicationsPreferenceFragment.class.getName().equals(fragmentName) || AdminPreferenceFragment.class.getName().equals(fragmentName)
				|| PiconPreferenceFragment.class.getName().equals(fragmentName) || DataUpdatePreferenceFragment.class.getName().equals(fragmentName);
	}

	@Override
	public void onBackPressed() {
		// super handles the back step first, for example leaving a fragment for the header list.
		// The shared title is then reset so the next toolbar build shows the top-level name.
		super.onBackPressed();

		currentTitle = getString(R.string.menu_settings);
		setTitle(currentTitle);
	}

	@Override
	public void onBuildHeaders(final List<Header> target) {
		// The loaded list is also kept in the inherited headers field.
		loadHeadersFromResource(R.xml.pref_headers, target);
		headers = target;
		// The title view's private mTextColor field is set by reflection to the theme's title
		// colour. If the view is missing, the field does not exist or access is refused, the
		// exception is swallowed and the headers are still built.
		final View v = findViewById(android.R.id.title);
		if (v != null)
			try {
				final Field f = v.getClass().getDeclaredField("mTextColor");
				f.setAccessible(true);
				f.setInt(v, EpgManager.getDefaultInstance().getThemeAttrColor(R.attr.color_text_title));
			} catch (final Exception e) {
			}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Both themes are applied before super.onCreate, because a theme must be set before the
		// activity inflates any views.
		EpgManager.getInstance(getApplicationContext()).applyTheme(this);
		EpgManager.getInstance(getApplicationContext()).applyBasicTheme(this);

		super.onCreate(savedInstanceState);

		// The action bar can be null when the applied theme provides none, so the up arrow is
		// enabled only when it exists.
		final android.support.v7.app.ActionBar actionBar = getSupportActionBar2();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		EpgManager.addWindowFlag(this);
	}

	@Override
	public boolean onIsMultiPane() {
		// Headers and the selected fragment are shown side by side only on extra-large screens.
		// Elsewhere each fragment replaces the header list.
		return isXLargeScreen(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Listeners registered with the manager get one VIEWSETTINGS_CHANGED event with a null
		// value each time this screen pauses, whichever settings were touched.
		EpgManager.getInstance(getApplicationContext()).notifyListeners("VIEWSETTINGS_CHANGED", null);
	}

	@Override
	public void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		try {
			// On extra-large screens the headers stay visible next to the fragment, so the generic
			// settings title is used instead of the last section's name.
			if (currentTitle == null || isXLargeScreen(this))
				currentTitle = getString(R.string.menu_settings);

			// Replace the default title
			final LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
			final Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar, root, false);
			// Index 0 puts the toolbar above the list.
			root.addView(bar, 0); // insert at top

			bar.setNavigationOnClickListener(new SettingsBackClickListener(this));
			bar.setTitle(currentTitle);
			bar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		} catch (final Exception e) {
			EpgManager.logError("Exception onPostCreate", e);
		}
	}

	/**
	 * Attaches a listener so the summary is always updated with the preference
	 * value. Also fires the listener once, to initialize the summary (so it
	 * shows up before the value is changed.)
	 */
	public static void attachPreferenceListener(final Preference pref) {
		// A listener is attached only if the preference has none, so listeners that fragments
		// installed earlier are kept. Example: ApplicationsPreferenceFragment sets
		// ImdbInstalledCheckListener first, so the later attach call for "imdb_app" only logs.
		if (pref != null && pref.getOnPreferenceChangeListener() == null) {

			// Set the listener to watch for value changes.
			pref.setOnPreferenceChangeListener(preferenceChangeListener);

			// Trigger the listener immediately with the preference's
			// current value.
			applyPreferenceDefault(pref);

		} else if (pref != null)
			EpgManager.log("Ignoring settings because already set: " + pref.getTitle(), false, false, false);
	}

	/**
	 * Calls the shared summary listener directly, never the preference's own listener, so seeding
	 * a summary does not run section-specific handlers. The value is read from default
	 * SharedPreferences under the preference key. The String read is tried first (missing key
	 * gives ""). If it or the listener throws, for instance getString's ClassCastException on a
	 * long-stored key, the long value is used, with defaultValue as its default. A second failure
	 * is swallowed.
	 */
	public static void triggerPreferenceChange(final Preference preference, final Object defaultValue) {
		if (preference != null)
			try {
				preferenceChangeListener.onPreferenceChange(
						preference,
						PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(),
								""));
			} catch (final Exception e) {
				EpgManager.log("Wrong settings type: " + preference.getTitle(), false, false, false);
				try {
					preferenceChangeListener.onPreferenceChange(
							preference,
							PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getLong(preference.getKey(),
									(Long) defaultValue));
				} catch (final Exception e2) {
				}
			}
	}

	/**
	 * 0L is the fallback only for the long path, so a long-typed preference with no stored value
	 * is seeded with 0.
	 */
	public static void applyPreferenceDefault(final Preference preference) {
		triggerPreferenceChange(preference, 0L);
	}

	/**
	 * Both dialogs are non-cancelable, so the user must press OK. Success shows TextOK with
	 * SettingsDismissListener. Failure appends the client singleton's lastResponse to TextError
	 * and uses DismissOnClickListener.
	 */
	public void showConnectionResult(final boolean conneted) {
		if (conneted) {
			final android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this, EpgManager.getInstance(this).getThemeResource());

			alertDialog.setCancelable(false);
			alertDialog.setMessage(this.getResources().getText(R.string.TextOK));
			alertDialog.setNeutralButton(R.string.ok, new SettingsDismissListener(this));
			alertDialog.show();
		} else {
			final android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this, EpgManager.getInstance(this).getThemeResource());
			alertDialog.setCancelable(false);
			alertDialog.setMessage(this.getResources().getText(R.string.TextError) + " " + Enigma2Client.getInstance().lastResponse);
			alertDialog.setNeutralButton(R.string.ok, new DismissOnClickListener(this));
			alertDialog.show();
		}
	}

	/**
	 * Inner class, so it holds a reference to the enclosing activity. The outcome travels through
	 * the connected field: doInBackground returns null and onPostExecute ignores its parameter,
	 * reading the field after the background step has finished.
	 */
	public class ConnectionCheckTask extends AsyncTask<String, Object, Boolean> {
		public final DialogInterface dialog;
		public final SettingsActivity activity;

		public boolean connected = false;

		public ConnectionCheckTask(final Activity activity, final SettingsActivity caller, final DialogInterface dialog) {
			super();
			this.activity = caller;
			this.dialog = dialog;
		}

		@Override
		public Boolean doInBackground(final String... params) {
			// Connected means tryConnect returned non-null. Only then does checkRecordingDirs run,
			// and its result becomes the final value; a failed connect skips it.
			connected = Enigma2Client.getInstance().tryConnect() != null;
			if (connected)
				connected = Enigma2Client.getInstance().checkRecordingDirs();
			return null;
		}

		@Override
		public void onPostExecute(final Boolean result) {
			try {
				// Any exception from dismissing the progress dialog is ignored so the result
				// dialog is still shown.
				dialog.dismiss();
			} catch (final Exception e) {
			}
			activity.showConnectionResult(connected);
		}
	}

	/**
	 * This fragment shows miscellaneous preferences.
	 */
	public static class MiscPreferenceFragment extends PreferenceFragment {

		/**
		 * Static entry point that forwards to the instance's saveThemeColor.
		 */
		public static void applyThemeColor(final MiscPreferenceFragment miscPreferenceFragment, final Object newValue) {
			miscPreferenceFragment.saveThemeColor(newValue);
		}

		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_misc);
			setHasOptionsMenu(true);
			currentTitle = this.getString(R.string.misc_prefs);

			Preference pref = findPreference("button_theme");
			if (pref != null)
				pref.setOnPreferenceClickListener(new ThemeDialogClickListener(this));

			pref = findPreference("button_customsearch");
			if (pref != null)
				pref.setOnPreferenceClickListener(new SearchDialogClickListener(this));

			// theme_id_type first gets the shared summary listener, which is fired once with the
			// stored string to fill the summary. It is then replaced by ThemeChangeListener, so
			// later changes go there. The attachPreferenceListener call for the same key below
			// finds a listener and only logs.
			pref = findPreference("theme_id_type");
			if (pref != null) {
				pref.setOnPreferenceChangeListener(preferenceChangeListener);

				// Trigger the listener immediately with the preference's
				// current value.
				pref.getOnPreferenceChangeListener().onPreferenceChange(
						pref,
						PreferenceManager.getDefaultSharedPreferences(pref.getContext()).getString(pref.getKey(),
								""));
				pref.setOnPreferenceChangeListener(new ThemeChangeListener(this));
			}
			attachPreferenceListener(findPreference("theme_id_type"));
			attachPreferenceListener(findPreference("starttab"));
			attachPreferenceListener(findPreference("use_volumekeys"));

			// The theme id is read from the profile-scoped key, defaulting to "light". An "amoled"
			// prefix removes both colour pickers.
			String theme = Preferences.getInstance(getActivity()).getPrefs().getString(Preferences.getInstance(getActivity()).toProfileKey("theme_id"), "light");

			if (theme.startsWith("amoled")) {
				Preference prefLight = findPreference("theme_color_dark");
				if (prefLight != null)
					this.getPreferenceScreen().removePreference(prefLight);
				prefLight = findPreference("theme_color_light");
				if (prefLight != null)
					this.getPreferenceScreen().removePreference(prefLight);
			} else {
				Preference prefHidden = null;
				Preference prefShown = null;
				final String theme2 = Preferences.getInstance(getActivity()).getPrefs().getString(Preferences.getInstance(getActivity()).toProfileKey("theme_id"), "light");
				// Only one colour picker stays: a "light" prefix removes the dark picker, and any
				// other non-amoled theme removes the light one. Example: "light_teal" keeps
				// theme_color_light, "dark_holo" keeps theme_color_dark. Only the kept picker gets
				// ThemeColorListener.
				if (theme2.startsWith("light")) {
					prefHidden = findPreference("theme_color_dark");
					prefShown = findPreference("theme_color_light");
				} else {
					prefHidden = findPreference("theme_color_light");
					prefShown = findPreference("theme_color_dark");
				}

				if (prefHidden != null)
					this.getPreferenceScreen().removePreference(prefHidden);
				if (prefShown != null) {
					prefShown.setOnPreferenceChangeListener(new ThemeColorListener(this));
				}
			}

			pref = findPreference("theme_id");
			if (pref != null)
				pref.setOnPreferenceChangeListener(new ThemeIdListener(this));

			EpgManager.fixPreferenceClick(findPreference("theme_color_light"));
			EpgManager.fixPreferenceClick(findPreference("theme_color_dark"));
		}

		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			// Up navigation starts a fresh SettingsActivity rather than popping the fragment.
			// Returning true consumes the event. Every section fragment repeats this pattern.
			if (item.getItemId() == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

		/**
		 * newValue must be an Integer colour. Its position in the picker array of the current
		 * theme family maps to a theme id, and the mapping is not in array order. Example: in the
		 * light family, index 1 is "light_grey" and index 2 is "light_teal". A colour not in the
		 * array (index -1) or at an unmapped position leaves the string empty.
		 */
		public final void saveThemeColor(final Object newValue) {
			final Integer color = (Integer) newValue;

			String colorString = "";

			if (Preferences.getInstance(getActivity()).getPrefs().getString(Preferences.getInstance(getActivity()).toProfileKey("theme_id"), "light").startsWith("light")) {
				final int[] colors = getResources().getIntArray(R.array.picker_colors_light);
				if (indexOfColor(colors, color) == 0)
					colorString = "light";
				else if (indexOfColor(colors, color) == 2)
					colorString = "light_teal";
				else if (indexOfColor(colors, color) == 3)
					colorString = "light_cyan";
				else if (indexOfColor(colors, color) == 1)
					colorString = "light_grey";
				else if (indexOfColor(colors, color) == 4)
					colorString = "light_indigo";
				else if (indexOfColor(colors, color) == 5)
					colorString = "light_yellow";
				else if (indexOfColor(colors, color) == 6)
					colorString = "light_red";
				else if (indexOfColor(colors, color) == 7)
					colorString = "light_orange";
				else if (indexOfColor(colors, color) == 8)
					colorString = "light_gmail";
				else if (indexOfColor(colors, color) == 9)
					colorString = "light_brown";
				else if (indexOfColor(colors, color) == 10)
					colorString = "light_green";
				else if (indexOfColor(colors, color) == 11)
					colorString = "light_dgrey";
			} else {
				final int[] colors = getResources().getIntArray(R.array.picker_colors_dark);
				if (indexOfColor(colors, color) == 0)
					colorString = "dark";
				else if (indexOfColor(colors, color) == 1)
					colorString = "dark_holo";
				else if (indexOfColor(colors, color) == 2)
					colorString = "dark_indigo";
				else if (indexOfColor(colors, color) == 3)
					colorString = "dark_grey";
				else if (indexOfColor(colors, color) == 4)
					colorString = "dark_dgrey";
			}

			// The profile theme_id is written only when a mapping was found, so an unknown colour
			// leaves the current theme unchanged.
			if (colorString.length() > 0)
				Preferences.getInstance(getActivity()).putProfileString("theme_id", colorString);
		}

		/**
		 * Linear scan that returns the first matching position, so duplicate colours resolve to
		 * the lowest index, and -1 when none matches. A null colour throws on intValue.
		 */
		public final int indexOfColor(final int[] array, final Integer color) {
			int index = 0;

			for (final int element : array) {
				if (element == color.intValue())
					return index;

				index++;
			}

			return -1;
		}
	}

	/**
	 * This fragment shows the external application preferences.
	 */
	public static class ApplicationsPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_applications);
			setHasOptionsMenu(true);
			currentTitle = this.getString(R.string.apps);

			// Each of the three app preferences gets its own listener, then has its summary seeded
			// through the shared summary listener. The attach calls at the end therefore only log
			// for these keys.
			Preference preference = findPreference("imdb_app");
			if (preference != null) {
				EpgManager.fixPreferenceClick(preference);
				preference.setOnPreferenceChangeListener(new ImdbInstalledCheckListener(this));
				applyPreferenceDefault(preference);
			}

			preference = findPreference("youtube_app");
			if (preference != null) {
				EpgManager.fixPreferenceClick(preference);
				preference.setOnPreferenceChangeListener(new YoutubeInstalledCheckListener(this));
				applyPreferenceDefault(preference);
			}

			preference = findPreference("streaming_app");
			if (preference != null) {
				EpgManager.fixPreferenceClick(preference);
				preference.setOnPreferenceChangeListener(new StreamingPreferenceListener(this));
				applyPreferenceDefault(preference);
			}
			attachPreferenceListener(findPreference("youtube_app"));
			attachPreferenceListener(findPreference("imdb_app"));
			attachPreferenceListener(findPreference("streaming_app"));

		}

		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			final int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * This fragment shows the picon preferences.
	 */
	public static class PiconPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The profile values are copied into the "_profile" keys before the XML is inflated,
			// so the inflated preferences show this profile's values. The defaults apply when the
			// profile has none, and the FTP host falls back to the profile's internal host.
			saveProfileSetting(getActivity(), "edittext_picon_dir", "/usr/share/enigma2/picon");
			saveProfileSetting(getActivity(), "edittext_user_ftp", "root");
			saveProfileSetting(getActivity(), "edittext_password_ftp", "");
			saveProfileSetting(getActivity(), "edittext_host_ftp", Preferences.getInstance(getActivity()).getPrefs().getString(Preferences.getInstance(getActivity()).toProfileKey("edittext_host_internal"), ""));
			saveProfileSetting(getActivity(), "edittext_portftp", "21");

			addPreferencesFromResource(R.xml.pref_picon);
			setupProfilePreference(this, "edittext_picon_dir", true);
			setupProfilePreference(this, "edittext_user_ftp", true);
			// reloadOnChange false means the password gets the change listener, but no summary is
			// seeded and no PREFERENCE_CHANGED event is sent.
			setupProfilePreference(this, "edittext_password_ftp", false);
			setupProfilePreference(this, "edittext_host_ftp", true);
			setupProfilePreference(this, "edittext_portftp", true);
			setHasOptionsMenu(true);
			currentTitle = this.getString(R.string.picons_title);

			Preference pref = findPreference("button_updatepicons");
			if (pref != null)
				pref.setOnPreferenceClickListener(new PiconClickListener(this));

			pref = findPreference("button_playerpicons");
			if (pref != null)
				pref.setOnPreferenceClickListener(new PiconSettingsClickListener(this));

			attachPreferenceListener(findPreference("edittext_picon_dir"));
			attachPreferenceListener(findPreference("picon_short_click"));
			attachPreferenceListener(findPreference("picon_long_click"));
			attachPreferenceListener(findPreference("edittext_user_ftp"));
			attachPreferenceListener(findPreference("edittext_host_ftp"));
			attachPreferenceListener(findPreference("edittext_portftp"));
			attachPreferenceListener(findPreference("picon_size"));
		}

		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			final int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * This fragment shows the data update preferences.
	 */
	public static class DataUpdatePreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_dataupdate);
			setHasOptionsMenu(true);
			currentTitle = this.getString(R.string.dataupdate_title);

			Preference pref = findPreference("edittext_dataupdate_content");
			if (pref != null)
				pref.setOnPreferenceClickListener(new DataUpdateClickListener(this));

			// The interval and time preferences keep their alarm listeners; seeding the summary
			// uses the shared listener, and the long fallback in triggerPreferenceChange covers
			// long-stored values.
			pref = findPreference("update_interval");
			if (pref != null) {
				EpgManager.fixPreferenceClick(pref);
				pref.setOnPreferenceChangeListener(new AlarmIntervalChangeListener(this));
				applyPreferenceDefault(pref);
			}

			pref = findPreference("update_time");
			if (pref != null) {
				EpgManager.fixPreferenceClick(pref);
				pref.setOnPreferenceChangeListener(new AlarmTimeChangeListener(this));
				applyPreferenceDefault(pref);
			}

			attachPreferenceListener(findPreference("zap_before"));
			attachPreferenceListener(findPreference("update_interval"));
			attachPreferenceListener(findPreference("update_time"));

		}

		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			if (item.getItemId() == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * This fragment shows the admin preferences.
	 */
	public static class AdminPreferenceFragment extends PreferenceFragment implements PropertyChangeListener {

		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Registers this fragment with the manager for property events. The matching removal
			// in onDestroy keeps the manager from holding the fragment after it is destroyed.
			EpgManager.getDefaultInstance().addListener(this);

			// MAC_profile takes the profile's MAC, then the profile's MAC_MANUAL, then "".
			// timezone_profile takes the profile's timezone or the device's default zone ID.
			saveProfileSetting(getActivity(), "MAC", Preferences.getInstance(getActivity()).getPrefs().getString(Preferences.getInstance(getActivity()).toProfileKey("MAC"),
					Preferences.getInstance(getActivity()).getPrefs().getString(Preferences.getInstance(getActivity()).toProfileKey("MAC_MANUAL"), "")));
			saveProfileSetting(getActivity(), "timezone", Preferences.getInstance(getActivity()).getPrefs().getString(Preferences.getInstance(getActivity()).toProfileKey("timezone"), TimeZone.getDefault().getID()));

			addPreferencesFromResource(R.xml.pref_admin);
			setupProfilePreference(this, "MAC", true);
			setupProfilePreference(this, "timezone", true);
			setHasOptionsMenu(true);
			currentTitle = this.getString(R.string.admin_title);

			Preference pref = findPreference("language_id");
			if (pref != null) {
				pref.setOnPreferenceChangeListener(new LanguageChangeListener(this));
				applyPreferenceDefault(pref);
			}

			pref = findPreference("time_format");
			if (pref != null) {
				pref.setOnPreferenceChangeListener(new TimeFormatChangeListener(this));
				applyPreferenceDefault(pref);
			}

			pref = findPreference("button_delete_data");
			if (pref != null) {
				pref.setOnPreferenceClickListener(new DataDeleteClickListener(this));
			}

			pref = findPreference("timezone_profile");
			if (pref != null) {
				// The cast requires timezone_profile to be declared as a ListPreference in
				// pref_admin. Its entries are rebuilt on every onCreate.
				final ListPreference listPref = (ListPreference) pref;
				setupTimezoneEntries(listPref);
				listPref.setOnPreferenceClickListener(new ListPreferenceClickListener(this, listPref));
			}

			pref = findPreference("button_restore");
			if (pref != null)
				pref.setOnPreferenceClickListener(new BackupClickListener(this));

			pref = findPreference("button_backup");
			if (pref != null)
				pref.setOnPreferenceClickListener(new ImportExportClickListener(this));

			pref = findPreference("button_checkconnection");
			if (pref != null)
				pref.setOnPreferenceClickListener(new ShowSettingsClickListener(this));

			pref = findPreference("button_wizard");
			if (pref != null)
				pref.setOnPreferenceClickListener(new AdminSettingsClickListener(this));

			pref = findPreference("button_androidtv");
			if (pref != null)
				pref.setOnPreferenceClickListener(new WizardOpenClickListener(this));

			pref = findPreference("check_https_internal");
			if (pref != null)
				pref.setOnPreferenceChangeListener(new AdminPortChangeListener(this));

			if (pref != null)
				findPreference("edittext_host_internal").setOnPreferenceChangeListener(new AdminHostChangeListener(this));

			pref = findPreference("edittext_port_internal");
			if (pref != null)
				pref.setOnPreferenceChangeListener(new AdminStreamingPortChangeListener(this));

			pref = findPreference("edittext_password_internal");
			if (pref != null)
				pref.setOnPreferenceChangeListener(new AdminPasswordChangeListener(this));

			pref = findPreference("check_dataupdate");
			if (pref != null)
				pref.setOnPreferenceChangeListener(new AlarmChangedListener(this));

			// language_id, time_format and MAC_profile already have listeners, so those calls only
			// log. Any of the others without a change listener gets the summary listener.
			attachPreferenceListener(findPreference("language_id"));
			attachPreferenceListener(findPreference("time_format"));
			attachPreferenceListener(findPreference("number_tuners"));
			attachPreferenceListener(findPreference("MAC_profile"));
			attachPreferenceListener(findPreference("timezone_profile"));

			EpgManager.fixPreferenceClick(findPreference("language_id"));
			EpgManager.fixPreferenceClick(findPreference("time_format"));
		}

		@Override
		public void onDestroy() {
			EpgManager.getDefaultInstance().propertyListeners.remove(this);
			super.onDestroy();
		}

		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			if (item.getItemId() == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

		@Override
		public void propertyChange(final PropertyChangeEvent event) {
			// Caches are cleared only for PREFERENCE_CHANGED events whose value is one of the two
			// timezone keys. Example: when handleProfileChange runs for timezone_profile with
			// reloadOnChange true, it sends PREFERENCE_CHANGED with value "timezone_profile",
			// which reaches this branch.
			if ("PREFERENCE_CHANGED".equals(event.getPropertyName()))
				if ("timezone_profile".equals(event.getNewValue()) || "timezone".equals(event.getNewValue()))
					EpgManager.getDefaultInstance().database.clearCaches();
		}

		public static void setupTimezoneEntries(final ListPreference timezone) {
			// Entries and entry values are parallel arrays of the same length and order. Each
			// entry is the zone ID followed by its short standard-time name (daylight false) in
			// the language stored as language_id, default "de". The default value is the profile
			// timezone or the device zone.
			final String[] ids = TimeZone.getAvailableIDs();
			final String[] lists = ids.clone();
			final Locale l = new Locale(Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("language_id"), "de"));
			for (int i = 0; i < ids.length; i++) {
				lists[i] = ids[i] + " (" + TimeZone.getTimeZone(ids[i]).getDisplayName(false, TimeZone.SHORT, l) + ")";
			}
			timezone.setEntries(lists);
			timezone.setDefaultValue(Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("timezone"), TimeZone.getDefault().getID()));
			timezone.setEntryValues(ids);
		}
	}

	/**
	 * This fragment shows the movie preferences.
	 */
	public static class MoviePreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Undefined Preferences are saved BEFORE THEY ARE USED...
			saveProfileSetting(getActivity(), "edittext_movie_dir", "/media/hdd/movie");
			// The trash directory is copied here so its "_profile" key holds the profile's value,
			// or the fallback path, when the XML inflates.
			saveProfileSetting(getActivity(), "edittext_trash_dir", "/media/hdd/movie/.Trash");

			addPreferencesFromResource(R.xml.pref_movie);
			setupProfilePreference(this, "edittext_trash_dir", true);
			setHasOptionsMenu(true);
			currentTitle = this.getString(R.string.tab_movies2);

			// MovieDirListener handles changes, and the shared listener seeds the summary once.
			// The later attachPreferenceListener call for this key then only logs.
			Preference pref = findPreference("edittext_movie_dir_profile");
			if (pref != null) {
				pref.setOnPreferenceChangeListener(new MovieDirListener(this));
				applyPreferenceDefault(pref);
			}

			pref = findPreference("check_use_cover_hq");
			if (pref != null)
				pref.setOnPreferenceChangeListener(new CoverUpdatePreferenceListener(this));

			pref = findPreference("check_autoupdatedirs");
			if (pref != null)
				pref.setOnPreferenceChangeListener(new AutoUpdatePreferenceListener(this));

			pref = findPreference("button_edit_tags");
			if (pref != null)
				pref.setOnPreferenceClickListener((preference) -> {
					final TagEditorDialog fragment = new TagEditorDialog();
					fragment.activity = getActivity();
					fragment.show(getFragmentManager(), "fragment_tag_editor");
					return false;
				});

			pref = findPreference("movie_update");
			if (pref != null)
				pref.setOnPreferenceClickListener((preference) -> {
					// Shows a themed information dialog only. The OK button has no listener, so it
					// just closes the dialog.
					final android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), EpgManager.getInstance(getActivity()).getThemeResource());
					alertDialog.setTitle(R.string.movie_update_title);
					alertDialog.setMessage(R.string.movie_update_hint);
					alertDialog.setPositiveButton(R.string.ok, null);
					alertDialog.show();

					return false;

				});

			pref = findPreference("button_recording_paths");
			if (pref != null)
				pref.setOnPreferenceClickListener((preference) -> {
					// Same pattern as the tag editor: the dialog's activity field is set before it
					// is shown with its own fragment tag.
					final android.app.FragmentManager fm = getFragmentManager();

					final RecordingPathDialog paths = new RecordingPathDialog();
					paths.activity = getActivity();
					paths.show(fm, "fragment_recordingpath_dialog");
					return false;
				});

			attachPreferenceListener(findPreference("edittext_movie_dir_profile"));
			attachPreferenceListener(findPreference("edittext_trash_dir_profile"));
			attachPreferenceListener(findPreference("movie_sort"));
			attachPreferenceListener(findPreference("movie_freespace"));
			attachPreferenceListener(findPreference("movie_skip_short"));
			attachPreferenceListener(findPreference("movie_skip_long"));

			EpgManager.fixPreferenceClick(findPreference("edittext_movie_dir"));
		}

		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			if (item.getItemId() == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * This fragment shows the timer preferences.
	 */
	public static class TimerPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_timer);
			setHasOptionsMenu(true);
			currentTitle = this.getString(R.string.tab_timer);

			Preference pref = findPreference("check_timer_vps");
			if (pref != null)
				pref.setOnPreferenceChangeListener(new TimerVpsChangeListener(this));

			pref = findPreference("button_vps_services");
			if (pref != null)
				pref.setOnPreferenceClickListener(new TimerVpsClickListener(this));

			pref = findPreference("default_movie_location");
			if (pref != null) {
				// The click options are the default-location label at index 0, followed by each
				// loaded location in list order, so the array is one longer than the list.
				// Example: two locations give three options.
				final RecentList list = EpgManager.getInstance(getActivity()).loadLocations(true, false, null);

				final String[] points = new String[list.items.size() + 1];

				points[0] = getActivity().getString(R.string.location_default);

				int index = 1;
				for (final String l : list.items)
					points[index++] = l;

				pref.setOnPreferenceClickListener(new DefaultLocationClickListener(this, points));
			}

			pref = findPreference("check_autotimer");
			if (pref != null)
				pref.setOnPreferenceChangeListener(new AutotimerChangeListener(this));

			// Both timer margin preferences get the click fix before the summary listener is
			// attached.
			EpgManager.fixPreferenceClick(findPreference("timer_before"));
			EpgManager.fixPreferenceClick(findPreference("timer_after"));
			attachPreferenceListener(findPreference("timer_before"));
			attachPreferenceListener(findPreference("timer_after"));
		}

		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			if (item.getItemId() == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * This fragment shows the magazine preferences.
	 */
	public static class MagazinePreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_magazine);
			setHasOptionsMenu(true);
			currentTitle = this.getString(R.string.magazine);

			// Only summary listeners are wired here; this section has no section-specific
			// handlers.
			attachPreferenceListener(findPreference("magazine_font"));
			attachPreferenceListener(findPreference("magazine_height"));

			attachPreferenceListener(findPreference("magazine_width"));
		}

		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			if (item.getItemId() == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * This fragment shows the connection profile preferences.
	 */
	public static class ProfilePreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_profiles);
			setHasOptionsMenu(true);
			currentTitle = this.getString(R.string.pref_connectionprofiles);

			// There are no null checks, so pref_profiles must define all three buttons or onCreate
			// throws.
			Preference pref = findPreference("button_profile_new");
			pref.setOnPreferenceClickListener(new ProfileAddClickListener(this));

			pref = findPreference("button_profile_edit");
			pref.setOnPreferenceClickListener(new ProfileEditClickListener(this));

			pref = findPreference("button_profile_delete");
			pref.setOnPreferenceClickListener(new ProfileDeleteClickListener(this));
		}

		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			if (item.getItemId() == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * This fragment shows the profile preferences without setting a title.
	 */
	public static class ProfilesPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Uses the same XML as ProfilePreferenceFragment, but wires no click listeners and
			// leaves currentTitle unchanged.
			addPreferencesFromResource(R.xml.pref_profiles);
			setHasOptionsMenu(true);
		}

		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			if (item.getItemId() == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * This fragment shows the timeline preferences.
	 */
	public static class TimelinePreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_timeline);
			setHasOptionsMenu(true);
			currentTitle = this.getString(R.string.timeline);

			// Font and height keep their own listeners, and their summaries are seeded through the
			// shared listener. The attach calls below therefore only log for them.
			Preference pref = findPreference("timeline_font");
			if (pref != null) {
				pref.setOnPreferenceChangeListener(new TimelineFontChangeListener(this));
				applyPreferenceDefault(pref);
			}

			pref = findPreference("timeline_height");
			if (pref != null) {
				pref.setOnPreferenceChangeListener(new TimelineHeightChangeListener(this));
				applyPreferenceDefault(pref);
			}

			// timeline_desc gets no summary seeding, only its change listener.
			pref = findPreference("timeline_desc");
			if (pref != null)
				pref.setOnPreferenceChangeListener(new TimelineSettingsChangeListener(this));

			attachPreferenceListener(findPreference("timeline_height"));
			attachPreferenceListener(findPreference("timeline_font"));

			attachPreferenceListener(findPreference("eventpopup_click"));

			EpgManager.fixPreferenceClick(findPreference("timeline_font"));
			EpgManager.fixPreferenceClick(findPreference("timeline_height"));
			EpgManager.fixPreferenceClick(findPreference("eventpopup_click"));
		}

		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			if (item.getItemId() == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * This fragment shows the EPG preferences.
	 */
	public static class EPGPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_epg);
			setHasOptionsMenu(true);

			currentTitle = this.getString(R.string.EPG);
			Preference pref = findPreference("check_radio_bq");
			if (pref != null)
				pref.setOnPreferenceChangeListener(new BouquetUpdatePreferenceListener(this));

			pref = findPreference("max_services");
			if (pref != null) {
				EpgManager.fixPreferenceClick(pref);
				pref.setOnPreferenceChangeListener(new MaxServicesPreferenceListener(this));
			}

			pref = findPreference("prime_time");
			if (pref != null) {
				EpgManager.fixPreferenceClick(pref);
				pref.setOnPreferenceChangeListener(new EpgPrimeTimeListener(this));
				// The stored value is read from the profile-scoped key, and 0 means unset.
				long actual = Preferences.getInstance(getActivity()).getPrefs().getLong(Preferences.getInstance(getActivity())
						.toProfileKey("prime_time"), 0);

				// When unset, the fallback is today at 20:15:00.000 local time. It is used only if
				// the string attempt in triggerPreferenceChange throws, which reads the plain
				// "prime_time" key.
				if (actual == 0) {
					final GregorianCalendar gc = new GregorianCalendar();
					gc.set(GregorianCalendar.MINUTE, 15);
					gc.set(GregorianCalendar.SECOND, 0);
					gc.set(GregorianCalendar.MILLISECOND, 0);
					gc.set(GregorianCalendar.HOUR_OF_DAY, 20);
					actual = gc.getTimeInMillis();
				}

				triggerPreferenceChange(pref, actual);
			}

			pref = findPreference("check_overview_onlyprime");
			if (pref != null)
				pref.setOnPreferenceChangeListener(new OverviewPrimeListener(this));

			// max_services already has its own listener, so only the prime_time call can attach
			// anything, and only if that preference has no listener yet.
			attachPreferenceListener(findPreference("max_services"));
			attachPreferenceListener(findPreference("prime_time"));
		}

		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			if (item.getItemId() == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Copies the profile-scoped value of name, or fallback when absent, into the plain key
	 * "<name>_profile". Example: nothing stored for edittext_portftp gives
	 * edittext_portftp_profile = "21". getInstance(activity) is evaluated before the peekInstance
	 * calls in its argument, so the instance exists when they run.
	 */
	public static void saveProfileSetting(final Activity activity, final String name, final String fallback) {
		Preferences.getInstance(activity).putString(name + "_profile", Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey(name), fallback));
	}

	/**
	 * Looks up "<name>_profile" and attaches a SettingChangeListener carrying the base name and
	 * flag. The summary is seeded only when reloadOnChange is true. A missing preference leaves
	 * nothing wired.
	 */
	public static void setupProfilePreference(final PreferenceFragment activity, final String name, final boolean reloadOnChange) {
		final Preference pref = activity.findPreference(name + "_profile");
		if (pref != null) {
			pref.setOnPreferenceChangeListener(new SettingChangeListener(name, reloadOnChange));

			if (reloadOnChange)
				applyPreferenceDefault(pref);
		} else {
			final String message = "ERROR: Preference undefined " + name;
		}
	}

	/**
	 * Writes newValue back under the profile-scoped base key, so newValue must be a String. With
	 * reloadOnChange it also refreshes the summary and sends PREFERENCE_CHANGED with the
	 * preference's key, for example "timezone_profile". Returning true lets the framework persist
	 * the value under the "_profile" key as well, keeping both keys in step.
	 */
	public static boolean handleProfileChange(final String name, final boolean reloadOnChange, final Preference preference, final Object newValue) {
		Preferences.peekInstance().putProfileString(name, (String) newValue);

		if (reloadOnChange) {
			updateSummary(preference, newValue);
			EpgManager.getDefaultInstance().notifyListeners("PREFERENCE_CHANGED", preference.getKey());
		}

		return true;
	}

}
