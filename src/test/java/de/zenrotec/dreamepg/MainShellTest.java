/*
 * Drives the main screen under Robolectric against the receiver held by the base class. start()
 * first runs a background data update so the database holds events. It then builds MainActivity
 * and waits for the power spinner to report state 1, and each test works through menus, the
 * navigation drawer, dialogs and intents from there. The helpers find dialog fragments by tag,
 * press buttons on either AlertDialog class and pick menu items, list entries and spinner labels,
 * and each of them idles the main looper so that queued UI work has run before the next assertion.
 * Statics that outlive one activity are cleared before every test.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import app.dialogs.AboutDialog;
import app.enigma.web.EpgManager;
import app.listeners.Preferences;
import app.searchrequest.SearchFragment;
import app.searchrequest.SearchPager;
import de.zenrotec.dreamepg.free.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the main screen's shell: start-up, menu, drawer, search and dialogs (jobs.md section A). */
public class MainShellTest extends ReceiverTestBase {

    /** A fresh process also starts the shell's own statics empty. */
    @org.junit.Before
    public void freshProcess() {
        // Statics keep their values from one test to the next in the same JVM, so the about-dialog
        // counter, the log buffer and the free-dialog flag are put back to their start values
        // here.
        AboutDialog.hitCount = 0;
        EpgManager.logBuffer.clear();
        MainActivity.freeDialogShown = false;
    }

