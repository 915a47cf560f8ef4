/*
 * Tests the home-screen widgets through Robolectric's ShadowAppWidgetManager. A widget is created
 * for a provider and layout, its configure activity runs with chosen spinner positions and saves,
 * and then the views the provider set up are clicked. The effect is checked in receiver.state or
 * in the intent of the started activity. setUp configures the profile and makes every update
 * rebuild the widget views, so a reconfigured widget shows its new bindings. Widgets that list
 * channels or events call update() first, so that the database holds bouquets and EPG data.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.widget.prime.PrimeWidgetConfigure;
import de.zenrotec.dreamepg.widget.prime.PrimeWidgetProvider;
import de.zenrotec.dreamepg.widget.remote.RemoteWidgetConfigure;
import de.zenrotec.dreamepg.widget.remote.RemoteWidgetFullProvider;
import de.zenrotec.dreamepg.widget.remote.RemoteWidgetProvider;
import de.zenrotec.dreamepg.widget.stream.StreamButtonsWidgetConfigure;
import de.zenrotec.dreamepg.widget.stream.StreamButtonsWidgetFullProvider;
import de.zenrotec.dreamepg.widget.stream.StreamWidgetConfigure;
import de.zenrotec.dreamepg.widget.stream.StreamWidgetProvider;
import de.zenrotec.dreamepg.widget.zap.ZapWidgetConfigure;
import de.zenrotec.dreamepg.widget.zap.ZapWidgetFullProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The six home-screen widgets: configure, save, the provider's views and their clicks (jobs.md section W). */
public class WidgetsTest extends ReceiverTestBase {

    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        configureProfile();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Every update then inflates fresh views instead of reapplying onto old ones, so
        // getViewFor reflects the newest RemoteViews and their click intents.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /** The first data update, so bouquets and events are in the database. */
    private void update() throws Exception {
        Intent intent = new Intent(app, BackgroundService.class).putExtra("AUTO_UPDATE", "true");
        BackgroundService service = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1).get();
        // Waits until the service has left the foreground, which the test takes as the end of the
        // update.
        await(() -> shadowOf(service).isForegroundStopped());
    }

    /** Places the widget, runs its configure activity with the given spinner choices and saves. */
    private int configure(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Activity> configure, int... spinnerChoices) throws Exception {
        // createWidget returns the new widget's id, which the overload below configures.
        return configure(widgets.createWidget(provider, layout), configure, spinnerChoices);
    }

    /** Runs the configure activity of the placed widget with the given spinner choices and saves. */
    private int configure(int id, Class<? extends Activity> configure, int... spinnerChoices) throws Exception {
        Intent intent = new Intent(app, configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity activity = Robolectric.buildActivity(configure, intent).setup().get();
        // Spinner ids in the order that choices are handed out; ids an activity does not have are
        // skipped.
        int[] spinners = {R.id.spinnerBouquetSelection, R.id.spinnerRemoteselection, R.id.spinnerPiconCount, R.id.spinnerStreamSelection};
        // Choices go in order to the spinners that are present. Example: ZapWidgetConfigure with
        // 0, 0 sets its first two present spinners to 0. Extra choices are ignored, and spinners
        // left over keep their defaults.
        for (int i = 0, n = 0; i < spinners.length && n < spinnerChoices.length; i++) {
            Spinner s = activity.findViewById(spinners[i]);
            if (s != null) {
                // The adapters fill later, so setting a position before then would have no item to
                // select.
                await(() -> s.getAdapter().getCount() > 0);
                s.setSelection(spinnerChoices[n++]);
            }
        }
        activity.findViewById(R.id.buttonSave).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A configure activity has to end with RESULT_OK and finish for the host to keep the
        // widget.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        return id;
    }

    private View click(int widgetId, int viewId) {
        // Looks in the views inflated for this widget id; a missing view id fails the assertion.
        View v = widgets.getViewFor(widgetId).findViewById(viewId);
        assertNotNull(v);
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return v;
    }

    @Test
    public void remoteKeyWidgetSendsItsKey() throws Exception {
        int id = configure(RemoteWidgetProvider.class, R.layout.widget_remote_layout, RemoteWidgetConfigure.class, 1);
        String key = RemoteWidgetConfigure.loadRemoteKey(app, id);
        assertNotNull(key);
        click(id, R.id.remoteWidget);
        // The receiver records every key it gets, and the key sent has to be the one stored for
        // this widget id.
        await(() -> receiver.state.remoteKeys.contains(key));
        // reconfigured to another key, the widget sends the new one
        configure(id, RemoteWidgetConfigure.class, 2);
        String newKey = RemoteWidgetConfigure.loadRemoteKey(app, id);
        // Choices 1 and 2 are different keys, so a changed stored key shows the reconfiguration
        // took effect.
        assertNotEquals(key, newKey);
        click(id, R.id.remoteWidget);
        await(() -> receiver.state.remoteKeys.contains(newKey));
    }

    @Test
    public void fullRemoteWidgetSendsTheKeyPressed() throws Exception {
        // The full remote has no configure activity, so the widget is only created.
        int id = widgets.createWidget(RemoteWidgetFullProvider.class, R.layout.widget_remote_full_layout);
        click(id, R.id.imageButtonRCRed);
        // The receiver records key codes as strings, and the red button's is expected as "398".
        await(() -> receiver.state.remoteKeys.contains("398"));
    }

    @Test
    public void zapWidgetZapsToTheChannelPressed() throws Exception {
        update();
        int id = configure(ZapWidgetFullProvider.class, R.layout.widget_zap_layout_1, ZapWidgetConfigure.class, 0, 0);
        String second = receiver.state.bouquets.get(0).services.get(1).ref;
        // Picon 2 maps to the second service (index 1) of the first bouquet.
        click(id, R.id.imageButtonPicon2);
        await(() -> second.equals(receiver.state.currentRef));
    }

    @Test
    public void streamWidgetOpensTheStreamOfItsService() throws Exception {
        update();
        // No spinner choices: the defaults must already pick a service, which the next assertion
        // checks.
        int id = configure(StreamWidgetProvider.class, R.layout.widget_stream_layout, StreamWidgetConfigure.class);
        String saved = StreamWidgetConfigure.getStreamService(app, id);
        assertNotNull(saved);
        click(id, R.id.streamWidget);
        // A tap starts an activity with the STREAM_SERVICE action and the saved service ref as an
        // extra.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("de.zenrotec.dreamepg.widget.STREAM_SERVICE", started.getAction());
        assertEquals(saved, started.getStringExtra("de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF"));
        // reconfigured to another channel, a tap streams the new one
        configure(id, StreamWidgetConfigure.class, 1);
        String newService = StreamWidgetConfigure.getStreamService(app, id);
        assertNotEquals(saved, newService);
        click(id, R.id.streamWidget);
        assertEquals(newService, shadowOf(app).getNextStartedActivity().getStringExtra("de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF"));
    }

    @Test
    public void streamButtonsWidgetOpensTheStreamOfTheChannelPressed() throws Exception {
        update();
        int id = configure(StreamButtonsWidgetFullProvider.class, R.layout.widget_zap_layout_1, StreamButtonsWidgetConfigure.class, 0, 0);
        // Picon 3 maps to the third service (index 2) of the first bouquet.
        click(id, R.id.imageButtonPicon3);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("de.zenrotec.dreamepg.widget.STREAM_SERVICE", started.getAction());
        assertEquals(receiver.state.bouquets.get(0).services.get(2).ref,
                started.getStringExtra("de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF"));
    }

    @Test
    public void primeWidgetListsPrimeTimeAndOpensTheEvent() throws Exception {
        update();
        // Prime time set to the current time of day, so that it falls inside the stand-in's EPG.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("prime_time", System.currentTimeMillis()).commit();
        int id = configure(PrimeWidgetProvider.class, R.layout.widget_prime_layout, PrimeWidgetConfigure.class, 0);
        // Choice 0 selects the bouquet saved under the key "bq".
        assertEquals("Favourites (TV)", PrimeWidgetConfigure.loadWidgetSetting(app, id, "bq"));
        Intent serviceIntent = new Intent(app, de.zenrotec.dreamepg.widget.prime.PrimeWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The list service is built and asked for its factory directly, as a widget host would do.
        android.widget.RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(de.zenrotec.dreamepg.widget.prime.PrimeWidgetService.class)
                .create().get().onGetViewFactory(serviceIntent);
        // onCreate loads the events; after that getCount must be positive.
        factory.onCreate();
        assertTrue(factory.getCount() > 0);
        // apply inflates the row's RemoteViews without a parent, so its TextView can be read.
        View row = factory.getViewAt(0).apply(app, null);
        String title = ((android.widget.TextView) row.findViewById(R.id.eventNameLabel)).getText().toString();
        // The dummy text is what a row shows when there is no EPG data, so a different title means
        // real events were found.
        assertNotEquals(app.getString(R.string.no_epg_data_dummy), title);
        // A tap on a row: the host fills the row's extras into the provider's template intent.
        app.widget.prime.PrimeEventItem item = ((app.widget.prime.PrimeEventsFactory) factory).events.get(0);
        // The broadcast carries the TOAST_ACTION and the row's extras to the provider, which must
        // then start the event screen with the EVENT_ID action and the same service ref.
        app.sendBroadcast(new Intent(app, PrimeWidgetProvider.class).setAction("de.zenrotec.dreamepg.TOAST_ACTION")
                .putExtra("de.zenrotec.dreamepg.widget.EVENT_SERVICEREF", item.serviceRef).putExtra("de.zenrotec.dreamepg.widget.EVENT_START", item.startTime));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("de.zenrotec.dreamepg.widget.EVENT_ID", started.getAction());
        assertEquals(item.serviceRef, started.getStringExtra("de.zenrotec.dreamepg.widget.EVENT_SERVICEREF"));
    }
}
