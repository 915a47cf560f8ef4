/*
 * Tests timers and autotimers through the main screen against the base class's receiver, whose
 * state lists the timers and autotimers the app reads and writes. The static open() seeds one
 * autotimer, runs the first data update, launches MainActivity and selects a drawer item. open()
 * and the other static helpers (reset, rows, menu, texts, row, dialog, press) are shared with
 * SearchRequestsTest. Tests add timers to the receiver before start, act through menus, long
 * clicks and dialog buttons, and then wait until receiver state, database rows and the texts on
 * screen agree.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.backup.DreamFragment;
import app.database.EpgDatabase;
import app.enigma.web.EpgManager;
import app.listeners.Preferences;
import app.listeners.ProfileAutoSwitcher;
import app.listeners2.TimerEditFragment;
import app.listeners2.TimerFragment;
import app.searchrequest.SearchRequestDetailFragment;
import app.searchrequest.SearchRequestPagerAdapter;
import de.zenrotec.dreamepg.free.R;
import standin.receiver.ReceiverState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Timers and autotimers (jobs.md section G); the helpers also serve SearchRequestsTest. */
public class TimersTest extends ReceiverTestBase {
    private MainActivity activity;
    /**
     * Epoch seconds, the unit of the timers' begin and end values, taken when the test object is
     * created.
     */
    private long now = System.currentTimeMillis() / 1000;

    private void addTimer(String name, long begin, long end) {
        // Timers are placed on service 0 of the first bouquet and enabled, with times written as
        // decimal strings of epoch seconds.
        ReceiverState.Timer t = new ReceiverState.Timer();
        t.values.put("sRef", receiver.state.bouquets.get(0).services.get(0).ref);
        t.values.put("name", name);
        t.values.put("begin", "" + begin);
        t.values.put("end", "" + end);
        t.values.put("disabled", "0");
        receiver.state.timers.add(t);
    }

    /** The disabled flag of the stand-in's only timer (null while it is replaced). */
    private String disabled() {
        // A snapshot array keeps the length and the element from the same moment. While the timer
        // is being replaced there are zero or two timers, and the null return lets the await try
        // again.
        Object[] timers = receiver.state.timers.toArray();
        return timers.length == 1 ? ((ReceiverState.Timer) timers[0]).get("disabled") : null;
    }

