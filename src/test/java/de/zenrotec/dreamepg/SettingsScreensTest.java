/*
 * Checks that choices made on each settings screen are stored for the profile and reach the parts
 * of the app that use them: locale, time format and zone, theme, connection fields, movie folders
 * and covers, timer options, bouquets, prime time, helper apps, custom search, and the timeline
 * and magazine views. open builds a new settings activity on each call and keeps its controller in
 * settings, so a test can pause it as if the user left. change runs a value through the
 * preference's change listener and stores it only when the listener accepts, so tests can see
 * refused values leave the old one. startMain runs a full update before the main activity, so
 * screens that need events have data.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.database.EpgDatabase;
import app.epg.list.BaseEventAdapter;
import app.enigma.web.EpgManager;
import app.listeners.Preferences;
import app.tasks.TaskManager;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dreamepg.free.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs R10-R16: the settings screens' options, stored and used by the app. */
public class SettingsScreensTest extends ReceiverTestBase {

    /** The profile the setup wizard stores. */
    @org.junit.Before
    public void freshProcess() {
        // Runs before each test, so every settings screen works on a stored profile.
        configureProfile();
    }

    /**
     * Controller of the last settings activity opened; each open call replaces it.
     */
    private ActivityController<SettingsActivity> settings;
    /**
     * Captured when the test instance is created, before any language choice can change the
     * default.
     */
    private final java.util.Locale locale = java.util.Locale.getDefault();

    /** After the base class's wait, restores the default locale that a chosen language leaves behind. */
    @org.junit.After
    @Override
    public void stopReceiver() throws Exception {
        // Calls the base class first, then puts the locale back, so a French choice does not carry
        // over into later tests.
        super.stopReceiver();
        java.util.Locale.setDefault(locale);
    }

    private PreferenceFragment open(Class<? extends PreferenceFragment> fragment) {
        settings = SettingsTest.settings(app, fragment);
        return SettingsTest.shown(settings.get(), fragment);
    }

    /** Enters a value as the preference's own dialog does: the change listener decides, then the preference stores it. */
    private static void change(PreferenceFragment fragment, String key, Object value) {
        Preference p = fragment.findPreference(key);
        // A missing listener, or one that returns true, lets the value be stored; false keeps the
        // old value, as a refused dialog entry would.
        if (p.getOnPreferenceChangeListener() == null || p.getOnPreferenceChangeListener().onPreferenceChange(p, value)) {
            // Only these three preference kinds are stored here; for any other kind, such as the
            // Long passed for prime time, only the listener sees the value.
            if (p instanceof ListPreference) ((ListPreference) p).setValue((String) value);
            else if (p instanceof EditTextPreference) ((EditTextPreference) p).setText((String) value);
            else if (p instanceof TwoStatePreference) ((TwoStatePreference) p).setChecked((Boolean) value);
        }
        // Lets dialogs, toasts and tasks posted by the listener run before the test checks them.
        ShadowLooper.idleMainLooper();
    }

