/*
 * Exercises the EPG screens of MainActivity under Robolectric against the receiver state from
 * ReceiverTestBase: the action mode of event rows, the now-and-next overview, the single-channel
 * list, and the timeline and magazine grids. start runs a background data update and waits until
 * it has stopped and stored events; it then launches the app and waits for a shown RecyclerView
 * with rows. Helpers walk the decor view to find the visible list and to collect shown texts. They
 * select rows and pick action items by calling the adapter's callback, and they drive dialogs and
 * popups through Robolectric shadows. Most checks compare what the screen or an outgoing intent
 * shows with the receiver state, and the field a is shared by all helpers once start has run.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.backup.DreamFragment;
import app.database.EpgDatabase;
import app.enigma.web.EpgManager;
import app.autotimer.AutoTimerEditFragment;
import app.epg.single.EpgSingleFragment;
import app.searchrequest.SearchFragment;
import app.ui.detail.EventDetailFragment;
import app.epg.list.BaseEventAdapter;
import app.epg.pager.EpgNowFragment;
import app.adapter.PowerStateSpinnerAdapter;
import app.listeners.Preferences;
import app.model2.EpgEvent;
import app.epg.magazine.listeners.EventsByHour;
import app.epg.timeline.EpgEventHolder;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dreamepg.free.R;
import standin.receiver.ReceiverState;
import standin.receiver.StandInTv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs B (event actions), C (overview), D (single-channel EPG) and E (timeline, magazine). */
public class EpgScreensTest extends ReceiverTestBase {

    /**
     * Set by start; every helper reads it, so each test calls start before using them.
     */
    private MainActivity a;

    private MainActivity start() throws Exception {
        configureProfile();
        Intent update = new Intent(app, BackgroundService.class);
        update.putExtra("AUTO_UPDATE", "true");
        Robolectric.buildService(BackgroundService.class, update).create().startCommand(0, 1);
        // Waits for the update flag to drop and for at least one stored event, so a check made
        // before the update began cannot pass on an empty table.
        await(() -> !BackgroundService.isUpdating && count("events") > 0);
        a = pastInstallPrompt(Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get());
        // The first screen counts as ready once a RecyclerView with rows is visible anywhere in
        // the window.
        await(() -> list(a.getWindow().getDecorView()) != null);
        return a;
    }

