/*
 * Base for the Robolectric tests: SDK 35, SpinnerShadow and a paused main looper, so queued
 * main-thread work runs only when a test idles the looper. Before each test it clears the app's
 * static singletons and screen state, starts a StandInReceiver and takes the application. After
 * each test it drains timers, task queues and executors while the receiver still answers, then
 * closes it. configureProfile points the app at the receiver's ports, pastInstallPrompt takes a
 * started activity past the install prompt, and await polls a condition while running the looper.
 */
package de.zenrotec.dreamepg;

import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import app.database.EpgDatabase;
import app.epg.list.BaseEventAdapter;
import app.backup.DreamFragment;
import app.signal.SignalFragment;
import app.dialogs.PremiumDialog;
import de.zenrotec.dreamepg.free.R;
import app.epg.single.EpgSingleFragment;
import app.listeners2.TimerPagerAdapter;

import app.epg.pager.EpgNowPagerAdapter;

import app.listeners.ProfileAutoSwitcher;

import app.enigma.web.Enigma2Client;

import app.tasks.TaskManager;

import app.listeners.Preferences;

import app.enigma.web.EpgManager;

import standin.receiver.StandInReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in receiver and points the app's first profile at it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = SpinnerShadow.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class ReceiverTestBase {

    /**
     * A new receiver is made for each test in startReceiver and closed in stopReceiver; its ports,
     * credentials and state are read by configureProfile and by the tests.
     */
    protected StandInReceiver receiver;
    protected Application app;

    @Before
    public void startReceiver() throws Exception {
        // A fresh process: the app's singletons and static screen state start empty.
        EpgManager.instance = null;
        // The preference holders are cleared along with their instance, so the next getInstance
        // reads the stores of this test's application.
        Preferences.instance = null;
        Preferences.prefs = Preferences.noBackupPrefs = null;
        TaskManager.instance = null;
        TaskManager.notificationManager = null;
        TaskManager.busy = false;
        TaskManager.notificationCounter = TaskManager.taskCounter = 0;
        EpgManager.forceSync = EpgManager.coverSearchRunning = EpgManager.paused = EpgManager.started = EpgManager.stopped = false;
        EpgManager.reloadPending = EpgManager.silentMode = EpgManager.initialized = false;
        Enigma2Client.instance = null;
        ProfileAutoSwitcher.instance = null;
        ProfileAutoSwitcher.checkRunning = EpgManager.dialogOpen = false;
        EpgManager.updating = EpgManager.refreshing = EpgManager.offline = EpgManager.loaded = EpgManager.debugMode = false;
        EpgManager.debugLogging = false;
        BackgroundService.isUpdating = false;
        BackgroundService.totalProgress = BackgroundService.currentProgress = 0;
        MainActivity.currentFragment = null;
        MainActivity.fragmentStack.clear();
        MainActivity.activeFragment = null;
        // All tab and drawer positions go back to 0, while the timer pager's tab starts at -1 and
        // the now-pager's page index at 2.
        MainActivity.currentTab = MainActivity.selectedTab = MainActivity.lastDrawerPosition = MainActivity.savedTabPosition = 0;
        TimerPagerAdapter.selectedTab = -1;
        TimerPagerAdapter.adapterCache.clear();
        EpgDatabase.cachedInteger = null;
        EpgDatabase.cachedFormatO = EpgDatabase.cachedFormatS = EpgDatabase.cachedFormatU = EpgDatabase.cachedDayFormat = null;
        EpgDatabase.weekdayNames = null;
        EpgNowPagerAdapter.pageIndex = 2;
        EpgNowPagerAdapter.adapterCache.clear();
        EpgSingleFragment.lastPosition = 0;
        // The receiver is started only after all static state is cleared, so no client left from
        // an earlier test is built against it.
        receiver = StandInReceiver.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Lets queued background work finish while the receiver still runs, so none of it outlives the
     * test: the task queue, the AsyncTasks that it and the screens start, the lists' page loads and
     * the profile check (a connection check left running would otherwise build the next test's
     * client from this test's settings).
     */
    @After
    public void stopReceiver() throws Exception {
        // The profile check that MainActivity.onResume schedules runs once on a java.util.Timer a
        // second later, and its timer thread ends after that run.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end
                && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Timer-")); ) {
            // java.util.Timer threads are named "Timer-" plus a number; the loop waits at most 2
            // seconds and ends early once none is left.
            Thread.sleep(50);
        }
        // The cast gives access to the active count and queue of the shared AsyncTask pool, which
        // the drain condition checks.
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The drain tries for at most 20 seconds and then goes on to close the receiver without
        // failing the test.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            // a shown snackbar holds TaskManager.busy until it times out, so the clock moves on here
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
            // The short sleep gives background threads time to pick up work posted by the looper
            // before the queues are checked.
            Thread.sleep(50);
            TaskManager tm = TaskManager.instance;
            // The loop stops only when every source of work is idle at once: the TaskManager
            // queues and busy flag (or no TaskManager at all), the AsyncTask pool, the profile
            // check and the list adapters' executor.
            if ((tm == null || tm.pendingTasks.isEmpty() && tm.customTasks.isEmpty() && tm.snackbarTasks.isEmpty() && !TaskManager.busy)
                    && background.getActiveCount() == 0 && background.getQueue().isEmpty() && !ProfileAutoSwitcher.checkRunning
                    && BaseEventAdapter.executor.getActiveCount() == 0 && BaseEventAdapter.executor.getQueue().isEmpty()) {
                break;
            }
        }
        // The signal screen polls on a java.util.Timer for as long as the process lives, queueing a
        // signal task through TaskManager.getInstance(its activity) each second; the test's process
        // ends here, so its timer does too and no later test is run on this activity's settings.
        DreamFragment page = DreamFragment.mainActivity != null ? DreamFragment.mainActivity.getCurrentPage() : null;
        if (page instanceof SignalFragment && ((SignalFragment) page).refreshTimer != null) {
            ((SignalFragment) page).refreshTimer.cancel();
        }
        // The receiver is closed last, so drained work could still reach it while it finished.
        receiver.close();
    }

    /** The settings the setup wizard stores for a receiver, pointed at the stand-in. */
    protected void configureProfile() {
        // Both HTTP and FTP use the receiver's user and password, and both streaming ports point
        // at its HTTP port; commit writes at once, so an activity started right afterwards reads
        // these values.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("edittext_host_internal", "127.0.0.1")
                .putString("edittext_port_internal", String.valueOf(receiver.httpPort))
                .putString("edittext_user_internal", receiver.state.user)
                .putString("edittext_password_internal", receiver.state.password)
                .putString("edittext_portftp", String.valueOf(receiver.ftpPort))
                .putString("edittext_user_ftp", receiver.state.user)
                .putString("edittext_password_ftp", receiver.state.password)
                .putString("edittext_port_streaming_service", String.valueOf(receiver.httpPort))
                .putString("edittext_port_streaming_movie", String.valueOf(receiver.httpPort))
                .putBoolean("setup_complete", true)
                .putBoolean("v81", true)
                .commit();
        // The setup flag is also written to the separate "nobackup" store, opened with mode 0
        // (MODE_PRIVATE).
        app.getSharedPreferences("nobackup", 0).edit().putBoolean("setup_complete", true).commit();
    }

    /**
     * Goes past the store-installation prompt that each start shows (this copy is not installed from
     * a store) as a user would: "Buy now" opens the store page, Back closes the prompt shown again.
     */
    protected static MainActivity pastInstallPrompt(MainActivity a) throws Exception {
        // The prompt appears after an asynchronous step, so the wait polls until a non-premium
        // PremiumDialog is showing, then checks its message.
        await(() -> installPrompt(a) != null);
        PremiumDialog prompt = installPrompt(a);
        TextView message = prompt.getDialog().findViewById(R.id.textView2);
        assertEquals(a.getString(R.string.install_msg), message.getText().toString());
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the positive button must open the premium link; the start is read from the
        // activity's shadow.
        assertEquals(a.getString(R.string.premium_link), shadowOf(a).getNextStartedActivity().getDataString());
        // The prompt is looked up again after the click because it is shown again; Back has to
        // close it, leaving no prompt showing.
        installPrompt(a).getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(installPrompt(a));
        return a;
    }

    private static PremiumDialog installPrompt(MainActivity a) {
        // Returns the first PremiumDialog fragment marked notPremium whose dialog is showing, and
        // null when there is none, so callers can wait for it and check that it is gone.
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof PremiumDialog && ((PremiumDialog) f).notPremium && ((PremiumDialog) f).getDialog() != null && ((PremiumDialog) f).getDialog().isShowing()) {
                return (PremiumDialog) f;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, while background tasks work. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // The 20 second limit is measured on the wall clock; each round runs queued main-thread
        // work before asking, and a null answer counts as false.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // Sleeping between rounds lets background threads move on before the looper is run
            // again.
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in time");
    }
}