    private static void press(Dialog d, int which) {
        ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String pref(String key) {
        // Reads the active profile's value with null as the default, so an unset key compares as
        // null.
        return Preferences.getInstance(app).getProfileString(key, null);
    }

    private int count(String sql) {
        Cursor c = EpgManager.getInstance(app).database.db.rawQuery(sql, null);
        // The finally closes the cursor even when moveToFirst finds no row and getInt throws.
        try { c.moveToFirst(); return c.getInt(0); } finally { c.close(); }
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first: returns the view itself, or else the first match among its children in
        // order; null when nothing matches.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** The list of EPG events on screen (not on a neighbouring pager page), once it has rows. */
    private static RecyclerView eventList(View v) {
        // Needs an event adapter, at least one child row and real visibility, so an empty list or
        // one on an off-screen pager page is skipped.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof BaseEventAdapter && ((RecyclerView) v).getChildCount() > 0 && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = eventList(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /** Fills the database as the first update does, then starts the main screen. */
    private MainActivity startMain() throws Exception {
        // The same scheduled-update start that a data update uses.
        Intent update = new Intent(app, BackgroundService.class).putExtra("AUTO_UPDATE", "true");
        Robolectric.buildService(BackgroundService.class, update).create().startCommand(0, 1);
        // Waits for the update flag to clear and for events to exist, so the main screen opens on
        // a filled database.
        await(() -> !BackgroundService.isUpdating && count("select count(*) from events") > 0);
        // Starts with the package's launch intent, as the launcher would.
        return pastInstallPrompt(Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get());
    }

    @Test
    public void languageTimeFormatTimezoneThemeAndStartTab() throws Exception {
        PreferenceFragment admin = open(SettingsActivity.AdminPreferenceFragment.class);
        // Choosing a language also sets time_format to 0, as the assertion after it shows.
        change(admin, "language_id", "fr");
        assertEquals("fr", pref("language_id"));
        assertEquals("0", pref("time_format"));
        // The restart message comes in the chosen language's own string.
        assertEquals(app.getString(R.string.app_restart_msg_fr), SettingsTest.message(ShadowDialog.getLatestDialog()));
        change(admin, "time_format", "1");
        assertEquals("1", pref("time_format"));
        // Time format 1 switches the shared time format to 12-hour with AM/PM.
        assertEquals("hh:mm a", EpgDatabase.localTimeFormat().getPattern());
        assertEquals(app.getString(R.string.app_restart_msg), SettingsTest.message(ShadowDialog.getLatestDialog()));
        change(admin, "timezone_profile", "Asia/Tokyo");
        // The time zone takes effect at once through EpgManager's static time zone.
        assertEquals("Asia/Tokyo", EpgManager.getTimeZone().getID());

        PreferenceFragment misc = open(SettingsActivity.MiscPreferenceFragment.class);
        // Theme resource before the change, so the dark choice can be seen to replace it.
        int lightTheme = EpgManager.getInstance(app).getThemeResource();
        change(misc, "theme_id_type", "dark");
        // Stored under theme_id, not under the key of the list preference that set it.
        assertEquals("dark", pref("theme_id"));
        assertNotEquals(lightTheme, EpgManager.getInstance(app).getThemeResource());
        // Stored now and used on the next start below.
        change(misc, "starttab", "5");

        // the next start opens in French on the chosen tab
        MainActivity main = startMain();
        assertEquals("fr", main.getResources().getConfiguration().locale.getLanguage());
        // currentTab is static, so it holds the tab the new main activity opened on.
        assertEquals(5, MainActivity.currentTab);
    }

    @Test
    public void connectionFieldsFillEmptyOnes() throws Exception {
        // The movie streaming port starts at 80; after the internal port change below it must read
        // 8080.
        Preferences.getInstance(app).putProfileString("edittext_port_streaming_movie", "80");
        // Each change opens a new settings activity, so every field is stored before the next one
        // is entered.
        change(open(SettingsActivity.AdminPreferenceFragment.class), "edittext_host_internal", "http://localhost");
        change(open(SettingsActivity.AdminPreferenceFragment.class), "edittext_password_internal", "secret");
        change(open(SettingsActivity.AdminPreferenceFragment.class), "edittext_port_internal", "8080");
        // The external and streaming hosts get the host without its scheme, while the FTP host
        // keeps it as entered.
        assertEquals("localhost", pref("edittext_host_external"));
        assertEquals("localhost", pref("edittext_host_streaming"));
        assertEquals("http://localhost", pref("edittext_host_ftp"));
        assertEquals("secret", pref("edittext_password_external"));
        // The FTP password is not taken from the internal one; it stays equal to the receiver's
        // own password.
        assertEquals(receiver.state.password, pref("edittext_password_ftp"));
        assertEquals("8080", pref("edittext_port_streaming_movie"));
        change(open(SettingsActivity.AdminPreferenceFragment.class), "edittext_port_internal", "80");
        change(open(SettingsActivity.AdminPreferenceFragment.class), "check_https_internal", true);
        // Turning on HTTPS while the internal port is 80 changes it to 443.
        assertEquals("443", pref("edittext_port_internal"));
        // the FTP page shows the copied host
        assertEquals("http://localhost", open(SettingsActivity.PiconPreferenceFragment.class).findPreference("edittext_host_ftp_profile").getSummary());
    }

    @Test
    public void movieFolderRescanAndCovers() throws Exception {
        // the wizard's FTP page stores the FTP host; folders and covers are read over FTP
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("edittext_host_ftp", "127.0.0.1")
                .putBoolean("DATAUPDATE_CONTENT_MOVIES", true).putBoolean("DATAUPDATE_CONTENT_COVER", false).commit();
        // Copies a picon image into the movie folder under a recording-style name, so it can be
        // found as a cover.
        java.io.File picon = receiver.state.file("/usr/share/enigma2/picon").listFiles()[0];
        java.nio.file.Files.copy(picon.toPath(), receiver.state.file("/hdd/movie/20261201 2015 - Das Erste HD - Tatort.png").toPath());
        // Covers are off in the update contents, so the update leaves the cover table empty.
        startMain();
        assertEquals(0, count("select count(*) from cover"));
        PreferenceFragment movie = open(SettingsActivity.MoviePreferenceFragment.class);
        // The _profile key shown on the screen stores its value under edittext_movie_dir.
        change(movie, "edittext_movie_dir_profile", "/hdd/movie");
        assertEquals("/hdd/movie", pref("edittext_movie_dir"));
        // Setting the folder starts a rescan in the background, which adds locations below that
        // path.
        await(() -> count("select count(*) from locations where title like '/hdd/movie%'") > 0);

        // Turning on HQ covers first asks for confirmation; confirming fetches them.
        change(movie, "check_use_cover_hq", true);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.coverupdate_msg), SettingsTest.message(ask));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        // Exactly one cover: the single image copied into the folder.
        await(() -> count("select count(*) from cover") == 1);
        // switched off, the covers are deleted
        change(movie, "check_use_cover_hq", false);
        // Checked without waiting, so switching off deletes the covers before change returns.
        assertEquals(0, count("select count(*) from cover"));

        change(movie, "check_autoupdatedirs", true);
        assertEquals(app.getString(R.string.autoupdate_dirs_msg), SettingsTest.message(ShadowDialog.getLatestDialog()));
        // The check is stored as on, and the message explaining it is shown.
        assertTrue(Preferences.getInstance(app).getProfileBoolean("check_autoupdatedirs", false));
    }

    @Test
    public void timerVpsDefaultLocationAndAutotimerSwitch() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("edittext_host_ftp", "127.0.0.1")
                .putBoolean("DATAUPDATE_CONTENT_MOVIELOCATIONS", true).putString("starttab", "5").commit();
        // With starttab 5, the main screen opens on the pager searched for below.
        MainActivity main = startMain();
        android.support.v4.view.ViewPager pager = find(main.getWindow().getDecorView(), android.support.v4.view.ViewPager.class);
        await(() -> pager.getAdapter() != null);
        // Four pages while AutoTimers are on; three once they are switched off.
        assertEquals(4, pager.getAdapter().getCount());
        PreferenceFragment timer = open(SettingsActivity.TimerPreferenceFragment.class);

        // Turning VPS on shows a wait dialog while the receiver is asked.
        change(timer, "check_timer_vps", true);
        Dialog vps = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.please_wait), SettingsTest.message(vps));
        // the receiver lists no VPS timers, so the check switches VPS off again and says so
        await(() -> !vps.isShowing());
        // The default of true makes this pass only if false was actually stored.
        assertFalse(Preferences.getInstance(app).getProfileBoolean("check_timer_vps", true));
        assertEquals(app.getString(R.string.vps_failed_msg), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        SettingsTest.click(timer, "default_movie_location");
        android.support.v7.app.AlertDialog choose = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is taken as the first folder entry; its label is what must be stored.
        String folder = (String) choose.getListView().getAdapter().getItem(1);
        assertTrue(folder.startsWith("/hdd/movie"));
        // The choice is stored as soon as the item is clicked, with no confirm button.
        shadowOf(choose.getListView()).performItemClick(1);
        assertEquals(folder, pref("default_movie_location"));

        // without AutoTimers the timer screen loses their page
        change(timer, "check_autotimer", false);
        await(() -> pager.getAdapter().getCount() == 3);
    }

    @Test
    public void epgRadioBouquetsPrimeTimeAndFreeServiceCap() throws Exception {
        PreferenceFragment epg = open(SettingsActivity.EPGPreferenceFragment.class);
        // Switching radio bouquets off starts the bouquet update as a task.
        change(epg, "check_radio_bq", false);
        // a task stays pending while it runs, and one of the same name is not queued again
        await(() -> count("select count(*) from bouquets") > 0 && TaskManager.instance.pendingTasks.stream().noneMatch(t -> t.name.equals("Service Bouquet Update")));
        // With radio bouquets off, the update stores only non-radio bouquets.
        assertEquals(0, count("select count(*) from bouquets where radio = 1"));
        change(epg, "check_radio_bq", true);
        await(() -> count("select count(*) from bouquets where radio = 1") > 0);

        java.util.Calendar nine = new java.util.GregorianCalendar();
        nine.set(java.util.Calendar.HOUR_OF_DAY, 21);
        nine.set(java.util.Calendar.MINUTE, 0);
        // A Long in milliseconds; change passes it only to the listener, which stores it.
        change(epg, "prime_time", nine.getTimeInMillis());
        // 21 * 60 = 1260 minutes after midnight; comparing minutes checks the hour and the minute
        // at once.
        assertEquals(21 * 60, EpgManager.getInstance(app).getPrimeTimeCalendar().get(java.util.Calendar.HOUR_OF_DAY) * 60
                + EpgManager.getInstance(app).getPrimeTimeCalendar().get(java.util.Calendar.MINUTE));

        // the free edition keeps its service cap
        String before = pref("max_services");
        change(epg, "max_services", "250");
        assertEquals(app.getString(R.string.premium_limit_msg), SettingsTest.message(ShadowDialog.getLatestDialog()));
        assertEquals(before, pref("max_services"));
    }

    @Test
    public void helperAppsAndCustomSearch() throws Exception {
        // The main screen is started first, so its event list exists for the custom search at the
        // end.
        MainActivity main = startMain();
        PreferenceFragment apps = open(SettingsActivity.ApplicationsPreferenceFragment.class);
        change(apps, "imdb_app", "1");
        change(apps, "youtube_app", "1");
        assertEquals("1", pref("imdb_app"));
        assertEquals("1", pref("youtube_app"));
        // no IMDb app is installed, so it cannot be chosen
        change(apps, "imdb_app", "0");
        assertEquals(app.getString(R.string.app_not_installed_imdb), SettingsTest.message(ShadowDialog.getLatestDialog()));
        assertEquals("1", pref("imdb_app"));
        change(apps, "streaming_app", "org.videolan.vlc");
        // A streaming app that is not installed is refused as well, while "System" below is
        // accepted.
        assertNotEquals("org.videolan.vlc", pref("streaming_app"));
        change(apps, "streaming_app", "System");
        assertEquals("System", pref("streaming_app"));

        PreferenceFragment misc = open(SettingsActivity.MiscPreferenceFragment.class);
        SettingsTest.click(misc, "button_customsearch");
        // The custom search button opens a DialogFragment under this tag instead of a preference
        // dialog.
        Dialog search = ((DialogFragment) misc.getFragmentManager().findFragmentByTag("fragment_search_dialog")).getDialog();
        ((EditText) search.findViewById(R.id.editTextSearchQuery)).setText("https://search.example/find?q=<title>");
        // The <title> placeholder is stored as typed and is filled with an event title only when
        // the search is used.
        press(search, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://search.example/find?q=<title>", pref("customsearch"));

        // an event's custom search opens that page for its title
        RecyclerView[] list = new RecyclerView[1];
        // The one-element array lets the lambda hand the found list back to the test.
        await(() -> (list[0] = eventList(main.getWindow().getDecorView())) != null);
        // A long press starts the adapter's action mode, whose menu holds the custom search item.
        list[0].getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        BaseEventAdapter<?> events = (BaseEventAdapter<?>) list[0].getAdapter();
        String title = BaseEventAdapter.getEvents(events).get(0).getDisplayName();
        // Calls the action-mode callback with the menu item, as a tap on that item would.
        events.actionCallback.onActionItemClicked(events.actionMode, events.actionMode.getMenu().findItem(R.id.menu_searchcustom));
        // The started activity's URI must carry the title of the event at position 0 as its q
        // parameter.
        android.net.Uri page = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("search.example", page.getHost());
        assertEquals(title, page.getQueryParameter("q"));
    }

    @Test
    public void timelineAndMagazineLayout() throws Exception {
        MainActivity main = startMain();
        // Drawer item 2 must show the timeline view, and item 3 below the magazine view.
        main.selectDrawerItem(2, false, false);
        DreamTimelineView[] tl = new DreamTimelineView[1];
        await(() -> (tl[0] = find(main.getWindow().getDecorView(), DreamTimelineView.class)) != null);
        PreferenceFragment timeline = open(SettingsActivity.TimelinePreferenceFragment.class);
        // the shown timeline follows each change at once
        change(timeline, "timeline_font", "4");
        // The timeline view's fields change at once while its settings are still open.
        assertEquals(4, tl[0].fontStyle);
        change(timeline, "timeline_height", "2");
        assertEquals(2, (int) tl[0].timelineHeightMode);
        change(timeline, "timeline_desc", true);
        assertTrue(tl[0].showDescription);
        change(timeline, "eventpopup_click", "0");
        // Read back with a default of 1, so 0 shows the value was stored.
        assertEquals(0, Preferences.getInstance(app).getInt2("eventpopup_click", 1));
        // Pausing the settings activity stands for leaving it before the magazine part.
        settings.pause();

        main.selectDrawerItem(3, false, false);
        DreamMagazineView[] mv = new DreamMagazineView[1];
        await(() -> (mv[0] = find(main.getWindow().getDecorView(), DreamMagazineView.class)) != null);
        PreferenceFragment magazine = open(SettingsActivity.MagazinePreferenceFragment.class);
        change(magazine, "magazine_font", "3");
        change(magazine, "magazine_height", "2");
        change(magazine, "magazine_width", "3");
        // leaving the settings screen reloads the magazine with them
        settings.pause();
        // Idling lets the reload posted on leaving the settings finish before the view's fields
        // are read.
        ShadowLooper.idleMainLooper();
        // 3, 2 and 3 are the values entered for font, height and width above.
        assertEquals(3, mv[0].fontStyle);
        assertEquals(2, (int) mv[0].heightSetting);
        assertEquals(3, (int) mv[0].widthSetting);
    }
}