    private int count(String table) {
        // The table name goes straight into the SQL text, so only fixed names are passed.
        android.database.Cursor c = EpgManager.getInstance(app).database.db.rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private static RecyclerView list(View v) {
        // Depth-first and skipping hidden subtrees; returns the first RecyclerView that has
        // children and a non-empty visible rectangle, so empty lists and lists laid out off screen
        // are passed over.
        if (!v.isShown()) return null;
        if (v instanceof RecyclerView && ((RecyclerView) v).getChildCount() > 0 && v.getGlobalVisibleRect(new android.graphics.Rect())) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = list(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    private static void texts(View v, List<String> out) {
        // Collects the non-empty texts of shown TextViews in depth-first order, so a row's texts
        // stay together in tree order; hidden subtrees are left out.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    private List<String> shown() {
        List<String> out = new ArrayList<>();
        texts(a.getWindow().getDecorView(), out);
        return out;
    }

    /** Long-presses the overview rows (the first starts the action mode, the others join it); returns the selected events. */
    private List<EpgEvent> select(int... rows) {
        RecyclerView rv = list(a.getWindow().getDecorView());
        // An action mode left over from an earlier selection is finished first, so the long click
        // starts a fresh mode holding only these rows.
        if (((BaseEventAdapter<?>) rv.getAdapter()).actionMode != null) ((BaseEventAdapter<?>) rv.getAdapter()).actionMode.finish();
        rv.getChildAt(rows[0]).performLongClick();
        // Plain clicks while the mode is active add the other rows to it.
        for (int i = 1; i < rows.length; i++) rv.getChildAt(rows[i]).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The selection is copied into a new list before it is returned.
        return new ArrayList<>(BaseEventAdapter.getEvents((BaseEventAdapter) rv.getAdapter()));
    }

    /** Chooses an item of the action mode's menu, as a tap on it does. */
    private void choose(int id) throws Exception {
        BaseEventAdapter<?> ad = (BaseEventAdapter<?>) list(a.getWindow().getDecorView()).getAdapter();
        MenuItem item = ad.actionMode.getMenu().findItem(id);
        // Stops the test at a missing menu item instead of passing null to the callback.
        assertNotNull(item);
        ad.actionCallback.onActionItemClicked(ad.actionMode, item);
        idle();
    }

    private void idle() throws Exception {
        // Five rounds of idling the main looper with a 20 ms sleep each give background threads
        // about 100 ms to post their results back, and then run those results; a single idle would
        // miss results that arrive later.
        for (int i = 0; i < 5; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private android.app.Fragment content() {
        // Reads the framework FragmentManager, so only a fragment placed in fragmentContainer
        // through it is found.
        return a.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private void clickDialog(int which) {
        // Does not idle first, so callers idle beforehand when the dialog is posted; both
        // AlertDialog classes are handled, because their getButton methods are separate.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof android.support.v7.app.AlertDialog) ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        else ((android.app.AlertDialog) d).getButton(which).performClick();
    }

    @Test
    public void eventDetails() throws Exception {
        start();
        EpgEvent e = select(0).get(0);
        choose(R.id.menu_details);
        await(() -> content() instanceof EventDetailFragment);
        assertTrue(shown().contains(e.getDisplayName()));
        // The extended text is searched in all shown texts joined together, and must name both the
        // title and the event URL.
        assertTrue(shown().toString().contains("Extended description of " + e.getDisplayName() + " on " + e.getEventUrl()));
    }

    @Test
    public void recordEventsAsTimers() throws Exception {
        start();
        EpgEvent one = select(1).get(0);
        choose(R.id.menu_record);
        // A single selected event opens the timer editor, whose save item then sends one timer.
        await(() -> content() instanceof app.listeners2.TimerEditFragment);
        a.onOptionsItemSelected(a.getMenu().findItem(R.id.menu_timer_save));
        await(() -> receiver.state.timers.size() == 1);
        // The timer's service reference and name must equal those of the event.
        assertEquals(one.getServiceRef() + " " + one.getDisplayName(), receiver.state.timers.get(0).get("sRef") + " " + receiver.state.timers.get(0).get("name"));
        // Clearing the receiver's timers lets the next wait count only the two new ones.
        receiver.state.timers.clear();
        // Waits for at least two rows again, because the list can be rebuilt after returning from
        // the timer editor.
        await(() -> list(a.getWindow().getDecorView()) != null && list(a.getWindow().getDecorView()).getChildCount() > 1);
        List<EpgEvent> two = select(0, 1);
        assertEquals(2, two.size());
        choose(R.id.menu_record);
        // With two events the record item asks for confirmation, and its positive button creates
        // one timer per event.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> receiver.state.timers.size() == 2);
        // Sets compare the timers regardless of the order in which the receiver stores them.
        java.util.Set<String> want = new java.util.HashSet<>(), got = new java.util.HashSet<>();
        for (EpgEvent e : two) want.add(e.getServiceRef() + " " + e.getDisplayName());
        for (ReceiverState.Timer t : receiver.state.timers) { got.add(t.get("sRef") + " " + t.get("name")); assertTrue(t.begin() <= two.get(0).getStartSeconds() && t.end() >= two.get(0).getEndMillis() / 1000); }
        assertEquals(want, got);
    }

    @Test
    public void autotimerFromEventStopsAtNag() throws Exception {
        start();
        EpgEvent e = select(0).get(0);
        choose(R.id.menu_new_autotimer);
        await(() -> content() instanceof AutoTimerEditFragment);
        // The editor takes the event's title as the autotimer name.
        assertEquals(e.getDisplayName(), ((AutoTimerEditFragment) content()).collectSettings().getName());
        a.onOptionsItemSelected(a.getMenu().findItem(R.id.menu_autotimer_save));
        idle();
        // Saving shows a confirmation first; after its positive button the free edition shows the
        // premium message.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        idle();
        Dialog nag = ShadowDialog.getLatestDialog();
        assertTrue(nag.isShowing());
        assertEquals(a.getString(R.string.premium_available_msg_autotimer), ((TextView) nag.findViewById(android.R.id.message)).getText().toString());
        // No autotimer reached the receiver.
        assertTrue(receiver.state.autoTimers.isEmpty());
    }

    @Test
    public void searchRequestFromEvent() throws Exception {
        start();
        EpgEvent e = select(0).get(0);
        choose(R.id.menu_new_searchrequest);
        // The new screen is matched by a class name containing searchrequest, and the event title
        // must be shown.
        await(() -> shown().contains(e.getDisplayName()) && content() != null && content().getClass().getName().contains("searchrequest"));
    }

    @Test
    public void zapToEventChannel() throws Exception {
        start();
        EpgEvent e = select(1).get(0);
        // This precondition makes the zap change currentRef, so the wait cannot pass on the
        // channel the receiver was already on.
        assertNotEquals(receiver.state.currentRef, e.getServiceRef());
        choose(R.id.menu_stream);
        await(() -> e.getServiceRef().equals(receiver.state.currentRef));
    }

    @Test
    public void zapItemZaps() throws Exception {
        start();
        EpgEvent e = select(1).get(0);
        assertNotEquals(receiver.state.currentRef, e.getServiceRef());
        choose(R.id.menu_zap);
        await(() -> e.getServiceRef().equals(receiver.state.currentRef));
    }

    @Test
    public void singleChannelEpgOfEvent() throws Exception {
        start();
        EpgEvent e = select(1).get(0);
        choose(R.id.menu_list);
        await(() -> content() instanceof EpgSingleFragment);
        // The single-channel screen must show the service of the chosen event.
        assertEquals(e.getServiceRef(), ((DreamFragment) content()).getService().getServiceRef());
    }

    @Test
    public void searchSameTitle() throws Exception {
        start();
        EpgEvent e = select(0).get(0);
        choose(R.id.menu_searchevent);
        await(() -> content() instanceof SearchFragment);
        assertEquals(e.getDisplayName(), ((SearchFragment) content()).getSearchText());
    }

    /** The q parameter of the next started VIEW intent, which must open the given page. */
    private String query(String page) {
        // Takes the next started activity from the shadow application; the page check rebuilds
        // scheme, host and path without the query, so q can be returned on its own.
        android.net.Uri uri = shadowOf(app).getNextStartedActivity().getData();
        assertEquals(page, uri.getScheme() + "://" + uri.getHost() + uri.getPath());
        return uri.getQueryParameter("q");
    }

    @Test
    public void webAppsShareAndCalendarIntents() throws Exception {
        start();
        EpgEvent e = select(0).get(0);
        String title = e.getDisplayName();
        choose(R.id.menu_searchgoogle);
        // The search query is the plain title.
        assertEquals(title, query("https://www.google.de/search"));
        // select(0) starts a new action mode on the first row before each following item is
        // chosen.
        select(0);
        Preferences.getInstance(app).getPrefs().edit().putString("imdb_app", "1").commit();
        choose(R.id.menu_imdb);
        assertEquals(title, query("http://www.imdb.com/find"));
        select(0);
        Preferences.getInstance(app).getPrefs().edit().putString("youtube_app", "1").commit();
        choose(R.id.menu_trailer);
        // The trailer search appends " Trailer" to the title.
        assertEquals(title + " Trailer", query("http://www.youtube.com/results"));
        select(0);
        choose(R.id.menu_moviemate);
        // Without MovieMate installed the item shows a message dialog, which is dismissed before
        // the next selection.
        assertEquals(a.getString(R.string.app_not_installed_moviemate), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        select(0);
        choose(R.id.menu_share);
        // Share starts a chooser, and the SEND intent is carried as its EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must start with the title, a newline and the event URL.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(e.getDisplayName() + "\n" + e.getEventUrl()));
        select(0);
        choose(R.id.menu_calendar);
        Intent cal = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, cal.getAction());
        // The begin time is the event start in milliseconds; the default of 0 for a missing extra
        // fails the check.
        assertEquals(e.getStartTime().getTime(), cal.getLongExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    /** The shown picon (image, or text button when there is none) of an overview row. */
    private View picon(int row) {
        View r = list(a.getWindow().getDecorView()).getChildAt(row);
        View img = r.findViewById(R.id.imageButtonLogo);
        // Falls back to the text button when the image button is absent or hidden.
        return img != null && img.isShown() ? img : r.findViewById(R.id.buttonLogo);
    }

    @Test
    public void streamLiveChannelFromPicon() throws Exception {
        Preferences.peekInstance();
        // The short-click preference is written before start, so it is in place from the first
        // screen on.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("picon_short_click", "3").commit();
        start();
        String ref = select(1).get(0).getServiceRef();
        picon(1).performClick();
        Intent[] player = new Intent[1];
        // Either the player intent starts at once or a dialog shows first; the result goes into a
        // one-element array because a lambda can only capture effectively final locals.
        await(() -> (player[0] = shadowOf(app).getNextStartedActivity()) != null || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        if (player[0] == null) {
            // The dialog's positive button then leads to the player intent.
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            await(() -> (player[0] = shadowOf(app).getNextStartedActivity()) != null);
        }
        // The intent may come wrapped in a chooser; in that case the wrapped VIEW intent is
        // checked.
        Intent play = Intent.ACTION_CHOOSER.equals(player[0].getAction()) ? (Intent) player[0].getParcelableExtra(Intent.EXTRA_INTENT) : player[0];
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://127.0.0.1:" + receiver.httpPort + "/" + ref, play.getDataString());
    }

    @Test
    public void sendToCompanionTvApp() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEVICES_INSTALLED", "127.0.0.1").putString("DEVICES_INSTALLED_NAMES", "Living room").commit();
        start();
        // until the receiver's power state is known the app counts as offline and offers no device
        android.widget.Spinner power = a.navigationView.findViewById(R.id.spinner_power);
        // Also waits for Preferences to be no longer dirty, so the power state has settled before
        // the device is looked up.
        await(() -> power.getAdapter() != null && ((PowerStateSpinnerAdapter) power.getAdapter()).powerState == 1 && !Preferences.getInstance(app).dirty);
        // try-with-resources closes the TV endpoint even when an assertion fails.
        try (StandInTv tv = new StandInTv(EpgManager.getInstance(app).getStatusCode(app))) {
            EpgEvent e = select(1).get(0);
            choose(4000);
            await(() -> !tv.playing.isEmpty());
            // The TV must receive a PLAY_SVC action with the event's service reference.
            assertEquals("PLAY_SVC", tv.playing.get("action"));
            assertEquals(e.getServiceRef(), tv.playing.get("svcref"));
        }
    }

    @Test
    public void overviewShowsNowAndNext() throws Exception {
        start();
        List<String> texts = shown();
        // Now in seconds, the unit that eventAt and the event start and duration use.
        long now = System.currentTimeMillis() / 1000;
        ReceiverState.Service s = receiver.state.bouquets.get(0).services.get(0);
        // next is the event that starts where the current one ends: with a start of 1000 and a
        // duration of 1800, eventAt is asked for 2800.
        ReceiverState.Event cur = receiver.state.eventAt(s, now), next = receiver.state.eventAt(s, cur.start + cur.duration);
        int i = texts.indexOf(cur.title);
        // The service name must be the text right after the current title; the failure message
        // lists all shown texts.
        assertTrue(texts.toString(), i >= 0 && texts.get(i + 1).contains(s.name));
        // The next event is shown with the after2 string and a space as its prefix.
        assertTrue(texts.toString(), texts.contains(a.getString(R.string.after2) + " " + next.title));
    }

    /** The free edition keeps to its first 10 services, in the screens and in the data update. */
    @Test
    public void freeEditionKeepsTenServices() throws Exception {
        List<ReceiverState.Service> fav = receiver.state.bouquets.get(0).services;
        // Seven extra services are added to the first bouquet before start.
        for (int i = 0; i < 7; i++) fav.add(receiver.state.newService("1:0:19:" + (3000 + i) + ":3FB:1:C00000:0:0:0:", "Extra " + i));
        start();
        assertEquals(10, EpgManager.getInstance(app).getBouquets().get(0).services.size());
        // Counting distinct services among the stored events shows that the limit holds in the
        // data update too, not only in the bouquet list.
        android.database.Cursor c = EpgManager.getInstance(app).database.db.rawQuery("select count(distinct serviceref) from events", null);
        c.moveToFirst();
        assertEquals(10, c.getInt(0));
        c.close();
    }

    @Test
    public void overviewPiconTapAndLongTap() throws Exception {
        start();
        String ref = select(1).get(0).getServiceRef();
        // A long press on the picon zaps, and a short tap opens the service's single-channel EPG.
        picon(1).performLongClick();
        await(() -> ref.equals(receiver.state.currentRef));
        picon(1).performClick();
        await(() -> content() instanceof EpgSingleFragment);
        assertEquals(ref, ((DreamFragment) content()).getService().getServiceRef());
    }

    /** Taps (or long-presses) a custom view at x, y with real touch events. */
    private static void touch(View v, float x, float y, boolean longPress) {
        // Both events share the down time t; for a long press the looper idles 800 ms between down
        // and up, which is longer than the default long-press timeout, and the 400 ms after up let
        // the tap handling run.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first; the first shown view of the type wins, and a view inside a hidden parent is
        // never shown, so it is not returned.
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T r = find(((ViewGroup) v).getChildAt(i), type);
            if (r != null) return r;
        }
        return null;
    }

    /** The stand-in's event of a service at a time, as title. */
    private String titleAt(ReceiverState.Service s, long time) {
        // eventAt takes the time in seconds.
        return receiver.state.eventAt(s, time).title;
    }

    @Test
    public void overviewServiceAndTimeChoice() throws Exception {
        start();
        a.findViewById(R.id.textview_time).performClick();
        idle();
        RecyclerView times = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.ListViewTime);
        android.support.v4.view.ViewPager pager = ((EpgNowFragment) content()).viewPager;
        int before = pager.getCurrentItem();
        await(() -> times.getChildCount() > 1);
        // Picks slot 1 when the pager is on page 0 and slot 0 otherwise, so that the pager must
        // move.
        times.getChildAt(before == 0 ? 1 : 0).performClick();
        idle();
        assertNotEquals(before, pager.getCurrentItem());
        a.findViewById(R.id.textview_bouquet).performClick();
        idle();
        RecyclerView bouquets = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.ListViewBouquets);
        await(() -> bouquets.getChildCount() > 0);
        List<String> listed = new ArrayList<>();
        texts(bouquets, listed);
        assertTrue(listed.toString(), listed.contains(receiver.state.bouquets.get(0).name));
        // The first bouquet row of the dialog becomes the bouquet shown in the header.
        bouquets.getChildAt(0).performClick();
        idle();
        assertEquals(receiver.state.bouquets.get(0).name, ((TextView) a.findViewById(R.id.textview_bouquet)).getText().toString());
        a.findViewById(R.id.textview_services).performClick();
        idle();
        RecyclerView services = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.ListViewServices);
        ReceiverState.Service second = receiver.state.bouquets.get(0).services.get(1);
        await(() -> services.getChildCount() > 1);
        // Row 1 of the service dialog is the second service, and clicking it opens its
        // single-channel EPG.
        services.getChildAt(1).performClick();
        await(() -> content() instanceof EpgSingleFragment);
        assertEquals(second.ref, ((DreamFragment) content()).getService().getServiceRef());
    }

    @Test
    public void singleChannelEpgBrowse() throws Exception {
        start();
        // Drawer item 1 leads to the single-channel EPG, as the wait below checks.
        a.selectDrawerItem(1, false, false);
        ReceiverState.Service first = receiver.state.bouquets.get(0).services.get(0);
        long now = System.currentTimeMillis() / 1000;
        // Waits until the first service's current event is among the shown texts.
        await(() -> content() instanceof EpgSingleFragment && list(a.getWindow().getDecorView()) != null && shown().contains(titleAt(first, now)));
        assertTrue(shown().contains(first.name));
    }

    private void viewMode(int item) {
        a.onOptionsItemSelected(a.getMenu().findItem(R.id.menu_sort));
        // Opens the sort popup through the options item, then calls the popup's click listener
        // with the item at that position, as a tap does.
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
    }

    /** The view modes list the channel's events: compact ones, and by genre each genre under one header. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h2400dp")
    public void singleChannelEpgSortAndCardView() throws Exception {
        // The tall w480dp-h2400dp screen lays out enough rows for several genre headers to be
        // shown at once.
        start();
        a.selectDrawerItem(1, false, false);
        await(() -> content() instanceof EpgSingleFragment && list(a.getWindow().getDecorView()) != null);
        viewMode(1);
        // Position 1 of the popup sets view mode 1.
        assertEquals(1, ((DreamFragment) content()).getViewMode());
        String current = titleAt(receiver.state.bouquets.get(0).services.get(0), System.currentTimeMillis() / 1000);
        // In view mode 4 the current event of the first service must still be listed.
        viewMode(4);
        await(() -> list(a.getWindow().getDecorView()) != null && shown().contains(current));
        viewMode(5);
        List<String> headers = new ArrayList<>();
        // Each poll rebuilds the headers from the shown day labels of the rows, and ends once more
        // than one is shown.
        await(() -> {
            headers.clear();
            RecyclerView rv = list(a.getWindow().getDecorView());
            for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
                TextView day = rv.getChildAt(i).findViewById(R.id.textviewDay);
                if (day != null && day.isShown()) headers.add(day.getText().toString());
            }
            return headers.size() > 1;
        });
        // The first header must be the name that EpgManager gives for that genre.
        assertEquals(EpgManager.getInstance(a).getGenreName(a, 0x10, true), headers.get(0));
        // No genre header repeats, because the list and its set have the same size.
        assertEquals(headers.toString(), headers.size(), new java.util.HashSet<>(headers).size());
        // The popup item at the index equal to the number of sort values switches on the card
        // view, which is stored as a profile boolean.
        viewMode(a.getResources().getStringArray(R.array.singleepg_values_sort).length);
        assertTrue(Preferences.getInstance(app).getProfileBoolean("use_cardview", false));
        await(() -> list(a.getWindow().getDecorView()) != null);
    }

    @Test
    public void singleChannelEpgRefresh() throws Exception {
        start();
        a.selectDrawerItem(1, false, false);
        await(() -> content() instanceof EpgSingleFragment && list(a.getWindow().getDecorView()) != null);
        // The rename happens only on the receiver, so the new name can appear only after the load
        // item fetches again.
        receiver.state.bouquets.get(0).services.get(0).name = "Erste Renamed";
        a.onOptionsItemSelected(a.getMenu().findItem(R.id.menu_load));
        await(() -> shown().toString().contains("on Erste Renamed"));
    }

    @Test
    public void timelineGrid() throws Exception {
        start();
        a.selectDrawerItem(2, false, false);
        // await2 polls until the timeline view exists and then returns it.
        DreamTimelineView tl = await2(() -> find(a.getWindow().getDecorView(), DreamTimelineView.class));
        // channels is a static list on the view; the second channel row must hold events before it
        // is read.
        await(() -> DreamTimelineView.channels.size() >= 2 && !DreamTimelineView.channels.get(1).events.isEmpty());
        EpgEventHolder row = DreamTimelineView.channels.get(1);
        ReceiverState.Service second = receiver.state.bouquets.get(0).services.get(1);
        EpgEvent shownEvent = row.events.get(0);
        assertEquals(titleAt(second, shownEvent.getStartSeconds()), shownEvent.getDisplayName());
        // Vertical middle of the second channel row: header height plus the scroll offset plus 1.5
        // row heights, e.g. a header of 40, an offset of 0 and rows of 60 give 130.
        float y = DreamTimelineView.headerHeight + tl.getShiftY() + DreamTimelineView.channelHeight * 1.5f;
        a.findViewById(R.id.fab_cal_prime).performClick();
        // The prime-time button moves the view to 20:15, checked as minutes since midnight: 20 *
        // 60 + 15 = 1215.
        assertEquals(20 * 60 + 15, tl.getCurrentDate().get(java.util.Calendar.HOUR_OF_DAY) * 60 + tl.getCurrentDate().get(java.util.Calendar.MINUTE));
        a.findViewById(R.id.fab_cal_now).performClick();
        idle();
        // The now button must bring the view within an hour of the current time.
        assertTrue(Math.abs(tl.viewDate.getTimeInMillis() - System.currentTimeMillis()) < 3600000);
        // the view reloads a time outside its loaded hours when it draws its next frame (after midnight the prime-time load ends before now)
        // a tap a minute after now, within an event that is not over (the update keeps no ended ones)
        long tapped = System.currentTimeMillis() + 60000;
        // Minutes from the view's start to the tapped time; e.g. 90000 ms later gives 1.5, which
        // times pixelsPerMinute plus the channel column width gives the tap's x.
        float minutes = (tapped - tl.viewDate.getTimeInMillis()) / 60000f;
        tl.draw(new android.graphics.Canvas());
        await(() -> DreamTimelineView.channels.size() >= 2 && DreamTimelineView.channels.get(1).events.stream().anyMatch(e -> e.startTime.getTime() <= tapped && e.endTime.getTime() > tapped));
        // A long press at x 10, inside the channel column, zaps to the second service.
        touch(tl, 10, y, true);
        await(() -> second.ref.equals(receiver.state.currentRef));
        touch(tl, DreamTimelineView.channelColumnWidth + minutes * DreamTimelineView.pixelsPerMinute, y, false);
        String title = titleAt(second, tapped / 1000);
        // The detail screen must show the title and the service name with the duration in minutes,
        // e.g. a 2700 second event gives "name, 45 min".
        await(() -> content() instanceof EventDetailFragment && shown().contains(title) && shown().contains(second.name + ", " + (receiver.state.eventAt(second, tapped / 1000).duration / 60) + " min"));
    }

    @Test
    public void magazineGrid() throws Exception {
        start();
        a.selectDrawerItem(3, false, false);
        // await2 polls until the magazine view exists and then returns it.
        DreamMagazineView mv = await2(() -> find(a.getWindow().getDecorView(), DreamMagazineView.class));
        await(() -> DreamMagazineView.channels.size() >= 2 && !DreamMagazineView.channels.get(1).events.isEmpty());
        EventsByHour col = DreamMagazineView.channels.get(1);
        ReceiverState.Service second = receiver.state.bouquets.get(0).services.get(1);
        EpgEvent shownEvent = col.events.get(0);
        assertEquals(titleAt(second, shownEvent.getStartSeconds()), shownEvent.getDisplayName());
        // Middle of the second column: left edge plus horizontal shift plus 1.5 column widths.
        float x = DreamMagazineView.channelLeft + DreamMagazineView.shiftX + DreamMagazineView.columnWidth * 1.5f;
        // A long press on the column header at half its height zaps to that column's service.
        touch(mv, x, DreamMagazineView.channelTop + DreamMagazineView.headerHeight / 2f, true);
        await(() -> second.ref.equals(receiver.state.currentRef));
        // each cell of the column shows its event's start time and title, and a tap on the cell opens that event
        CellCanvas canvas = new CellCanvas();
        // Drawing into a CellCanvas records each cell's offset and text without reading pixels.
        mv.draw(canvas);
        float[] cell = null;
        String title = null;
        for (int i = 0; i < canvas.cells.size() && cell == null; i++) {
            float[] at = canvas.cells.get(i);
            String text = canvas.texts.get(i).toString().replaceAll("\\s+", " ").trim();
            // A cell counts when it lies below the header and its x falls between x - columnWidth
            // and x; its text, with whitespace collapsed, must be the event's start time in the
            // database time format, a space and the title.
            if (at[1] > DreamMagazineView.channelTop + DreamMagazineView.headerHeight && at[0] > x - DreamMagazineView.columnWidth && at[0] < x)
                for (EpgEvent e : new ArrayList<>(col.events)) {
                    String eventTitle = titleAt(second, e.getStartSeconds());
                    if (text.equals(EpgDatabase.getTimeFormat().format(e.startTime) + " " + eventTitle)) {
                        cell = at;
                        title = eventTitle;
                    }
                }
        }
        assertNotNull(canvas.texts.toString(), cell);
        // The tap lands 10 pixels right of and 3 pixels below the cell's offset.
        touch(mv, cell[0] + 10, cell[1] + 3, false);
        String opened = title;
        await(() -> content() instanceof EventDetailFragment && shown().contains(opened));
    }

    /** Collects the text drawn after each translate, which is where the magazine puts a cell. */
    private static class CellCanvas extends android.graphics.Canvas {
        /**
         * Each translate adds an offset and a fresh text buffer at the same index, so cells.get(i)
         * and texts.get(i) belong together.
         */
        final List<float[]> cells = new ArrayList<>();
        final List<StringBuilder> texts = new ArrayList<>();
        /**
         * Text drawn before the first translate goes into this buffer, which is never listed.
         */
        private StringBuilder text = new StringBuilder();

        @Override
        public void translate(float dx, float dy) {
            cells.add(new float[] {dx, dy});
            texts.add(text = new StringBuilder());
        }

        /** The whole canvas is visible, so a StaticLayout draws all of its lines. */
        @Override
        public boolean getClipBounds(android.graphics.Rect bounds) {
            bounds.set(0, 0, 10000, 10000);
            return true;
        }

        @Override
        public void drawText(CharSequence t, int start, int end, float x, float y, android.graphics.Paint paint) {
            // Each drawn run is followed by a space, so the lines of a cell join with spaces; the
            // caller then collapses runs of whitespace.
            text.append(t, start, end).append(' ');
        }
    }

    private <T> T await2(java.util.concurrent.Callable<T> get) throws Exception {
        // Keeps each poll's result in a one-element array because the lambda cannot assign a
        // local, and returns the first non-null value.
        Object[] r = new Object[1];
        await(() -> (r[0] = get.call()) != null);
        @SuppressWarnings("unchecked") T t = (T) r[0];
        return t;
    }
}
