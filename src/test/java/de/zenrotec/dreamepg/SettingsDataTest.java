/*
 * Exercises the admin, picon and data-update settings against the receiver the base class
 * provides, checking the dialogs shown and what ends up in preferences, the backup file, the
 * database and the alarm manager. Every test starts from a configured profile whose FTP host is
 * the local address. The helpers open a settings fragment, tap a preference row by key, press the
 * positive button of a dialog and count rows in a table. update runs the scheduled update and
 * waits for its end, so tables are filled afterwards. latest always returns the newest dialog, so
 * each ok must follow the step that opened the dialog it means.
 */
package de.zenrotec.dreamepg;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Callable;

import app.adapter.AppDeviceAdapter;
import app.enigma.web.EpgManager;
import app.epg.core.wizard.ui.WizardSlide;
import app.listeners.Preferences;
import app.model2.FilterItem;
import app.searchrequest.SearchQuery;
import app.wizard.DeviceSearchPage;
import de.zenrotec.dreamepg.free.R;
import standin.receiver.ReceiverState;
import standin.receiver.StandInTv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings jobs that back up, restore, wipe or fetch data, and the auto-update schedule (jobs.md R3-R6, R8, R9). */
public class SettingsDataTest extends ReceiverTestBase {

    /** The profile the setup wizard stores, with its FTP page's host. */
    @Before
    public void freshProcess() {
        // Runs before every test; the settings screens and updates below read this profile.
        configureProfile();
        // The wizard's FTP page stores the FTP host.
        prefs().edit().putString("edittext_host_ftp", "127.0.0.1").commit();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Runs the scheduled data update and waits until the service has stopped. */
    private void update() throws Exception {
        // The AUTO_UPDATE extra is what makes the service run the scheduled data update.
        Intent intent = new Intent(app, BackgroundService.class).putExtra("AUTO_UPDATE", "true");
        // Creates the service, delivers one start with no flags and start id 1, and keeps the
        // instance for the shadow check below.
        BackgroundService service = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1).get();
        // The service leaves the foreground once the update has finished, so this waits for the
        // whole update, database writes included.
        await(() -> shadowOf(service).isForegroundStopped());
    }

    private PreferenceFragment open(Class<? extends PreferenceFragment> fragment) {
        // Each call builds a new settings activity for the fragment and returns the fragment once
        // it is shown.
        return SettingsTest.shown(SettingsTest.settings(app, fragment).get(), fragment);
    }

    /** Taps the preference's row in the settings list. */
    private static void click(PreferenceFragment fragment, String key) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // The root adapter holds the screen's flattened rows, so index i is the position the
        // screen's click handler expects.
        ListAdapter rows = screen.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Compares by identity with the preference found by key, so the key must be on this
            // fragment's screen.
            if (rows.getItem(i) == fragment.findPreference(key)) {
                // Passes i as both position and id, as a tap on that row would; the parent and
                // view are not needed.
                screen.onItemClick(null, null, i, i);
                // Idling lets the dialog or task that the click starts appear before the caller
                // looks for it.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails loudly when the key has no row on this screen, instead of silently doing nothing.
        throw new AssertionError("no row " + key);
    }

    private static Dialog latest() {
        // Robolectric's record of the most recently shown dialog, so callers read it right after
        // the step that opens one.
        return ShadowDialog.getLatestDialog();
    }


    private static void ok(Dialog d) {
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the button's handler, and anything it posts, finish before the next step.
        ShadowLooper.idleMainLooper();
    }

    private int count(String table) {
        // The argument is pasted into the SQL as is, so a parenthesised subquery works too, as
        // fetchesPiconsFromReceiver uses.
        Cursor c = EpgManager.getInstance(app).database.db.rawQuery("select count(*) from " + table, null);
        // A count(*) query always returns one row, so moveToFirst always succeeds.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private void storeSearchRequest(String title, String match) {
        SearchQuery q = new SearchQuery();
        q.title2 = title;
        q.channelRef2 = match;
        // Passes false instead of the editor's true; the backup and restore tests only need the
        // request to be stored.
        EpgManager.getInstance(app).database.saveSearchRequests(Collections.singletonList(q), false, Preferences.getInstance(app).getCustomProfileId());
    }

    private static File backupFile() {
        // Backup and restore both use this fixed name in the public downloads folder, and the
        // tests check the file's presence and its line count.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "dreamEPGBackup.bkp");
    }

    /** Backs up settings, search requests and locations from the admin screen. */
    private void backUp(PreferenceFragment admin) {
        // Granted first because, without it, the backup only asks for the permission and writes
        // nothing.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(admin, "button_backup");
        // Confirms the dialog that the backup row opens.
        ok(latest());
    }