    static int rows(String table) {
        // The cursor's row count gives the number of rows. The table name is concatenated into the
        // SQL, so callers pass literal names.
        android.database.Cursor c = EpgManager.getInstance(RuntimeEnvironment.getApplication()).database.db.rawQuery("select * from " + table, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** A fresh process also starts this screen's own statics empty. */
    @org.junit.Before
    public void freshProcess() {
        reset();
    }

    static void reset() {
        // Statics keep their values beyond one test, so the timer tab, the search request pages,
        // the alarm timers and the notification ids are cleared here.
        TimerFragment.currentTab = 0;
        EpgManager.alarmTimers.clear();
        EpgManager.searchNotificationIds.clear();
        SearchRequestPagerAdapter.selectedPage = 0;
        SearchRequestDetailFragment.pageIndex = 0;
    }

    /** Runs the first data update against the stand-in (with one autotimer), then opens the drawer item. */
    static MainActivity open(ReceiverTestBase test, int drawerId) throws Exception {
        test.configureProfile();
        // An autotimer named "News AT" matching "News" is stored in the receiver before the
        // update, so the update brings it into the database.
        java.util.Map<String, String> at = new java.util.HashMap<>();
        at.put("name", "News AT");
        at.put("match", "News");
        at.put("enabled", "yes");
        test.receiver.state.saveAutoTimer(at);
        Intent update = new Intent(test.app, BackgroundService.class).putExtra("AUTO_UPDATE", "true");
        Robolectric.buildService(BackgroundService.class, update).create().startCommand(0, 1);
        // Only the autotimer table is awaited; nothing else of the update is checked before
        // launch.
        await(() -> rows("autotimer") > 0);
        Intent launch = test.app.getPackageManager().getLaunchIntentForPackage(test.app.getPackageName());
        MainActivity activity = pastInstallPrompt(Robolectric.buildActivity(MainActivity.class, launch).setup().get());
        DrawerLayout drawer = MainActivity.getDrawerLayout(activity);
        // The drawer is opened and closed without animation around the item, and the page counts
        // as shown once getCurrentPage is non-null.
        drawer.openDrawer(Gravity.START, false);
        activity.navigationView.getMenu().performIdentifierAction(drawerId, 0);
        drawer.closeDrawer(Gravity.START, false);
        await(() -> activity.getCurrentPage() != null);
        return activity;
    }

    private void start(int drawerId) throws Exception {
        activity = open(this, drawerId);
        // tab keeps the page opened first, whose view pager the tests switch between timers,
        // autotimers and disabled timers.
        tab = activity.getCurrentPage();
    }

    private void menu(int id) {
        menu(activity, id);
    }

    static void menu(MainActivity activity, int id) {
        // A RoboMenuItem carries only the id, so the item does not have to be in the inflated
        // menu, unlike MainShellTest.choose.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Collects the text of each visible TextView depth first, one per line, and a hidden view
        // hides its whole subtree. Callers use contains and indexOf on the result to check what is
        // on screen and in which order.
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private String screen() {
        return texts(activity.getWindow().getDecorView());
    }

    /** The list row (RecyclerView child) that shows the text. */
    static View row(View v, String text) {
        // The first TextView whose text equals the given text exactly wins. From there the loop
        // climbs to the view whose parent is a RecyclerView or AbsListView, which is the list row.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof android.widget.AbsListView)) v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View r = row(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    private View row(String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    static AlertDialog dialog() {
        // This is the latest dialog of any kind, cast to the support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Picks a service of the first bouquet in the editor's service dialog. */
    private void pickService(int position) throws Exception {
        // Opens the service list, waits until its adapter holds more entries than the position,
        // then clicks that entry with a null view.
        activity.findViewById(R.id.textViewService).performClick();
        AlertDialog services = dialog();
        await(() -> services.getListView().getAdapter().getCount() > position);
        services.getListView().performItemClick(null, position, position);
    }

    static void press(int which) {
        // Idling runs the work the button's listener posted before the caller checks the result.
        dialog().getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private DreamFragment tab;

    private android.app.Fragment page() {
        return activity.getCurrentPage();
    }

    @Test
    public void listsTimersAndAutotimers() throws Exception {
        addTimer("Future", now + 3600, now + 7200);
        start(R.id.drawer_timer);
        await(() -> row("Future") != null && row("News AT") != null);
    }

    @Test
    public void createsTimer() throws Exception {
        start(R.id.drawer_timer);
        menu(R.id.menu_newtimer);
        android.widget.EditText title = activity.findViewById(R.id.editTextTitleToolbar);
        title.setText("My Timer");
        pickService(1);
        // "Do nothing" after the recording is afterevent 0
        activity.findViewById(R.id.textViewAfter).performClick();
        dialog().getListView().performItemClick(null, 3, 3);
        menu(R.id.menu_timer_save);
        // The save reaches the receiver later. Its first timer must carry the title, afterevent 0
        // and the service chosen at position 1.
        await(() -> !receiver.state.timers.isEmpty());
        assertEquals("My Timer", receiver.state.timers.get(0).get("name"));
        assertEquals("0", receiver.state.timers.get(0).get("afterevent"));
        assertEquals(receiver.state.bouquets.get(0).services.get(1).ref, receiver.state.timers.get(0).get("sRef"));
        await(() -> row("My Timer") != null);
    }

    @Test
    public void timerEditorChecksInputAndConflicts() throws Exception {
        // Two timers running now on service 0 set up the conflict for the third one saved later,
        // and the receiver must still hold only these two.
        addTimer("One", now - 600, now + 1200);
        addTimer("Two", now - 600, now + 1200);
        start(R.id.drawer_timer);
        menu(R.id.menu_newtimer);
        // Saving an empty editor lists both errors, the empty title and the missing service, in
        // one dialog.
        menu(R.id.menu_timer_save);
        String errors = dialogText();
        assertTrue(errors, errors.contains(activity.getString(R.string.autotimer_consistency_empty)) && errors.contains(activity.getString(R.string.choose_service_msg)));
        press(DialogInterface.BUTTON_POSITIVE);
        // a start date after the end pushes the end to two hours after the start, past midnight for a 23:00 start
        TimerEditFragment editor = (TimerEditFragment) page();
        TextView startTime = activity.findViewById(R.id.textViewStartTime);
        CharSequence shownStart = startTime.getText();
        java.util.Calendar late = java.util.Calendar.getInstance();
        late.set(java.util.Calendar.HOUR_OF_DAY, 23);
        late.set(java.util.Calendar.MINUTE, 0);
        startTime.setText(EpgDatabase.localTimeFormat().format(late));
        // With a start time of 23:00 and tomorrow as start date, the end becomes start + 2 h =
        // 01:00, so the end date shows tomorrow plus 86400000 ms and the end time 01:00.
        java.util.Date tomorrow = new java.util.Date(System.currentTimeMillis() + 86400000L);
        editor.onDateChosen(tomorrow, R.id.textViewStartDate);
        assertEquals(EpgDatabase.weekdayLongFormat().format(new java.util.Date(tomorrow.getTime() + 86400000L)), ((TextView) activity.findViewById(R.id.textViewEndDate)).getText().toString());
        late.set(java.util.Calendar.HOUR_OF_DAY, 1);
        assertEquals(EpgDatabase.localTimeFormat().format(late), ((TextView) activity.findViewById(R.id.textViewEndTime)).getText().toString());
        // The shown start time and today's date are restored so that the new timer overlaps the
        // two running ones.
        startTime.setText(shownStart);
        editor.onDateChosen(new java.util.Date(), R.id.textViewStartDate);
        ((android.widget.EditText) activity.findViewById(R.id.editTextTitleToolbar)).setText("Third");
        pickService(0);
        menu(R.id.menu_timer_save);
        await(() -> activity.getFragmentManager().findFragmentByTag("fragment_conflict_dialog") != null);
        assertEquals(2, receiver.state.timers.size());
    }

    @Test
    public void deletesTimers() throws Exception {
        addTimer("Future", now + 3600, now + 7200);
        addTimer("Later", now + 7200, now + 9000);
        start(R.id.drawer_timer);
        await(() -> row("Future") != null && row("Later") != null);
        // Long clicks select both rows for the delete action.
        row("Future").performLongClick();
        row("Later").performLongClick();
        menu(R.id.menu_timer_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> receiver.state.timers.isEmpty() && rows("timer") == 0 && row("Future") == null && row("Later") == null);
    }

    @Test
    public void disablesAndEnablesTimer() throws Exception {
        addTimer("Future", now + 3600, now + 7200);
        start(R.id.drawer_timer);
        await(() -> row("Future") != null);
        row("Future").performLongClick();
        menu(R.id.menu_timer_disable);
        press(DialogInterface.BUTTON_POSITIVE);
        // Disabling sets the receiver's flag to "1". Page 3 of the pager lists disabled timers,
        // and enabling from there sets the flag back to "0".
        await(() -> "1".equals(disabled()));
        ((TimerFragment) tab).viewPager.setCurrentItem(3, false); // the disabled timers
        await(() -> row("Future") != null);
        row("Future").performLongClick();
        menu(R.id.menu_timer_enable);
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> "0".equals(disabled()));
    }

    @Test
    public void cleansUpFinishedTimers() throws Exception {
        addTimer("Future", now + 3600, now + 7200);
        // Old ended an hour ago; cleanup removes it from the receiver and the table and keeps
        // Future.
        addTimer("Old", now - 7200, now - 3600);
        start(R.id.drawer_timer);
        menu(R.id.menu_deletetimerfinished);
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> receiver.state.timers.size() == 1 && rows("timer") == 1);
    }

    @Test
    public void parsesAutotimers() throws Exception {
        start(R.id.drawer_timer);
        menu(R.id.menu_parse_autotimer);
        // Parsing makes the receiver create timers for the "News" autotimer, and each timer it
        // holds must be named News.
        await(() -> !receiver.state.timers.isEmpty() && row("News") != null);
        for (Object t : receiver.state.timers.toArray()) assertEquals("News", ((ReceiverState.Timer) t).get("name"));
    }

    @Test
    public void autotimerSaveEndsAtTheFreeEditionNag() throws Exception {
        start(R.id.drawer_timer);
        menu(R.id.menu_newautotimer);
        ((android.widget.EditText) activity.findViewById(R.id.editTextTitleToolbar)).setText("Weather AT");
        ((android.widget.EditText) activity.findViewById(R.id.editTextMatch)).setText("Weather");
        menu(R.id.menu_autotimer_save);
        android.app.DialogFragment preview = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_autotimerpreview_dialog");
        await(() -> texts(preview.getDialog().getWindow().getDecorView()).contains("Weather on "));
        ((AlertDialog) preview.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the preview is accepted, the free edition shows the premium text in a new dialog.
        // The receiver still holds only the one autotimer seeded by open().
        await(() -> dialog() != preview.getDialog() && dialogText().contains(activity.getString(R.string.premium_available_msg_autotimer)));
        assertEquals(1, receiver.state.autoTimers.size());
    }

    @Test
    public void deletesAutotimer() throws Exception {
        start(R.id.drawer_timer);
        ((TimerFragment) tab).viewPager.setCurrentItem(1, false); // the autotimers
        await(() -> row("News AT") != null);
        row("News AT").performLongClick();
        menu(R.id.menu_autotimer_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> receiver.state.autoTimers.isEmpty() && rows("autotimer") == 0 && row("News AT") == null);
    }

    @Test
    public void sortsTimersByTitle() throws Exception {
        addTimer("Zeta", now + 600, now + 1200);
        addTimer("Alpha", now + 1800, now + 2400);
        start(R.id.drawer_timer);
        // Rows start in time order, Zeta first; popup item 1 then sorts by title, so Alpha moves
        // ahead.
        await(() -> row("Alpha") != null && screen().indexOf("Zeta") < screen().indexOf("Alpha"));
        menu(R.id.menu_sort_timer);
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1)); // "By title"
        await(() -> screen().indexOf("Alpha") < screen().indexOf("Zeta"));
    }

    @Test
    public void offlineTimerIsSentWhenTheReceiverIsBack() throws Exception {
        start(R.id.drawer_timer);
        // With the receiver unreachable, saving offers to keep the timer offline. Accepting lists
        // it locally and sets offline_timer_available, and checkAutoSwitch, once the receiver is
        // back, sends it there.
        receiver.state.unreachable = true;
        menu(R.id.menu_newtimer);
        ((android.widget.EditText) activity.findViewById(R.id.editTextTitleToolbar)).setText("Offline");
        pickService(0);
        menu(R.id.menu_timer_save);
        await(() -> dialogText().contains(activity.getString(R.string.question_offline_timer)));
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> row("Offline") != null);
        assertTrue(Preferences.getInstance(app).getProfileBoolean("offline_timer_available", false));
        receiver.state.unreachable = false;
        ProfileAutoSwitcher.getInstance(app).checkAutoSwitch();
        await(() -> receiver.state.timers.size() == 1);
        assertEquals("Offline", receiver.state.timers.get(0).get("name"));
    }

    private static org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm notificationAlarm(org.robolectric.shadows.ShadowAlarmManager alarms) {
        // Returns the first scheduled alarm whose PendingIntent targets NotificationAlarmReceiver,
        // or null if there is none.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (a.operation != null && NotificationAlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                return a;
        return null;
    }

    @Test
    public void recordingNotificationShowsAndHides() throws Exception {
        addTimer("Rec", now + 3600, now + 7200);
        start(R.id.drawer_timer);
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(EpgManager.getInstance(app).context.getSystemService(android.app.AlarmManager.class)); // the context that set the alarms
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = notificationAlarm(alarms);
        // The trigger time in milliseconds must equal begin × 1000, (now + 3600) × 1000, within
        // one minute either way.
        assertEquals((now + 3600) * 1000, alarm.getTriggerAtMs(), 60000);
        alarms.fireAlarm(alarm);
        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.timer_recording_progress), n.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.sr_show), n.actions[0].title.toString());
        assertEquals(activity.getString(R.string.timer_hide), n.actions[1].title.toString());
        // The saved intents of the two actions are delivered through onNewIntent as the system
        // would deliver them. Action 0 opens the timer in its editor, and action 1 removes the
        // notification.
        activity.onNewIntent(shadowOf(n.actions[0].actionIntent).getSavedIntent());
        await(() -> page() instanceof TimerEditFragment);
        assertEquals("Rec", ((TextView) activity.findViewById(R.id.editTextTitleToolbar)).getText().toString());
        activity.onNewIntent(shadowOf(n.actions[1].actionIntent).getSavedIntent());
        await(() -> shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void autotimerLinkOpensItsTimers() throws Exception {
        addTimer("News", now + 3600, now + 7200);
        receiver.state.timers.get(0).values.put("tags", "AutoTimer News_AT"); // as the receiver's AutoTimer tags its timers
        addTimer("Weather", now + 7200, now + 9000);
        start(R.id.drawer_timer);
        ((TimerFragment) tab).viewPager.setCurrentItem(1, false); // the autotimers
        // The link button shows once a timer tagged for the autotimer exists. Clicking it opens a
        // search that lists only that autotimer's timers, so the untagged Weather has no row.
        await(() -> row("News AT") != null && row("News AT").findViewById(R.id.imageButtonTimerLink).getVisibility() == View.VISIBLE);
        android.widget.ImageButton link = row("News AT").findViewById(R.id.imageButtonTimerLink);
        assertNotNull(link.getDrawable()); // its placeholder shows
        link.performClick();
        await(() -> page() instanceof app.searchrequest.SearchFragment && row("News") != null);
        assertEquals(null, row("Weather"));
    }
}

