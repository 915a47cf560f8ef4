/*
 * Drives the bouquet editor of MainActivity under Robolectric and checks every edit against the
 * receiver state that ReceiverTestBase holds in receiver.state. openEditor runs a background data
 * update and waits until the local database has as many bouquets as the receiver. It then opens
 * the editor from the navigation drawer and waits for the list and the task queue to settle;
 * openBouquet builds on it to show one bouquet's services. Helpers read row labels by measuring
 * and laying out a list, and they drive action items and dialogs by calling their callbacks and
 * idling the main looper. Each test asserts both the list on screen and the receiver side.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.enigma.web.EpgManager;
import app.tasks.TaskManager;
import app.ui.channels.ProviderSelectionFragment;
import app.listeners.Preferences;
import de.zenrotec.dreamepg.free.R;
import standin.receiver.ReceiverState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test first calls openEditor or openBouquet, which sets activity; all other helpers assume
 * it is set.
 */
public class BouquetEditorTest extends ReceiverTestBase {

    /**
     * Set by openEditor and null until then, so helpers that read it need openEditor to have run
     * in the same test.
     */
    private MainActivity activity;

    /** A fresh process also starts this screen's own statics empty. */
    @org.junit.Before
    public void freshProcess() {
        // The static field keeps its value for as long as the class stays loaded, so a service
        // cached by an earlier test could otherwise carry into this one.
        ProviderSelectionFragment.cachedService = null;
    }

    /** Fills the database with a data update, starts the app and picks the bouquet editor in the drawer. */
    private ListView openEditor() throws Exception {
        configureProfile();
        // The AUTO_UPDATE extra with the string "true" makes this a data update; startCommand
        // passes flags 0 and start id 1.
        Intent update = new Intent(app, BackgroundService.class);
        update.putExtra("AUTO_UPDATE", "true");
        Robolectric.buildService(BackgroundService.class, update).create().startCommand(0, 1);
        // Compares only row counts, so a table with the right number of wrongly named bouquets
        // would also pass this wait.
        await(() -> count("bouquets") == receiver.state.bouquets.size());
        // Launches MainActivity with the app's own launch intent, as a start from the home screen
        // does, and passes it through pastInstallPrompt before any view lookup.
        activity = pastInstallPrompt(Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get());
        DrawerLayout drawer = MainActivity.getDrawerLayout(activity);
        // The drawer opens and closes without animation (false), so no animation frame has to run
        // before the menu action and the list lookup.
        drawer.openDrawer(Gravity.START, false);
        activity.navigationView.getMenu().performIdentifierAction(R.id.drawer_bouquet, 0);
        drawer.closeDrawer(Gravity.START, false);
        // The list is null until the editor fragment is attached, so it is checked first; its
        // laid-out rows must then match the receiver's bouquet count.
        await(() -> activity.findViewById(R.id.listViewBouquets) != null
                && names(activity.findViewById(R.id.listViewBouquets)).size() == receiver.state.bouquets.size());
        // The editor can still queue tasks after its rows appear; waiting for an empty queue, an
        // idle TaskManager and clean Preferences keeps those tasks from racing the test's own
        // edits.
        await(() -> TaskManager.getInstance(app).pendingTasks.isEmpty() && !TaskManager.busy && !Preferences.getInstance(app).dirty);
        return activity.findViewById(R.id.listViewBouquets);
    }

    private static int count(String table) {
        // The table name goes straight into the SQL text, so only fixed names are passed; the
        // method is static and therefore takes the application from RuntimeEnvironment.
        android.database.Cursor c = EpgManager.getInstance(RuntimeEnvironment.getApplication()).database.db.rawQuery("select count(*) from " + table, null);
        // The finally closes the cursor even when moveToFirst or getInt throws.
        try { c.moveToFirst(); return c.getInt(0); } finally { c.close(); }
    }

    private void actionItem(int id) {
        actionItem(R.id.listViewBouquets, id);
    }