    /** When the data update's alarm goes off, 0 if it is not armed. */
    private static long updateAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Picks the update alarm by the receiver class its pending intent targets, so any
            // other alarm the app sets is ignored.
            if (AlarmManagerReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                // The first match wins; the time is in epoch milliseconds as the alarm manager
                // keeps it.
                return a.triggerAtTime;
            }
        }
        return 0;
    }

    @Test
    public void androidTvWizardOpensOnItsWelcomeAndRefreshFindsTvStartedLater() throws Exception {
        // Adds a second profile, 1, with its own internal host and makes it active, to check that
        // the wizard keeps the active profile.
        prefs().edit().putString("profile_keys", "0,1").putInt("active_profile", 1).putString("edittext_host_internal_1", "127.0.0.1").commit();
        // The setup page's SSDP search would send to the whole network: it counts as running already.
        DeviceSearchPage.searching = true;
        click(open(SettingsActivity.AdminPreferenceFragment.class), "button_androidtv");
        // The admin row only starts the wizard's intent; the activity is built by hand from that
        // started intent.
        WizardActivityTV wizard = Robolectric.buildActivity(WizardActivityTV.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Re-reads the current slide's view on each call, because the slide changes as the wizard
        // moves on.
        Callable<View> page = () -> ((WizardSlide) wizard.getSlide(WizardActivityMaterial.currentSlide)).slideFragment.getView();
        await(() -> page.call() != null);
        assertEquals(app.getString(R.string.androidtv_setup), ((TextView) page.call().findViewById(android.R.id.title)).getText().toString());
        // Opening the wizard must leave profile 1 active.
        assertEquals(1, prefs().getInt("active_profile", 0));
        // The call-to-action button serves each slide: pressed on slide 1 it opens the address
        // dialog, pressed on slide 2 it checks the devices again.
        View cta = wizard.findViewById(R.id.mi_button_cta);
        wizard.findViewById(R.id.mi_button_next).performClick();
        await(() -> WizardActivityMaterial.currentSlide == 1 && page.call() != null);
        ((TextSwitcher) cta).getCurrentView().performClick();
        // The dialog the button opens takes the TV's address in editTextIP.
        await(() -> latest() != null && latest().findViewById(R.id.editTextIP) != null);
        ((EditText) latest().findViewById(R.id.editTextIP)).setText("127.0.0.1");
        ok(latest());
        // the TV's app is not running yet when the connection page checks it
        Callable<AppDeviceAdapter> devices = () -> (AppDeviceAdapter) ((ListView) page.call().findViewById(R.id.ListViewDevices)).getAdapter();
        // Slide 2 lists the devices and whether the app is installed on each.
        await(() -> WizardActivityMaterial.currentSlide == 2 && devices.call() != null);
        // Nothing answers at the TV's address yet, so no device counts as installed.
        assertEquals(0, devices.call().countInstalled());
        // Started with the app's status code and closed by try-with-resources at the end of the
        // block, so it does not outlive the test.
        try (StandInTv tv = new StandInTv(EpgManager.getInstance(app).getStatusCode(app))) {
            ((TextSwitcher) cta).getCurrentView().performClick();
            await(() -> devices.call().countInstalled() == 1);
            wizard.findViewById(R.id.mi_button_next).performClick();
            // Finishing the wizard sends the settings to the TV; the wait covers both the finish
            // and their arrival.
            await(() -> wizard.isFinishing() && !tv.settings.isEmpty());
            // The TV gets the active profile's internal host under the key without the profile
            // suffix.
            assertEquals("127.0.0.1", tv.settings.get("edittext_host_internal"));
            // The device counted as installed is stored by its address.
            assertEquals("127.0.0.1", prefs().getString("DEVICES_INSTALLED", ""));
        }
    }

    @Test
    public void backsUpSettingsSearchRequestsAndLocations() throws Exception {
        storeSearchRequest("News SR", "News");
        FilterItem location = new FilterItem();
        location.text = "/hdd/movie/";
        location.enabled = true;
        EpgManager.getInstance(app).database.saveLocations(Collections.singletonList(location), 0);
        PreferenceFragment admin = open(SettingsActivity.AdminPreferenceFragment.class);
        backUp(admin);
        // The success message names the backup file.
        assertEquals(String.format(app.getString(R.string.export_success_msg), "dreamEPGBackup.bkp"), SettingsTest.message(latest()));
        // Settings with a blank value are not counted; with one search request and one location
        // stored, the file must hold exactly two lines more than this count.
        long settings = prefs().getAll().values().stream().filter(v -> String.valueOf(v).trim().length() > 0).count();
        // one encrypted line per setting, search request and location
        assertEquals(settings + 2, Files.readAllLines(backupFile().toPath()).stream().filter(l -> l.trim().length() > 0).count());
    }

    @Test
    public void restoresBackedUpSettingsAndSearchRequests() throws Exception {
        // 14 is the value expected back after the restore; the 20 written after the backup proves
        // that the restore overwrites it.
        prefs().edit().putString("timeline_font", "14").commit();
        storeSearchRequest("News SR", "News");
        PreferenceFragment admin = open(SettingsActivity.AdminPreferenceFragment.class);
        backUp(admin);
        prefs().edit().putString("timeline_font", "20").commit();
        // A second request added after the backup; the restore must replace the set, leaving only
        // the backed-up request.
        storeSearchRequest("Sport SR", "Sport");

        // The restore goes through a confirmation and then a choice dialog, and each ok acts on
        // the newest of them.
        click(admin, "button_restore");
        ok(latest());                          // "import now?"
        ok(latest());                          // the choice of settings, search requests, locations
        Dialog done = latest();
        assertEquals(app.getString(R.string.import_success_msg), SettingsTest.message(done));
        // closing this message restarts the app (System.exit), which the test JVM must not do
        done.setOnDismissListener(null);
        assertEquals("14", prefs().getString("timeline_font", null));
        java.util.List<SearchQuery> requests = EpgManager.getInstance(app).database.getSearchRequests();
        // Exactly one request: the one added after the backup is gone, not merged with the
        // restored one.
        assertEquals(1, requests.size());
        assertEquals("News SR", requests.get(0).title2);
        assertEquals("News", requests.get(0).channelRef2);
    }

    @Test
    public void backupNeedsWritePermissionAndRestoreItsFile() throws Exception {
        PreferenceFragment admin = open(SettingsActivity.AdminPreferenceFragment.class);
        // No storage permission has been granted in this test, so the backup cannot write its
        // file.
        click(admin, "button_backup");
        ok(latest());
        // without storage access the backup asks for it and writes nothing
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(admin.getActivity()).getLastRequestedPermission().requestedPermissions);
        // Nothing was written to the downloads folder.
        assertFalse(backupFile().exists());

        // With the permission granted, the restore gets as far as looking for the file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(admin, "button_restore");
        ok(latest());
        // The backup above wrote nothing, so the restore finds no file and names the missing file
        // in its message.
        assertEquals(String.format(app.getString(R.string.import_notfound_msg), "dreamEPGBackup.bkp"), SettingsTest.message(latest()));
    }

    @Test
    public void wipesLocalData() throws Exception {
        // Turns on the optional update contents, so the update also fills the movie, location,
        // cover and provider tables.
        prefs().edit().putBoolean("DATAUPDATE_CONTENT_MOVIES", true).putBoolean("DATAUPDATE_CONTENT_MOVIELOCATIONS", true).putBoolean("DATAUPDATE_CONTENT_COVER", true)
                .putBoolean("DATAUPDATE_CONTENT_PROVIDER", true).commit();
        ReceiverState.Timer timer = new ReceiverState.Timer();
        // Seconds since the epoch, the unit the receiver's timer begin and end use.
        long now = System.currentTimeMillis() / 1000;
        // Uses the first service of the first bouquet, so the timer points at a service the
        // receiver knows.
        timer.values.put("sRef", receiver.state.bouquets.get(0).services.get(0).ref);
        // The timer begins in one hour and ends in two, so it is still pending when the update
        // reads it.
        timer.values.put("begin", String.valueOf(now + 3600));
        timer.values.put("end", String.valueOf(now + 7200));
        timer.values.put("name", "Tatort");
        receiver.state.timers.add(timer);
        File picon = receiver.state.file("/usr/share/enigma2/picon").listFiles()[0];
        // Puts a picon image beside a recording-style name in the movie folder, so the update
        // finds a cover there.
        Files.copy(picon.toPath(), receiver.state.file("/hdd/movie/20261201 2015 - Das Erste HD - Tatort.png").toPath());
        update();
        // Every table is checked as filled first; otherwise the zero total at the end would prove
        // nothing.
        String[] tables = {"events", "timer", "movies", "bouquets", "services", "locations", "provider", "cover"};
        for (String t : tables) {
            assertTrue(t, count(t) > 0);
        }
        click(open(SettingsActivity.AdminPreferenceFragment.class), "button_delete_data");
        Dialog d = latest();
        // Clicking toggles each box, so this relies on every category starting unchecked in the
        // delete dialog.
        for (int id : new int[]{R.id.checkBoxEPG, R.id.checkBoxMovies, R.id.checkBoxTimer, R.id.checkBoxPicons, R.id.checkBoxCover,
                R.id.checkBoxSearchHistory, R.id.checkBoxBouquets, R.id.checkBoxProvider, R.id.checkBoxLocations}) {
            ((CheckBox) d.findViewById(id)).performClick();
        }
        ok(d);
        // The sum also counts picons and searchhistory, which were not checked before, so every
        // one of these tables must end up empty.
        await(() -> count("events") + count("timer") + count("movies") + count("bouquets") + count("services") + count("locations")
                + count("provider") + count("picons") + count("cover") + count("searchhistory") == 0);
    }

    @Test
    public void fetchesPiconsFromReceiver() throws Exception {
        // A normal update runs first and leaves picons empty, so picons come only from the
        // explicit fetch.
        update();
        assertEquals(0, count("picons"));
        click(open(SettingsActivity.PiconPreferenceFragment.class), "button_updatepicons");
        // Confirms the fetch; the wait after it compares with the distinct service refs, so every
        // service must end up with exactly one picon row.
        ok(latest());
        // the stand-in holds a picon for each service
        await(() -> count("picons") > 0 && count("picons") == count("(select distinct serviceref from services)"));
    }

    @Test
    public void piconUpdateWithoutFtpOrDownloadOnlyWarns() {
        // With FTP off and picon downloads not allowed there is no way to fetch picons, so only a
        // warning appears.
        prefs().edit().putBoolean("ftp_disabled", true).putBoolean("download_picons", false).commit();
        click(open(SettingsActivity.PiconPreferenceFragment.class), "button_updatepicons");
        assertEquals(app.getString(R.string.picons_ftp_disabled), SettingsTest.message(latest()));
    }

    @Test
    public void armsAutoUpdateAndStoresItsContent() throws Exception {
        // Runs the first update so the main screen starts on filled data.
        update();
        // The app's alarm manager is read through this activity's system service.
        MainActivity main = pastInstallPrompt(Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get());
        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
        // Auto update has not been switched on, so no update alarm is armed yet.
        assertEquals(0, updateAlarm(alarms));

        // Ticking the check arms the alarm at once.
        click(open(SettingsActivity.AdminPreferenceFragment.class), "check_dataupdate");
        assertNotEquals(0, updateAlarm(alarms));

        PreferenceFragment data = open(SettingsActivity.DataUpdatePreferenceFragment.class);
        click(data, "update_time");
        TimePreference time = (TimePreference) data.findPreference("update_time");
        // Sets the minute to 17 before confirming; the hour stays whatever the picker held.
        time.picker.setCurrentMinute(17);
        ((android.app.AlertDialog) time.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        click(data, "update_interval");
        ListPreference interval = (ListPreference) data.findPreference("update_interval");
        // Clicks the list entry whose value is "6", found by its index.
        shadowOf((android.app.AlertDialog) interval.getDialog()).clickOnItem(interval.findIndexOfValue("6"));
        ShadowLooper.idleMainLooper();

        // Read after both dialogs have closed, so the alarm reflects the new time and interval.
        long at = updateAlarm(alarms);
        // the picked time of day, then every 6 hours (Robolectric's picker keeps only the minute)
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(prefs().getLong("update_time", 0));
        assertEquals(17, picked.get(Calendar.MINUTE));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at);
        assertEquals(17, c.get(Calendar.MINUTE));
        // Example: with a picked time of 09:17 and a 6-hour interval, alarms at 03:17, 09:17,
        // 15:17 or 21:17 pass, since 3 - 9 = -6 and -6 % 6 is 0 in Java.
        assertEquals(0, (c.get(Calendar.HOUR_OF_DAY) - picked.get(Calendar.HOUR_OF_DAY)) % 6);
        // The next alarm lies in the future but at most one interval, 6 hours in milliseconds,
        // away.
        assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + 6 * 3600000L);
        // Tapping the check again switches auto update off and cancels the alarm.
        click(open(SettingsActivity.AdminPreferenceFragment.class), "check_dataupdate");
        assertEquals(0, updateAlarm(alarms));

        // The content dialog's checkboxes follow the DATAUPDATE_CONTENT_ flags; one click on the
        // timer box turns its flag off.
        click(data, "edittext_dataupdate_content");
        Dialog content = latest();
        ((CheckBox) content.findViewById(R.id.checkBoxTimer)).performClick();
        ok(content);
        // The default of true makes this fail if the key is missing, so the flag must be stored as
        // false.
        assertFalse(prefs().getBoolean("DATAUPDATE_CONTENT_TIMER", true));
    }
}
