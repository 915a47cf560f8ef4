/*
 * Robolectric tests of the background paths, run against the receiver set up by ReceiverTestBase.
 * Helpers start the update service the way its alarm does, query the app database, launch
 * MainActivity with an intent, and find the player intents or notifications the app produced. Each
 * test checks the visible result: database rows, alarms, notifications, started activities or
 * services, or files in the receiver's state. Tests that read program data call update() first,
 * since the database is filled only by that service.
 */
package de.zenrotec.dreamepg;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.database.EpgDatabase;
import app.dialogs.RecordingPathDialog3;
import app.epg.list.BaseEventAdapter;
import app.movies.adapter.MoviePagerAdapter;
import app.movies.adapter.MoviesFragment;
import app.enigma.web.EpgManager;
import app.listeners.Preferences;
import app.tasks.TaskManager;
import app.ui.detail.EventDetailFragment;
import de.zenrotec.dreamepg.free.R;
import standin.receiver.ReceiverState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/** Entry points other than the drawer, the data update service, its alarm and notifications, search suggestions. */
public class BackgroundTest extends ReceiverTestBase {

    private NotificationManager notifications;

    @Before
    public void setUp() {
        configureProfile();
        // The wizard's FTP page stores the FTP host; movie locations and covers are read over FTP.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("edittext_host_ftp", "127.0.0.1").commit();
        // Notifications are looked up by id on this manager's shadow.
        notifications = app.getSystemService(NotificationManager.class);
        // The transfer notifications' manager is a static of TaskManager; a fresh process has none.
        TaskManager.notificationManager = null;
    }

