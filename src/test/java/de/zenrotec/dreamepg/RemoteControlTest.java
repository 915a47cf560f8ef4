/*
 * Robolectric tests that drive the main activity through its drawer screens against a simulated
 * receiver, then check the receiver's recorded state (keys, current service, messages, standby) or
 * the views it fills. Every test first calls open, which sets the profile, resets static screen
 * choices, runs one background data update and selects a screen. Tests seed receiver.state before
 * open when the first load must see it, and change it afterwards to trigger later reactions. The
 * remaining helpers search view trees, drain the main looper and read the latest dialog or started
 * intent.
 */
package de.zenrotec.dreamepg;

import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;
import app.stream.StreamFragment;
import app.tasks.TaskManager;
import app.zapper.ZapFragment;
import de.zenrotec.dreamepg.free.R;
import standin.receiver.ReceiverState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remote control, now playing, zap, stream, screenshot, message, signal and device info (jobs H to Q). */
public class RemoteControlTest extends ReceiverTestBase {

    /** Runs the first data update, starts the app and picks the screen from the drawer. */
    private MainActivity open(int drawerId) throws Exception {
        configureProfile();
        // Static choices of earlier screens (stream target, zap-all and stream-list modes).
        MainActivity.lastProfilePosition = 0;
        // Static fields keep their values between tests in the same JVM, so clearing them here
        // stops one test's stream or zap mode from leaking into the next.
        ZapFragment.zapAllActive = ZapFragment.providerMode = StreamFragment.regularStream = StreamFragment.androidTvStream = false;
        // The extra is the string "true", not a boolean, and the service is created and started
        // directly with flags 0 and start id 1.
        Intent update = new Intent(app, BackgroundService.class);
        update.putExtra("AUTO_UPDATE", "true");
        Robolectric.buildService(BackgroundService.class, update).create().startCommand(0, 1);
        // Blocks until the update has written events, so every screen opened below has programme
        // data to show.
        await(() -> count("events") > 0);
        // setup() runs the activity through create, start and resume before pastInstallPrompt gets
        // it.
        MainActivity a = pastInstallPrompt(Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get());
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Opening and closing without animation changes drawer state at once, so no animation
        // frames need idling.
        drawer.openDrawer(Gravity.START, false);
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerId, 0);
        drawer.closeDrawer(Gravity.START, false);
        // Drains the main looper so the fragment chosen from the drawer is attached before the
        // test looks up its views.
        idle();
        return a;
    }

    private int count(String table) {
        // The table name is concatenated into the SQL; callers here pass only the literal
        // "events". count(*) always yields one row, so moveToFirst always lands on it.
        android.database.Cursor c = EpgManager.getInstance(app).database.db.rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private static void idle() {
        // Advances the paused main looper's clock by 500 ms and runs what falls due; work posted
        // with a longer delay stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Depth-first concatenation of visible text, one line per TextView. A non-VISIBLE view hides
     * its whole subtree: a visible layout holding "A" and a gone child "B" yields "A\n".
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                sb.append(((TextView) v).getText()).append('\n');
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Pre-order search returning the first TextView whose characters equal the text, whatever its
     * visibility; contentEquals compares characters, so styled text still matches.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row (the clickable parent) that shows the text, in the activity or its bottom sheet. */
    private static View row(MainActivity a, String text) throws Exception {
        // One-element array so the lambda can hand its result out while the local stays
        // effectively final.
        View[] found = new View[1];
        await(() -> {
            found[0] = findText(a.getWindow().getDecorView(), text);
            // A dialog fragment's window has its own decor view outside the activity's, so bottom
            // sheets are searched only when the activity itself had no match.
            for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (found[0] == null && f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
                    found[0] = findText(((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView(), text);
                }
            }
            return found[0] != null;
        });
        View v = found[0];
        // Climbs to the first clickable ancestor. If none is clickable it stops at the topmost
        // View, whose parent is not a View, and returns that.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    private String currentTitle() {
        // Expected title comes from the simulated receiver's programme at the current second, so
        // it reads the same event the app should be showing.
        ReceiverState.Service s = receiver.state.service(receiver.state.currentRef);
        return receiver.state.eventAt(s, System.currentTimeMillis() / 1000).title;
    }

    /** The player chooser opens on a view intent for the receiver's stream of the service. */
    private void assertStreams(String ref) throws Exception {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the recorded queue, so each call waits
        // for a new start.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // A chooser wraps the real intent in EXTRA_INTENT; a direct start is checked as it is.
        Intent view = Intent.ACTION_CHOOSER.equals(started[0].getAction()) ? started[0].getParcelableExtra(Intent.EXTRA_INTENT) : started[0];
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data string doubles as the failure message, showing the URL that lacked the service
        // reference.
        assertTrue(view.getDataString(), view.getDataString().contains(ref));
    }

    /** The message of the dialog on top, if it is showing. */
    private static String dialogMessage() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog exists, when the latest one is dismissed, or when it has no standard
        // message view.
        TextView message = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static boolean hasBitmap(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
    }

    @Test
    public void remoteKeysShortAndLong() throws Exception {
        MainActivity a = open(R.id.drawer_control);
        a.findViewById(R.id.imageButtonRC1).performClick();
        a.findViewById(R.id.imageButtonRCOK).performLongClick();
        // containsAll checks that both keys were sent but not their order.
        await(() -> receiver.state.remoteKeys.containsAll(Arrays.asList("2", "352:long")));
    }

    @Test
    public void typeTextOnReceiver() throws Exception {
        MainActivity a = open(R.id.drawer_control);
        // The keyboard action switches the activity so the following onKeyUp calls are mapped to
        // remote keys.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_keyboard));
        // a character on no key of the remote sends nothing
        a.onKeyUp(KeyEvent.KEYCODE_LEFT_BRACKET, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_LEFT_BRACKET));
        a.onKeyUp(KeyEvent.KEYCODE_B, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B));
        // Waiting for both presses of "b" first ensures the Enter key lands last and the exact
        // list below is deterministic.
        await(() -> receiver.state.remoteKeys.size() == 2);
        a.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // "b" is the second letter of key 2 (code 3); Enter moves down.
        await(() -> receiver.state.remoteKeys.equals(Arrays.asList("3", "3", "108")));
    }

    @Test
    public void livePreviewAboveRemote() throws Exception {
        MainActivity a = open(R.id.drawer_control);
        await(() -> hasBitmap(a.findViewById(R.id.imageViewScreenshot)));
        // The label must match the receiver's current event, not just be non-empty.
        assertEquals(currentTitle(), ((TextView) a.findViewById(R.id.eventNameLabel)).getText().toString());
    }

    @Test
    public void remoteWhileARecordingPlays() throws Exception {
        // a recording playing on the receiver is neither a channel nor a known title: no programme
        receiver.state.currentRef = "1:0:0:0:0:0:0:0:0:0:/media/hdd/movie/unknown.ts";
        // currentRef is set before open so the very first load already sees the recording.
        MainActivity a = open(R.id.drawer_control);
        // the screen stays and tells that there is no programme to show
        await(() -> ((TextView) a.findViewById(R.id.eventNameLabel)).getText().length() > 0);
    }

    @Test
    public void nowPlayingShowsServiceAndTimers() throws Exception {
        ReceiverState.Timer t = new ReceiverState.Timer();
        long now = System.currentTimeMillis() / 1000;
        // Timer on the second service of the first bouquet; begin and end are epoch seconds as
        // strings, one and two hours ahead.
        t.values.put("sRef", receiver.state.bouquets.get(0).services.get(1).ref);
        t.values.put("begin", String.valueOf(now + 3600));
        t.values.put("end", String.valueOf(now + 7200));
        t.values.put("name", "Late Film");
        // Added before open so the now-playing list loads it on first display.
        receiver.state.timers.add(t);
        MainActivity a = open(R.id.drawer_nowplaying);
        View list = a.findViewById(R.id.ListViewNowPlaying);
        await(() -> texts(list).contains(currentTitle()) && texts(list).contains("Late Film"));
    }

    @Test
    public void zapByPiconGrid() throws Exception {
        MainActivity a = open(R.id.drawer_zap);
        GridView grid = a.findViewById(R.id.gridViewPicons);
        // At least two cells must exist because the cell at index 1 is clicked.
        await(() -> grid.getChildCount() > 1);
        grid.getChildAt(1).performClick();
        String target = receiver.state.bouquets.get(0).services.get(1).ref;
        // The grid's order must match the first bouquet's, since cell 1 is expected to zap to
        // service 1.
        await(() -> target.equals(receiver.state.currentRef));
    }

    @Test
    public void zapFromAllServicesList() throws Exception {
        MainActivity a = open(R.id.drawer_zap);
        // The bouquet action opens the sheet whose rows row() finds through the dialog fragment's
        // window.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_bq));
        idle();
        row(a, a.getString(R.string.all_services_tv)).performClick();
        idle();
        row(a, "3sat HD").performClick();
        // Assumes "3sat HD" is the fourth service of the first bouquet in the simulated data.
        await(() -> receiver.state.currentRef.equals(receiver.state.bouquets.get(0).services.get(3).ref));
    }

    @Test
    public void streamFromPiconGrid() throws Exception {
        MainActivity a = open(R.id.drawer_stream);
        GridView grid = a.findViewById(R.id.gridViewPicons);
        await(() -> grid.getChildCount() > 1);
        grid.getChildAt(1).performClick();
        assertStreams(receiver.state.bouquets.get(0).services.get(1).ref);
    }

    @Test
    public void choosePlayerTarget() throws Exception {
        // commit() writes synchronously, so the name is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEVICES_INSTALLED_NAMES", "Living room").commit();
        MainActivity a = open(R.id.drawer_stream);
        a.onOptionsItemSelected(a.getMenu().findItem(R.id.action_airplay));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The installed device is expected as the third popup item; its index becomes the saved
        // profile position checked below.
        android.view.MenuItem device = popup.getMenu().getItem(2);
        assertEquals("Living room", device.getTitle().toString());
        // The shadow's listener is called directly because a shadow popup menu is never shown or
        // tapped.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(device);
        idle();
        // open reset this to 0, so 2 proves the selection was stored.
        assertEquals(2, MainActivity.lastProfilePosition);
        assertTrue(((TextView) a.findViewById(R.id.textViewStreamingApp)).getText().toString().contains("Living room"));
    }

    @Test
    public void streamFromAllServicesList() throws Exception {
        MainActivity a = open(R.id.drawer_stream);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_bq));
        idle();
        row(a, a.getString(R.string.all_services_tv)).performClick();
        idle();
        row(a, "3sat HD").performClick();
        assertStreams(receiver.state.bouquets.get(0).services.get(3).ref);
    }

    @Test
    public void grabTvScreenshot() throws Exception {
        MainActivity a = open(R.id.drawer_screenshot);
        await(() -> hasBitmap(a.findViewById(R.id.imageViewScreenshot)));
    }

    @Test
    public void saveScreenshotAsPng() throws Exception {
        MainActivity a = open(R.id.drawer_screenshot);
        await(() -> hasBitmap(a.findViewById(R.id.imageViewScreenshot)));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_screenshot));
        // Exactly one file is expected, so the directory must hold no earlier screenshot when this
        // test runs.
        File dir = new File(Environment.getExternalStorageDirectory(), "media/screenshots");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        byte[] png = Files.readAllBytes(files[0].toPath());
        // Bytes 1 to 3 of every PNG file read "PNG"; the name must be the prefix, a run of digits
        // and .png.
        assertTrue(files[0].getName().matches("dreamEPG_Screenshot_\\d+\\.png") && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
    }

    @Test
    public void sendMessageAndReadAnswer() throws Exception {
        // The web interface version and a "no" answer are set before open so the first device
        // query and the reply both use them.
        receiver.state.webifVersion = "OpenWebif 1.4";
        receiver.state.messageAnswerYes = false;
        MainActivity a = open(R.id.drawer_message);
        // the answer is awaited only once the app knows the receiver's web interface
        await(() -> Enigma2Client.getInstance().deviceInfo != null);
        ((EditText) a.findViewById(R.id.editTextDescription)).setText("Dinner is ready");
        ((EditText) a.findViewById(R.id.editTextDuration)).setText("5");
        ((android.widget.Spinner) a.findViewById(R.id.spinner_sms_type)).setSelection(0);
        a.findViewById(R.id.buttonSendMessage).performClick();
        await(() -> receiver.state.messages.contains("Dinner is ready"));
        // Because messageAnswerYes is false, the dialog must show the "no" answer string.
        await(() -> a.getString(R.string.answer_no).equals(dialogMessage()));
    }

    @Test
    public void signalMeterAndStandbyPrompt() throws Exception {
        MainActivity a = open(R.id.drawer_signal);
        LineChart chart = a.findViewById(R.id.chart_signal);
        // Data set 1 must hold at least three samples, so the meter has polled repeatedly.
        await(() -> chart.getData() != null && ((LineData) chart.getData()).getDataSetByIndex(1) != null
                && ((LineData) chart.getData()).getDataSetByIndex(1).getEntryCount() >= 3);
        // the spinners' first selection zaps, and a zap wakes the receiver: standby comes after it
        android.widget.Spinner bouquets = a.findViewById(R.id.spinner_bouquet), services = a.findViewById(R.id.spinner_services);
        // Waits until no zap is running or queued, so standby set below is not undone by a late
        // zap.
        await(() -> bouquets.getSelectedItemPosition() > 0 && services.getCount() > 0 && bouquets.isEnabled() && services.isEnabled()
                && !TaskManager.busy && TaskManager.instance.pendingTasks.stream().noneMatch(t -> "Zap".equals(t.getName())));
        String snr = ((LineData) chart.getData()).getDataSetByIndex(1).getLabel();
        // The label must read a whole value from 70 to 79, such as "SNR 74 %".
        assertTrue(snr, snr.matches("SNR 7\\d %"));
        receiver.state.standby = true;
        // Setting standby only on the receiver must make the app notice it and show the standby
        // prompt.
        await(() -> a.getString(R.string.standby_signal).equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !receiver.state.standby);
    }

    @Test
    public void deviceInfo() throws Exception {
        MainActivity a = open(R.id.drawer_info);
        // Waiting on the model alone is enough, as the remaining fields are checked right after it
        // appears.
        await(() -> "dm7080".contentEquals(((TextView) a.findViewById(R.id.textViewModel)).getText()));
        assertTrue(((TextView) a.findViewById(R.id.textViewTuner)).getText().toString().contains("Tuner B DVB-C"));
        assertTrue(((TextView) a.findViewById(R.id.textViewHDD)).getText().toString().contains("ATA Disk 500 GB"));
        assertTrue(((TextView) a.findViewById(R.id.textViewNetwork)).getText().toString().contains("eth0 IP: 127.0.0.1"));
    }
}