    private SharedPreferences prefs() {
        // The default shared preferences are where the tests seed settings such as "count",
        // "LAST_CRASH" and "starttab" before a start, and where they read stored choices back.
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Fills the database with the stand-in's data, as the first update after the wizard does, then starts the main screen. */
    private MainActivity start() throws Exception {
        configureProfile();
        Intent update = new Intent(app, BackgroundService.class);
        // AUTO_UPDATE is passed as the string "true", not as a boolean, the same way
        // TimersTest.open starts its update.
        update.putExtra("AUTO_UPDATE", "true");
        // startCommand(0, 1) hands flags 0 and start id 1 to onStartCommand, and the test waits
        // for the update instead of treating it as finished when the call returns.
        Robolectric.buildService(BackgroundService.class, update).create().startCommand(0, 1);
        // Both conditions are needed, because events can already be in the table while the service
        // still reports isUpdating; only isUpdating false marks the update as done.
        await(() -> count("events") > 0 && !BackgroundService.isUpdating);
        // The package manager's launch intent starts the activity as the launcher would, and every
        // start in these tests passes the new activity through pastInstallPrompt.
        MainActivity a = pastInstallPrompt(Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get());
        // powerState() yields -2 while the spinner has no adapter, so this waits until an adapter
        // exists and reports 1; the watchdog test later waits for the value to leave 1.
        await(() -> powerState(a) == 1);
        return a;
    }

    private int count(String table) {
        // The table name is concatenated into the SQL, so callers pass literal table names.
        // count(*) always returns exactly one row, so moveToFirst needs no check, and the finally
        // block closes the cursor even if getInt throws.
        android.database.Cursor c = EpgManager.getInstance(app).database.db.rawQuery("select count(*) from " + table, null);
        try { c.moveToFirst(); return c.getInt(0); } finally { c.close(); }
    }

    private static Dialog shown(MainActivity a, String tag) {
        // Idling first lets a pending fragment transaction commit, so a dialog fragment shown just
        // before is found. The result is null both when no fragment has the tag and when the
        // fragment has no dialog.
        ShadowLooper.idleMainLooper();
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getDialog();
    }

    private static void press(Dialog d, int which) {
        // Only two dialog classes are handled, the framework AlertDialog and the support v7 one;
        // any other Dialog makes the second cast throw ClassCastException. The click runs the
        // button's listener, and idling afterwards runs the work it posted, such as a follow-up
        // dialog.
        if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(which).performClick();
        else ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void choose(MainActivity a, int id) {
        // The item is taken from the activity's own inflated menu, so the id must be in getMenu();
        // findItem returns null for an id that is not there.
        a.onOptionsItemSelected(a.getMenu().findItem(id));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstStartOpensSetupWizard() throws Exception {
        // Unlike start(), no profile is configured and no update is run here, so the launch hands
        // over to the wizard activity, finishes itself and still writes the v353 flag.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WizardActivityMaterial.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(prefs().getBoolean("v353", false));
    }

    @Test
    public void dataPolicyDeclineAsksAgainAcceptStoresConsent() throws Exception {
        MainActivity a = start();
        // Declining keeps consent unset and shows a second dialog, whose positive button brings
        // the policy dialog back.
        Dialog policy = shown(a, "fragment_data_dialog");
        assertTrue(policy.isShowing());
        press(policy, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(EpgManager.getInstance(a).isDataPolicyAccepted(a));
        // The dialog shown after declining is taken as the latest dialog, not looked up by tag.
        Dialog need = ShadowDialog.getLatestDialog();
        press(need, DialogInterface.BUTTON_POSITIVE);
        Dialog again = shown(a, "fragment_data_dialog");
        // assertNotSame proves that the policy dialog was built anew, not left on screen.
        assertNotSame(policy, again);
        press(again, DialogInterface.BUTTON_POSITIVE);
        assertTrue(EpgManager.getInstance(a).isDataPolicyAccepted(a));
    }

    @Test
    public void freeEditionOffersPremiumOnceAndNoRatePrompt() throws Exception {
        // The "count" preference is seeded with 20 before start. With that value the free edition
        // shows the buy dialog and not the rate dialog, and it stores free_asked.
        prefs().edit().putInt("count", 20).commit();
        MainActivity a = start();
        assertTrue(shown(a, "fragment_buy_dialog").isShowing());
        assertNull(a.getFragmentManager().findFragmentByTag("fragment_rate_dialog"));
        assertTrue(prefs().getBoolean("free_asked", false));
        // The static flag is cleared as a new process would have it, which leaves the stored
        // preferences as the only record of the earlier offer for the second start.
        MainActivity.freeDialogShown = false;
        // the next start shows the store-installation prompt again, the free offer no more
        MainActivity b = pastInstallPrompt(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertNull(shown(b, "fragment_buy_dialog"));
    }

    @Test
    public void searchShowsFourResultTabsAndKeepsHistory() throws Exception {
        MainActivity a = start();
        // Robolectric's SearchManager has no searchable info, so the system's ACTION_SEARCH delivery is done here
        a.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(android.app.SearchManager.QUERY, "ZDF"));
        // The wait covers both result counts and the history row, since any of them may be ready
        // last; the services count must be exactly 1, the same number the label of tab 3 shows.
        await(() -> SearchPager.servicesResultCount == 1 && SearchPager.epgResultCount > 0 && count("searchhistory") > 0);
        SearchFragment f = (SearchFragment) a.getFragmentManager().findFragmentByTag("SEARCH");
        // Each result tab's label is its name, a newline and the count in parentheses, for example
        // "Services\n(1)"; index 1 carries the EPG count and index 3 the services count.
        assertEquals(4, f.tabLayout.getTabCount());
        assertEquals("EPG\n(" + SearchPager.epgResultCount + ")", f.tabLayout.getTabAt(1).getText().toString());
        assertEquals("Services\n(1)", f.tabLayout.getTabAt(3).getText().toString());
        // The query is stored in searchhistory exactly as typed, "ZDF".
        android.database.Cursor c = EpgManager.getInstance(app).database.db.rawQuery("select title from searchhistory", null);
        assertTrue(c.moveToFirst());
        assertEquals("ZDF", c.getString(0));
        c.close();
    }

    @Test
    public void refreshAsksThenReloadsTheBouquet() throws Exception {
        MainActivity a = start();
        // menu_load asks for confirmation first, and its positive button starts BackgroundService
        // instead of reloading inside the activity.
        choose(a, R.id.menu_load);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getBooleanExtra("UPDATE_EPG", false));
        // The bouquet to reload is named by a boolean extra whose key is the bouquet's name, here
        // the receiver's first bouquet, set next to UPDATE_EPG.
        assertTrue(update.getBooleanExtra(receiver.state.bouquets.get(0).name, false));
    }

    @Test
    public void manualUpdateFetchesTheChosenContent() throws Exception {
        MainActivity a = start();
        // The movies table is empty before the manual update, so the later count of 2 can only
        // come from that update.
        assertEquals(0, count("movies"));
        choose(a, R.id.menu_updatedata);
        app.dialogs.DataUpdateDialog d = (app.dialogs.DataUpdateDialog) a.getFragmentManager().findFragmentByTag("fragment_dataupdate_dialog");
        // The dialog's checkboxes are set directly so that only movies is chosen.
        d.epgCheckBox.setChecked(false);
        d.timerCheckBox.setChecked(false);
        d.moviesCheckBox.setChecked(true);
        press(d.getDialog(), DialogInterface.BUTTON_POSITIVE);
        // The choices are stored as ..._LAST preferences, and each assertion's default is the
        // opposite of the expected value, so a missing key fails the test.
        assertTrue(prefs().getBoolean("DATAUPDATE_CONTENT_MOVIES_LAST", false));
        assertFalse(prefs().getBoolean("DATAUPDATE_CONTENT_EPG_LAST", true));
        Intent update = shadowOf(app).getNextStartedService();
        // With EPG unchecked the intent carries UPDATE_EPG false. Robolectric only records a
        // started service, so the test runs it itself with start id 2.
        assertFalse(update.getBooleanExtra("UPDATE_EPG", true));
        Robolectric.buildService(BackgroundService.class, update).create().startCommand(0, 2);
        await(() -> count("movies") == 2);
    }

    @Test
    public void cancelRunningUpdate() throws Exception {
        MainActivity a = start();
        // An EPG update is started directly so that isUpdating is true when the cancel request
        // arrives.
        Robolectric.buildService(BackgroundService.class, new Intent(app, BackgroundService.class).putExtra("UPDATE_EPG", true)).create().startCommand(0, 2);
        assertTrue(BackgroundService.isUpdating);
        // the free edition's update notification has no cancel action (restricted mode); the full edition's sends this intent
        android.app.Notification n = shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertNull(n.contentIntent);
        // The DATAUPDATE action with its boolean extra reaches the activity as a new intent and
        // asks for confirmation. Accepting it stops BackgroundService, which shows up as the next
        // stopped service.
        a.onNewIntent(new Intent(app, MainActivity.class).setAction("DATAUPDATE").putExtra("DATAUPDATE", true));
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Opens the drawer, picks the item, and lets the drawer finish closing (its animation does not run here). */
    private static void drawer(MainActivity a, int id) {
        // Passing false turns the animation off, so the drawer opens and closes at once, and the
        // item is performed while the drawer is open.
        a.drawerLayout.openDrawer(android.support.v4.view.GravityCompat.START, false);
        a.navigationView.getMenu().performIdentifierAction(id, 0);
        a.drawerLayout.closeDrawer(android.support.v4.view.GravityCompat.START, false);
        // Idling runs the work the navigation listener posted, such as switching the page or
        // starting an activity.
        ShadowLooper.idleMainLooper();
    }

    private static void popup(String title) {
        android.widget.PopupMenu p = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < p.getMenu().size(); i++) {
            if (title.equals(p.getMenu().getItem(i).getTitle())) {
                shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().getItem(i));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static android.widget.Spinner powerSpinner(MainActivity a) {
        return (android.widget.Spinner) a.navigationView.findViewById(R.id.spinner_power);
    }

    /** Chooses an entry of the drawer's power spinner by its label. */
    private static void power(MainActivity a, String entry) {
        android.widget.Spinner power = powerSpinner(a);
        // getPosition matches the label against the adapter's strings, so the text must equal a
        // shown entry such as "Standby"; idling lets the posted selection work run.
        power.setSelection(((android.widget.ArrayAdapter<String>) power.getAdapter()).getPosition(entry));
        ShadowLooper.idleMainLooper();
    }

    private static int powerState(MainActivity a) {
        app.adapter.PowerStateSpinnerAdapter states = (app.adapter.PowerStateSpinnerAdapter) powerSpinner(a).getAdapter();
        // -2 means the spinner has no adapter yet, a value apart from the states the tests wait
        // for, 0 and 1.
        return states == null ? -2 : states.powerState;
    }

    @Test
    public void powerControlFromTheDrawerSpinner() throws Exception {
        MainActivity a = start();
        // In standby the receiver records the state and the spinner's power state falls to 0.
        power(a, "Standby");
        await(() -> receiver.state.standby && powerState(a) == 0);
        // Reboot needs a confirmation before it reaches the receiver.
        power(a, "Reboot");
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        await(() -> receiver.state.rebooted);
    }

    @Test
    public void watchdogGoesOfflineThenWakeOnLanSendsMagicPacketToTheStoredAddressBroadcast() throws Exception {
        try (java.net.DatagramSocket wol = new java.net.DatagramSocket(new java.net.InetSocketAddress("127.0.0.255", 9))) {
            wol.setSoTimeout(10000);
            MainActivity a = start();
            assertEquals("127.0.0.1", prefs().getString("IP", ""));
            // Once the receiver is closed, the watchdog drops the power state from 1 and marks the
            // preferences dirty, and the subtitle shows the offline profile.
            receiver.close();
            a.drawerLayout.openDrawer(android.support.v4.view.GravityCompat.START, false);
            await(() -> powerState(a) != 1 && Preferences.getInstance(a).dirty);
            assertEquals("Offline (Default)", a.getSupportActionBar().getSubtitle().toString());
            power(a, "Wake-on-LAN");
            java.net.DatagramPacket p = new java.net.DatagramPacket(new byte[200], 200);
            wol.receive(p);
            // A magic packet is six 0xff bytes followed by the MAC address sixteen times, 6 + 16 ×
            // 6 = 102 bytes; the 200-byte buffer would show a longer packet.
            assertEquals(102, p.getLength());
            byte[] mac = {0x00, 0x09, 0x34, 0x12, 0x34, 0x56};
            // Below index 6 each byte must be 0xff, and after that it must be mac[i % 6]; for
            // example byte 6 is mac[0] and byte 101 is mac[5].
            for (int i = 0; i < 102; i++) assertEquals(i < 6 ? (byte) 0xff : mac[i % 6], p.getData()[i]);
        }
    }

    /** Picks an entry of the latest list dialog; returns the number of entries. */
    private static int pick(int position) {
        // Idling first makes sure a dialog posted by the caller is shown, and the latest dialog
        // must be a support AlertDialog with a list. performItemClick gets a view the adapter
        // builds for the position, and the method returns the list's entry count, for example 2 in
        // the profile dialog.
        ShadowLooper.idleMainLooper();
        android.widget.ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
        return list.getCount();
    }

    @Test
    public void goOfflineAndBackFromTheProfileDialog() throws Exception {
        MainActivity a = start();
        // The test waits until start-up has hidden the profiles layout in the drawer. The profile
        // dialog then has two entries, and entry 1 switches to offline, which sets dirty and the
        // "Offline (Default)" subtitle.
        await(() -> a.navigationView.findViewById(R.id.layout_profiles).getVisibility() == View.GONE);
        a.showChangeProfileDialog();
        assertEquals(2, pick(1));
        assertTrue(Preferences.getInstance(a).dirty);
        assertEquals("Offline (Default)", a.getSupportActionBar().getSubtitle().toString());
        a.showChangeProfileDialog();
        // Entry 0 goes back to the configured profile, which clears dirty and removes the
        // subtitle; this happens later, hence the await.
        pick(0);
        await(() -> !Preferences.getInstance(a).dirty && a.getSupportActionBar().getSubtitle() == null);
    }

    @Test
    public void volumeKeysSendRemoteKeys() throws Exception {
        // With use_volumekeys set to "1", onKeyDown consumes a volume key and returns true. The
        // keys reach the receiver in the order pressed, so up must arrive as "115" and down as
        // "114".
        prefs().edit().putString("use_volumekeys", "1").commit();
        MainActivity a = start();
        assertTrue(a.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP)));
        a.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_DOWN, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_DOWN));
        await(() -> receiver.state.remoteKeys.size() == 2);
        assertEquals(java.util.Arrays.asList("115", "114"), receiver.state.remoteKeys);
    }

    @Test
    public void settingsFromDrawerAndMenu() throws Exception {
        MainActivity a = start();
        // Each getNextStartedActivity call consumes one recorded intent, so the second assertion
        // sees the one started from the menu and not the drawer's.
        drawer(a, R.id.drawer_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        choose(a, R.id.options_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactSupportOpensMailChooserWithTheText() throws Exception {
        MainActivity a = start();
        drawer(a, R.id.drawer_feedback);
        // The support dialog is recognised by its text field, because another dialog may be the
        // latest one when the drawer item is handled.
        await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog && ShadowDialog.getLatestDialog().findViewById(R.id.editTextSupportText) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(R.id.editTextSupportText)).setText("Timers vanish");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // The chooser wraps the mail intent in EXTRA_INTENT, and the typed text must lead
        // EXTRA_TEXT, with more allowed after it.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Timers vanish"));
    }

    @Test
    public void lastCrashIsOfferedForReport() throws Exception {
        // Once a crash text is stored, start offers a report. The offer is found among all shown
        // dialogs by its message equal to app_crash_msg, because other start-up dialogs may come
        // after it.
        prefs().edit().putString("LAST_CRASH", "java.lang.NullPointerException at X").commit();
        MainActivity a = start();
        Dialog offer = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof android.support.v7.app.AlertDialog && d.isShowing() && d.findViewById(android.R.id.message) != null
                && a.getString(R.string.app_crash_msg).equals(((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString())) offer = d;
        press(offer, DialogInterface.BUTTON_POSITIVE);
        // peekNextStartedActivity waits for the intent without consuming it, so the next line
        // still gets it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("java.lang.NullPointerException at X"));
        // Sending the report sets LAST_CRASH back to the empty string.
        assertEquals("", prefs().getString("LAST_CRASH", ""));
    }

    @Test
    public void helpOpensTheHelpPage() throws Exception {
        MainActivity a = start();
        drawer(a, R.id.drawer_help);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // The help link resource is opened through ACTION_VIEW, so it is handed to another app and
        // not shown inside this one.
        assertEquals(a.getString(R.string.help_link), help.getDataString());
    }

    @Test
    public void aboutShowsVersionBuyRowsAndLicences() throws Exception {
        MainActivity a = start();
        choose(a, R.id.menu_about);
        Dialog about = shown(a, "fragment_about_dialog");
        assertTrue(about.isShowing());
        // The buy row is visible in the free edition, and the active profile row shows the profile
        // name "Default".
        assertEquals(View.VISIBLE, about.findViewById(R.id.tableRowBuy1).getVisibility());
        assertEquals("Default", ((android.widget.TextView) about.findViewById(R.id.textViewActiveProfile)).getText().toString());
        // The neutral button shows a further dialog, which must differ from the about dialog and
        // be showing.
        press(about, DialogInterface.BUTTON_NEUTRAL);
        assertNotSame(about, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void buyOpensTheStorePageAndTheFreeLimitsStay() throws Exception {
        MainActivity a = start();
        assertTrue(a.getMenu().findItem(R.id.menu_buy).isVisible());
        choose(a, R.id.menu_buy);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(a.getString(R.string.premium_link), store.getDataString());
        // Opening the store page changes nothing else: one tuner and restricted mode remain, and
        // the buy item stays visible after the menu is rebuilt.
        assertTrue(EpgManager.getInstance(a).hasOneTuner());
        assertTrue(EpgManager.getInstance(a).isRestricted());
        // invalidateOptionsMenu rebuilds the menu on a later pass of the looper, so the idle is
        // needed before the visibility check.
        a.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertTrue(a.getMenu().findItem(R.id.menu_buy).isVisible());
    }

    @Test
    public void viewSettingsAreStoredForThePage() throws Exception {
        MainActivity a = start();
        choose(a, R.id.menu_view_settings);
        Dialog d = shown(a, "fragment_view_dialog");
        android.widget.CheckBox progress = (android.widget.CheckBox) d.findViewById(R.id.checkBoxShowProgressbar);
        // The checkbox is flipped from whatever it shows, so the test works with either stored
        // value; the preference default is the opposite, so a missing write fails.
        boolean wanted = !progress.isChecked();
        progress.setChecked(wanted);
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(wanted, prefs().getBoolean("check_show_progress", !wanted));
    }

    @Test
    public void selectAllSelectsEveryTimer() throws Exception {
        // now is in epoch seconds. Timer i runs on service i of the first bouquet for 30 minutes,
        // so i = 1 gives begin now+3600 and end now+5400.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 1; i <= 2; i++) {
            standin.receiver.ReceiverState.Timer t = new standin.receiver.ReceiverState.Timer();
            t.values.put("sRef", receiver.state.bouquets.get(0).services.get(i).ref);
            t.values.put("name", "Show " + i);
            t.values.put("begin", String.valueOf(now + 3600 * i));
            t.values.put("end", String.valueOf(now + 3600 * i + 1800));
            receiver.state.timers.add(t);
        }
        MainActivity a = start();
        drawer(a, R.id.drawer_timer);
        // The wait for both rows in the timer table ensures the page is loaded before select-all,
        // after which the current page's getEvents() must hold both timers.
        await(() -> count("timer") == 2);
        choose(a, R.id.menu_select_all);
        assertEquals(2, a.getCurrentPage().getEvents().size());
    }

    @Test
    public void upgradeMigratesStartTabAndShowsChangelog() throws Exception {
        // These preferences are set as an earlier install would leave them. The start then
        // rewrites starttab "11" to "13", sets v81 and autoBackup, and writes the default
        // directories under profile 0's plain keys.
        prefs().edit().putBoolean("v440", true).putString("starttab", "11").commit();
        configureProfile();
        // v81 false is written after configureProfile, so this value is the one in place at start.
        prefs().edit().putBoolean("v81", false).commit();
        MainActivity a = pastInstallPrompt(Robolectric.buildActivity(MainActivity.class).setup().get());
        ShadowLooper.idleMainLooper();
        assertEquals("13", prefs().getString("starttab", ""));
        assertTrue(prefs().getBoolean("v81", false));
        assertTrue(prefs().getBoolean("autoBackup", false));
        // the default directories reach profile 0 under its plain keys
        assertEquals("/usr/share/enigma2/picon", prefs().getString("edittext_picon_dir", ""));
        boolean changelog = false, picons = false;
        // The changelog dialog is matched by a title that starts with the app name and a space,
        // and the picon prompt by its exact title; both must still be showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            android.widget.TextView title = (android.widget.TextView) d.findViewById(R.id.alertTitle);
            changelog |= d.isShowing() && title != null && title.getText().toString().startsWith(a.getString(R.string.app_name) + " ");
            picons |= d.isShowing() && title != null && a.getString(R.string.picon_update_title).equals(title.getText().toString());
        }
        assertTrue(changelog && picons);
    }

    @Test
    public void debugToolsShowTheLogAndToggleFileLogging() throws Exception {
        MainActivity a = start();
        assertFalse(a.getMenu().findItem(R.id.menu_debug).isVisible());
        choose(a, R.id.menu_about);
        // Five clicks on the about dialog's version text make the debug item visible, and each
        // click looks the dialog up again by its tag.
        for (int i = 0; i < 5; i++) shown(a, "fragment_about_dialog").findViewById(R.id.textViewVersion).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.getMenu().findItem(R.id.menu_debug).isVisible());
        a.drawerLayout.openDrawer(android.support.v4.view.GravityCompat.START, false);
        // The test waits for EpgManager.logBuffer to get entries after the drawer opens, so the
        // debug dialog has lines to show.
        await(() -> !EpgManager.logBuffer.isEmpty());
        a.drawerLayout.closeDrawer(android.support.v4.view.GravityCompat.START, false);
        choose(a, R.id.menu_debug);
        Dialog d = shown(a, "fragment_debug_dialog");
        assertTrue(((android.widget.TextView) d.findViewById(R.id.textViewLogEntries)).getText().length() > 0);
        android.widget.CheckBox toFile = (android.widget.CheckBox) d.findViewById(R.id.checkBoxLogToFile);
        // Six clicks switch the checkbox on and off three times. After each click logToFileNew
        // must already match it, and the default is the opposite, so a missing write fails;
        // debug_ext must be true at the end.
        for (int i = 0; i < 6; i++) {
            toFile.performClick();
            assertEquals(toFile.isChecked(), prefs().getBoolean("logToFileNew", !toFile.isChecked()));
        }
        assertTrue(prefs().getBoolean("debug_ext", false));
    }
}