    /**
     * Reads column 0 of the first row, so the query must return at least one row, as an aggregate
     * such as count(*) does.
     */
    private int count(String sql, String... args) {
        Cursor c = EpgManager.getInstance(app).database.db.rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** Runs the scheduled data update as the alarm starts it and waits until the service has stopped. */
    private BackgroundService update() throws Exception {
        Intent intent = new Intent(app, BackgroundService.class).putExtra("AUTO_UPDATE", "true");
        // Flags 0 and start id 1. The foreground notification must be present right after the
        // start, before the waiting begins.
        BackgroundService service = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        await(() -> shadowOf(service).isForegroundStopped());
        return service;
    }

    private MainActivity launch(Intent intent) throws Exception {
        return pastInstallPrompt(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    /** The player intent the app started, unwrapped from the app chooser. */
    private Intent startedPlayer() {
        // Consumes the started-activity queue up to the first view intent, so a later call only
        // sees activities started after it. Chooser intents are unwrapped to the intent they carry
        // before the action is checked.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
            if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
        }
        return null;
    }

    @Test
    public void dataUpdateFillsEveryTableAndShowsProgress() throws Exception {
        // Movies, locations, tags, covers and providers are only fetched when their content flag
        // is on, so all are turned on to fill every table.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("DATAUPDATE_CONTENT_MOVIES", true)
                .putBoolean("DATAUPDATE_CONTENT_MOVIELOCATIONS", true).putBoolean("DATAUPDATE_CONTENT_TAGS", true)
                .putBoolean("DATAUPDATE_CONTENT_COVER", true).putBoolean("DATAUPDATE_CONTENT_PROVIDER", true).commit();
        // The timer times are in seconds, so one hour ahead is now + 3600 and the end one hour
        // after that.
        long now = System.currentTimeMillis() / 1000;
        ReceiverState.Timer timer = new ReceiverState.Timer();
        timer.values.put("sRef", receiver.state.bouquets.get(0).services.get(0).ref);
        timer.values.put("begin", String.valueOf(now + 3600));
        timer.values.put("end", String.valueOf(now + 7200));
        timer.values.put("name", "Tatort");
        receiver.state.timers.add(timer);
        Map<String, String> autoTimer = new HashMap<>();
        autoTimer.put("name", "Krimi");
        autoTimer.put("match", "Tatort");
        receiver.state.saveAutoTimer(autoTimer);
        File picon = receiver.state.file("/usr/share/enigma2/picon").listFiles()[0];
        // A copy of a picon saved under the name of an existing recording with a .png extension
        // gives exactly one cover row.
        Files.copy(picon.toPath(), receiver.state.file("/hdd/movie/20261201 2015 - Das Erste HD - Tatort.png").toPath());

        BackgroundService service = update();

        assertEquals(3, count("select count(*) from bouquets"));
        assertEquals(5, count("select count(distinct serviceref) from events"));
        assertTrue(count("select count(*) from events where servicename = ?", "arte HD") > 20);
        assertEquals(1, count("select count(*) from timer where title = 'Tatort'"));
        assertEquals(1, count("select count(*) from autotimer where match = 'Tatort'"));
        assertEquals(1, count("select count(*) from locations where title like '/hdd/movie%'"));
        assertEquals(2, count("select count(*) from movies"));
        assertEquals(2, count("select count(*) from tags"));
        assertEquals(1, count("select count(*) from cover"));
        // The final notification must show a full progress bar (100) and the completion text.
        assertTrue(count("select count(*) from provider where title = 'ARD'") == 1);
        assertEquals("OK", Preferences.getInstance(app).getProfileString("updateStatus", ""));
        Notification last = service.notificationBuilder.build();
        assertEquals(100, last.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(app.getString(R.string.update_complete), last.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void updateAlarmIsArmedAndStartsTheUpdate() throws Exception {
        // Interval "0" means daily. The update time is one hour from now, so the next run should
        // be later today or just after midnight.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("check_dataupdate", true)
                .putString("update_interval", "0").putLong("update_time", System.currentTimeMillis() + 3600000L).commit();
        // An update that cannot reach the receiver still re-arms the alarm.
        Intent offline = new Intent(app, BackgroundService.class).putExtra("CONNECTED", false);
        // With CONNECTED false the update does no network work, but it still arms the alarm.
        BackgroundService service = Robolectric.buildService(BackgroundService.class, offline).create().startCommand(0, 1).get();

        ShadowAlarmManager alarms = shadowOf(service.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // Daily at the update time: the next run is an hour from now, to the minute.
        long wait = alarm.triggerAtTime - System.currentTimeMillis();
        // nextRun zeroes seconds and milliseconds, so the trigger is up to 59.999s before now +
        // 1h. The wait therefore lies in (3540000, 3600000] ms, and the upper bound holds because
        // the clock has moved on since the value was stored.
        assertTrue(wait > 3540000L && wait <= 3600000L);
        assertEquals(EpgDatabase.dbDateTime().format(new java.util.Date(alarm.triggerAtTime)),
                Preferences.getInstance(app).getProfileString("next_autoupdate", ""));

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The alarm is not fired by the shadow. Its saved broadcast intent is delivered to a new
        // receiver by hand, and the receiver must then start the update service with AUTO_UPDATE.
        new AlarmManagerReceiver().onReceive(app, fired);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("true", started.getStringExtra("AUTO_UPDATE"));
    }

    @Test
    public void lowDiskSpaceWarnsPerDisk() throws Exception {
        // Sets the free-space limit high enough that the receiver's disk falls below it and a
        // warning is raised.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("movie_freespace", "100000000").commit();
        MainActivity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_freespace));
        // The free-space check runs asynchronously, so the test waits for notification 1892 to
        // appear.
        await(() -> shadowOf(notifications).getNotification(1892) != null);
        Notification n = shadowOf(notifications).getNotification(1892);
        assertEquals(app.getString(R.string.outofdiskspace), n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).contains("GB"));
    }

    @Test
    public void playOnDevicePlaysASharedUrl() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "http://example.invalid/clip.mp4?id=7&t=30")
                .putExtra(Intent.EXTRA_SUBJECT, "Clip");
        // The activity only hands the link to the receiver and must finish inside onCreate.
        PlayOnDeviceActivity activity = Robolectric.buildActivity(PlayOnDeviceActivity.class, share).create().get();
        assertTrue(activity.isFinishing());
        await(() -> receiver.state.played.size() > 0);
        // The played reference must carry the shared URL with its query unchanged and, after the
        // last colon, the subject as the name.
        assertEquals("4097:0:1:0:0:0:0:0:0:0:http://example.invalid/clip.mp4?id=7&t=30:Clip", receiver.state.played.get(0));
    }

    @Test
    public void widgetEventIntentOpensTheEventDetail() throws Exception {
        update();
        Cursor c = EpgManager.getInstance(app).database.db.rawQuery("select serviceref, start, title from events where servicename = 'ZDF HD' limit 1", null);
        c.moveToFirst();
        String ref = c.getString(0), title = c.getString(2);
        // The prime-time widget sends the start in its plain form.
        String start = EpgDatabase.dbDateTimePlain().format(EpgDatabase.dbDateTime().parse(c.getString(1)));
        c.close();
        Intent intent = new Intent(app, MainActivity.class).setAction("de.zenrotec.dreamepg.widget.EVENT_ID")
                .putExtra("de.zenrotec.dreamepg.widget.EVENT_SERVICEREF", ref).putExtra("de.zenrotec.dreamepg.widget.EVENT_START", start);
        MainActivity activity = launch(intent);
        await(() -> activity.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof EventDetailFragment);
        EventDetailFragment detail = (EventDetailFragment) activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Reaching the detail fragment is not enough; it must show the very event selected from
        // the database.
        assertEquals(title, detail.event.getDisplayName());
    }

    @Test
    public void searchSuggestionsFollowTheTypedTextAndATapSearchesTheTitle() throws Exception {
        update();
        MainActivity a = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        MenuItem item = a.getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        // Robolectric's window session adds the window without app visibility, which the suggestions adapter requires
        ReflectionHelpers.callInstanceMethod(a.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility", from(boolean.class, true));
        // Lets pending main-thread work from the expanded view run before the query is typed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        SearchView search = (SearchView) item.getActionView();
        // Robolectric's SearchManager has no searchable info, so the activity's searchable.xml is read here as the system reads it
        search.setSearchableInfo(ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData", from(Context.class, a),
                from(XmlPullParser.class, a.getResources().getXml(R.xml.searchable)), from(ComponentName.class, a.getComponentName())));
        search.setQuery("Qui", false);
        AutoCompleteTextView box = search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        await(() -> box.getAdapter().getCount() > 0);
        // "Qui" matches exactly one title in the updated data.
        assertEquals(1, box.getAdapter().getCount());
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // A tap on the suggestion starts a search intent. It is handed to onNewIntent by hand,
        // since the activity is not started again in the test.
        a.onNewIntent(shadowOf(app).getNextStartedActivity());
        // The search history must hold the full title of the suggestion, not the typed prefix.
        await(() -> count("select count(*) from searchhistory where title = ?", "Quiz Show") == 1);
    }

    @Test
    public void widgetStreamLinkStreamsTheService() throws Exception {
        update();
        // The second service of the first bouquet, so the reference differs from the first service
        // used elsewhere.
        String ref = receiver.state.bouquets.get(0).services.get(1).ref;
        Intent intent = new Intent(app, MainActivity.class).setAction("de.zenrotec.dreamepg.widget.STREAM_SERVICE")
                .putExtra("de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF", ref);
        MainActivity activity = launch(intent);
        // The widget link finishes the activity after handing off the stream.
        await(() -> activity.isFinishing());
        Intent[] started = new Intent[1];
        await(() -> (started[0] = startedPlayer()) != null);
        Intent play = started[0];
        assertTrue(play.getDataString().startsWith("http://127.0.0.1:"));
        // The stream URL points at the local address and ends with the service reference as it is.
        assertTrue(play.getDataString().endsWith(ref));
    }

    @Test
    public void downloadNotificationCancelsTheDownloads() throws Exception {
        MainActivity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Shows a download notification with id 77 as TaskManager does for a transfer, with the
        // activity as its tap target.
        TaskManager.showNotification(activity, 77, "Download", "clip.ts", R.drawable.ic_save_white_24dp, false, true, activity, true);
        Notification n = shadowOf(notifications).getNotification(77);
        assertNotNull(n);
        // The PendingIntent's last saved intent is what a tap would send.
        Intent tap = shadowOf(n.contentIntent).getSavedIntents()[shadowOf(n.contentIntent).getSavedIntents().length - 1];
        assertEquals("DOWNLOAD", tap.getAction());
        activity.onNewIntent(tap);
        // onNewIntent alone does not show the dialog in this setup, so handleIntent is called as
        // well.
        activity.handleIntent(tap);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The positive button confirms the cancellation. After the main looper has run,
        // notification 77 must be gone and DownloadService must have been stopped.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(77));
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void finishedDownloadOpensInAPlayer() throws Exception {
        MainActivity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The download service as TaskManager starts it for a recording (the free edition's download menu stops before it).
        String path = "/file?action=download&file=" + Uri.encode("/hdd/movie/20261203 1900 - ZDF HD - heute.ts");
        File dir = app.getExternalFilesDir(null);
        Intent download = new Intent(app, DownloadService.class).putExtra("URI", path).putExtra("DIRECTORY", dir.getPath())
                .putExtra("FILENAME", path).putExtra("SIZE", "2000").putExtra("ID", "78");
        // onHandleIntent is called directly, so the download finishes before the next line, with
        // no worker thread to wait for.
        Robolectric.buildService(DownloadService.class, download).create().get().onHandleIntent(download);
        // The finished notification with id 78 carries the DOWNLOAD_OPEN intent that MainActivity
        // turns into a player start.
        activity.onNewIntent(shadowOf(shadowOf(notifications).getNotification(78).contentIntent).getSavedIntent());
        Intent play = startedPlayer();
        assertNotNull(play);
        assertEquals(Uri.fromFile(new File(dir, "20261203 1900 - ZDF HD - heute.ts")), play.getData());
        // The player gets the local file's URI and a generic video type.
        assertEquals("video/*", play.getType());
    }

    /**
     * Depth-first search for a TextView showing exactly text.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Searches only the rows the RecyclerView has attached, so a row scrolled out of view yields
     * null.
     */
    private static View row(MoviesFragment f, String title) {
        BaseEventAdapter a = (BaseEventAdapter) f.pagerAdapter.currentPage();
        for (int i = 0; a != null && i < a.recyclerView.getChildCount(); i++) if (shows(a.recyclerView.getChildAt(i), title)) return a.recyclerView.getChildAt(i);
        return null;
    }

    /** Picks copy or move on the recording's selection bar and returns, once the folder tree shows, the tap on the folder. */
    private Runnable transfer(MainActivity activity, MoviesFragment f, String title, int item, String tag, String folder) throws Exception {
        // A long press starts the selection mode whose menu holds copy and move.
        row(f, title).performLongClick();
        BaseEventAdapter a = (BaseEventAdapter) f.pagerAdapter.currentPage();
        a.actionCallback.onActionItemClicked(a.actionMode, a.actionMode.getMenu().findItem(item));
        // Waits until the folder dialog exists and has built its tree root.
        await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null && ((RecordingPathDialog3) activity.getFragmentManager().findFragmentByTag(tag)).rootNode != null);
        RecordingPathDialog3 d = (RecordingPathDialog3) activity.getFragmentManager().findFragmentByTag(tag);
        java.util.List<com.unnamed.b.atv.model.TreeNode> nodes = new java.util.ArrayList<>(d.rootNode.getChildren());
        for (int i = 0; i < nodes.size(); i++) {
            com.unnamed.b.atv.model.TreeNode n = nodes.get(i);
            // Children are added to the list being walked, so the loop goes breadth-first through
            // the whole tree.
            nodes.addAll(n.getChildren());
            de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog.IconTreeItemDialog value = (de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog.IconTreeItemDialog) n.getValue();
            // The tap is returned rather than made, so the caller decides when the transfer
            // starts.
            if (folder.equals(value.text)) return () -> d.nodeClickListener.onClick(n, value);
        }
        // The folder was not in the tree.
        throw new AssertionError("no folder " + folder);
    }

    private Notification transferNotification(int id, String title) {
        Notification n = shadowOf(notifications).getNotification(id);
        // The same id moves from the progress title to the result title, so a notification counts
        // only if its title matches.
        return n != null && title.equals(n.extras.getString(Notification.EXTRA_TITLE)) ? n : null;
    }

    @Test
    @Config(qualifiers = "w480dp-h1400dp")
    public void copyAndMoveShowProgressThenResultNotifications() throws Exception {
        // The target folder must exist on the receiver to show up in the folder tree.
        receiver.state.file("/hdd/movie/archive").mkdirs();
        // Starts the movie screen on page 2 with no cached page adapters, so the list is built
        // fresh.
        MoviesFragment.currentPage = MoviePagerAdapter.startPage = 2;
        MoviePagerAdapter.adapterCache.clear();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("starttab", "4").commit();
        MainActivity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        MoviesFragment f = (MoviesFragment) activity.getFragmentManager().findFragmentByTag("MOVIES");
        activity.onOptionsItemSelected(((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_load));
        await(() -> row(f, "Tatort") != null && row(f, "heute") != null);

        Runnable copy = transfer(activity, f, "Tatort", R.id.menu_movie_copy, "fragment_copy_dialog", "/hdd/movie/archive/");
        // The copy takes the next notification id from TaskManager's counter, and the move after
        // it gets id + 1.
        int id = TaskManager.notificationCounter + 1;
        // The stand-in's shell runs no command while the test holds its state, so the copy stays in progress.
        synchronized (receiver.state) {
            copy.run();
            await(() -> transferNotification(id, app.getString(R.string.copy_file_title)) != null);
            Notification progress = transferNotification(id, app.getString(R.string.copy_file_title));
            assertEquals("Tatort", progress.extras.getString(Notification.EXTRA_TEXT));
            assertTrue(progress.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        }
        String copied = app.getString(R.string.copy_file_success) + ": Tatort";
        await(() -> transferNotification(id, copied) != null);
        Notification done = transferNotification(id, copied);
        assertEquals(R.drawable.ic_check_white_24dp, done.getSmallIcon().getResId());
        // A result notification has no progress bar (max 0), the check icon and auto-cancel.
        assertEquals(0, done.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue((done.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The copy must have placed the recording's file in the archive folder.
        assertTrue(receiver.state.file("/hdd/movie/archive/20261201 2015 - Das Erste HD - Tatort.ts").exists());

        // A recording whose files are gone from the receiver cannot be moved.
        for (File gone : receiver.state.file("/hdd/movie").listFiles((dir, name) -> name.contains("heute"))) assertTrue(gone.delete());
        transfer(activity, f, "heute", R.id.menu_movie_move, "fragment_move_dialog", "/hdd/movie/archive/").run();
        String failed = app.getString(R.string.move_file_failed) + ": heute";
        await(() -> transferNotification(id + 1, failed) != null);
        // The failed move ends with the close icon and the failure title.
        assertEquals(R.drawable.ic_close_white_24dp, transferNotification(id + 1, failed).getSmallIcon().getResId());
    }
}