    private void actionItem(int listId, int id) {
        // The cast assumes an EpgCursorAdapter whose action mode was already started by a click or
        // long click on a row; without that, actionMode is null and the next line throws.
        app.epg.list.EpgCursorAdapter adapter = (app.epg.list.EpgCursorAdapter) ((ListView) activity.findViewById(listId)).getAdapter();
        // Calls the action-mode callback directly, as a tap on the menu item would, without a
        // rendered menu view.
        adapter.actionCallback.onActionItemClicked(adapter.actionMode, adapter.actionMode.getMenu().findItem(id));
        // Idling runs the work the item posts, such as showing a dialog, before the caller looks
        // for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // ListView creates child views only during layout, so the list is laid out at 1000 by 4000
        // pixels first; rows beyond that height are not children and are missed, and three
        // bouquets yield three labels in display order.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.eventNameLabel)).getText().toString());
        }
        return names;
    }

    private static View row(ListView list, String name) {
        // indexOf gives -1 for an absent name, and getChildAt(-1) returns null, so a wrong name
        // fails as a NullPointerException at the caller.
        return list.getChildAt(names(list).indexOf(name));
    }

    /** Opens a bouquet from the editor's list and waits for its services. */
    private ListView openBouquet(String name) throws Exception {
        ListView list = openEditor();
        // A plain click on a bouquet row opens its detail list.
        row(list, name).performClick();
        // The detail list must show exactly the receiver's services of that bouquet, in the same
        // order.
        await(() -> activity.findViewById(R.id.ListViewBouquetDetail) != null
                && names(activity.findViewById(R.id.ListViewBouquetDetail)).equals(receiverServices(name)));
        await(() -> TaskManager.getInstance(app).pendingTasks.isEmpty() && !TaskManager.busy);
        return activity.findViewById(R.id.ListViewBouquetDetail);
    }

    private List<String> receiverServices(String bouquet) {
        List<String> names = new ArrayList<>();
        // An unknown name yields an empty list; several bouquets with the same name would add all
        // their services in turn.
        for (ReceiverState.Bouquet b : receiver.state.bouquets) {
            if (b.name.equals(bouquet)) {
                for (ReceiverState.Service s : b.services) {
                    names.add(s.name);
                }
            }
        }
        return names;
    }

    private List<String> receiverBouquets() {
        List<String> names = new ArrayList<>();
        for (ReceiverState.Bouquet b : receiver.state.bouquets) {
            names.add(b.name);
        }
        return names;
    }

    private void menu(int id) {
        // findItem returns null for an item that the current screen did not add to the options
        // menu.
        activity.onOptionsItemSelected(activity.getMenu().findItem(id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void listsAndReloadsBouquets() throws Exception {
        ListView list = openEditor();
        assertEquals(receiverBouquets(), names(list));
        // the free edition keeps only the first bouquet for the EPG screens
        assertEquals(1, EpgManager.getInstance(app).getBouquets().size());
        // The bouquet is added on the receiver side only, so it appears in the list only after the
        // load item fetches again.
        receiver.state.addBouquet("Sports (TV)", 0);
        menu(R.id.menu_load);
        await(() -> names(list).contains("Sports (TV)"));
    }

    @Test
    public void addsBouquet() throws Exception {
        ListView list = openEditor();
        // The floating button opens the new-bouquet dialog; idling shows it, so getLatestDialog
        // returns it.
        activity.findViewById(R.id.fab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.editTextBouquet)).setText("Kids");
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> names(list).contains("Kids"));
        // The new name must also reach the receiver, not only the local list.
        assertTrue(receiverBouquets().contains("Kids"));
    }

    private static void press(int which) {
        // Idles first so that a dialog posted by the previous action is showing; the framework and
        // support AlertDialog classes have separate getButton methods, so each is cast on its own.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(which).performClick();
        else ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
    }

    @Test
    public void renamesBouquet() throws Exception {
        ListView list = openEditor();
        // The long click starts the action mode that actionItem then uses.
        row(list, "News (TV)").performLongClick();
        actionItem(R.id.menu_bouquet_rename);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editTextBouquet)).setText("Headlines");
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> names(list).contains("Headlines"));
        // The renamed bouquet must keep index 1 in the receiver's list.
        assertEquals("Headlines", receiver.state.bouquets.get(1).name);
        // the name reaches the receiver whole, also with a space and an ampersand
        row(list, "Headlines").performLongClick();
        actionItem(R.id.menu_bouquet_rename);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editTextBouquet)).setText("News & Weather");
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> "News & Weather".equals(receiver.state.bouquets.get(1).name));
    }

    @Test
    public void deletesBouquet() throws Exception {
        ListView list = openEditor();
        row(list, "News (TV)").performLongClick();
        actionItem(R.id.menu_bouquet_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> !names(list).contains("News (TV)"));
        // The two remaining bouquets keep their order on the receiver.
        assertEquals(java.util.Arrays.asList("Favourites (TV)", "Favourites (Radio)"), receiverBouquets());
    }

    @Test
    public void opensBouquetServices() throws Exception {
        ListView services = openBouquet("News (TV)");
        assertEquals(java.util.Arrays.asList("ZDF HD", "tagesschau24"), names(services));
    }

    @Test
    public void movesServiceDown() throws Exception {
        ListView services = openBouquet("News (TV)");
        // The down button sits inside the row; moving the first of two services down swaps them.
        row(services, "ZDF HD").findViewById(R.id.imageButtonDown).performClick();
        // The receiver changes first; the next wait then checks that the list reloads to match it.
        await(() -> receiverServices("News (TV)").equals(java.util.Arrays.asList("tagesschau24", "ZDF HD")));
        await(() -> names(services).equals(receiverServices("News (TV)")));
    }

    @Test
    public void removesService() throws Exception {
        ListView services = openBouquet("News (TV)");
        // In the detail list a plain click starts the action mode, whereas the editor list needs a
        // long click.
        row(services, "ZDF HD").performClick();
        actionItem(R.id.ListViewBouquetDetail, R.id.menu_service_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> receiverServices("News (TV)").equals(java.util.Collections.singletonList("tagesschau24")));
        await(() -> names(services).equals(receiverServices("News (TV)")));
    }

    @Test
    public void movesBouquetDown() throws Exception {
        ListView list = openEditor();
        // Favourites (TV) is first, so one step down puts it at index 1.
        row(list, "Favourites (TV)").findViewById(R.id.imageButtonDown).performClick();
        await(() -> receiverBouquets().indexOf("Favourites (TV)") == 1);
        await(() -> names(list).indexOf("Favourites (TV)") == 1);
        // The whole order must match, so the bouquet it swapped with must have moved up.
        assertEquals(receiverBouquets(), names(list));
    }

    /**
     * Uses the same layout step as names, but reads the text1 label of the provider and service
     * rows.
     */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        }
        return texts;
    }

    /** Opens the provider lists from the bouquet's add button, picks a provider and checks one of its services. */
    private void checkService(String bouquet, String provider, String service) throws Exception {
        openBouquet(bouquet);
        // The detail screen's own floating button opens the provider lists.
        activity.findViewById(R.id.fab_detail).performClick();
        await(() -> activity.findViewById(R.id.listViewProviders) != null
                && texts(activity.findViewById(R.id.listViewProviders)).equals(java.util.Arrays.asList("All TV services", "ARD", "ZDF")));
        ListView providers = activity.findViewById(R.id.listViewProviders);
        int pos = texts(providers).indexOf(provider);
        // performItemClick goes through the ListView's item-click listener with the row, position
        // and id, as a tap does.
        providers.performItemClick(providers.getChildAt(pos), pos, providers.getItemIdAtPosition(pos));
        ListView services = activity.findViewById(R.id.listViewServices);
        // Waits for the wanted service and also for ZDF HD to be absent, so the check cannot pass
        // on a list that still holds it.
        await(() -> texts(services).contains(service) && !texts(services).contains("ZDF HD"));
        // The click checks the service row; the callers then either save or cancel.
        services.getChildAt(texts(services).indexOf(service)).performClick();
    }

    @Test
    public void addsServicesFromProvider() throws Exception {
        checkService("News (TV)", "ARD", "arte HD");
        menu(R.id.menu_provider_save);
        // The checked service is appended after the bouquet's existing two.
        await(() -> receiverServices("News (TV)").equals(java.util.Arrays.asList("ZDF HD", "tagesschau24", "arte HD")));
        await(() -> activity.findViewById(R.id.ListViewBouquetDetail) != null
                && names(activity.findViewById(R.id.ListViewBouquetDetail)).equals(receiverServices("News (TV)")));
    }

    @Test
    public void cancelAddsNoService() throws Exception {
        checkService("News (TV)", "ARD", "arte HD");
        // Cancel goes back to the detail list, which must still show only the original two
        // services.
        menu(R.id.menu_provider_cancel);
        await(() -> activity.findViewById(R.id.ListViewBouquetDetail) != null
                && names(activity.findViewById(R.id.ListViewBouquetDetail)).equals(java.util.Arrays.asList("ZDF HD", "tagesschau24")));
        // Waiting for an idle task queue makes sure that no late task can still change the
        // receiver before the assertion.
        await(() -> TaskManager.getInstance(app).pendingTasks.isEmpty() && !TaskManager.busy);
        assertEquals(java.util.Arrays.asList("ZDF HD", "tagesschau24"), receiverServices("News (TV)"));
        // the provider's services are kept apart from the bouquets the EPG screens show
        assertEquals(receiver.state.bouquets.stream().mapToInt(b -> b.services.size()).sum(), count("services"));
    }

    @Test
    public void addsMarker() throws Exception {
        ListView services = openBouquet("News (TV)");
        // The add-marker item opens a name dialog that reuses the bouquet name field.
        menu(R.id.menu_add_marker);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editTextBouquet)).setText("Info");
        press(DialogInterface.BUTTON_POSITIVE);
        // The new marker is placed first, ahead of the existing services.
        await(() -> receiverServices("News (TV)").equals(java.util.Arrays.asList("Info", "ZDF HD", "tagesschau24")));
        // Index 1 is the News (TV) bouquet; the flag shows the receiver stored the entry as a
        // marker.
        assertTrue(receiver.state.bouquets.get(1).services.get(0).marker);
        await(() -> names(services).equals(receiverServices("News (TV)")));
    }
}
