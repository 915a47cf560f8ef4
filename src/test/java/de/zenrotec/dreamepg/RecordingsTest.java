/*
 * Runs the recordings screen's actions against the receiver and checks their effect on its files
 * and tags. openRecordings starts MainActivity on the recordings tab, presses refresh and waits
 * for the TATORT row; the tall screen qualifier keeps enough rows laid out, because row only
 * searches the RecyclerView's attached children. act long-presses a row and calls the action-mode
 * callback with a menu item, and dialogAfter spots the dialog that opens by comparing it with the
 * latest dialog taken beforehand. Files are checked through receiver.state.file, which maps
 * receiver paths to local files.
 */
package de.zenrotec.dreamepg;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import app.enigma.web.EpgManager;
import app.epg.list.BaseEventAdapter;
import app.movies.adapter.MoviePagerAdapter;
import app.movies.adapter.MoviesFragment;
import de.zenrotec.dreamepg.free.R;
import standin.receiver.ReceiverState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recordings screen (jobs F1-F16) against the stand-in receiver. */
@org.robolectric.annotation.Config(qualifiers = "w480dp-h1400dp")
public class RecordingsTest extends ReceiverTestBase {

    /**
     * Each recording has a sibling file with ".meta" appended; the tests read its fourth line as a
     * time, its fifth as tags, and expect the title on a line of its own.
     */
    private static final String TATORT = "/hdd/movie/20261201 2015 - Das Erste HD - Tatort.ts";
    private MainActivity activity;

    /** A fresh process also starts this screen's own statics empty. */
    @org.junit.Before
    public void freshProcess() {
        // Both the screen's current page and the pager's start page begin at 2 in each test.
        MoviesFragment.currentPage = MoviePagerAdapter.startPage = 2;
        MoviePagerAdapter.adapterCache.clear();
    }

    /** Starts the app on the recordings tab and refreshes it as a user would (refresh icon). */
    private MoviesFragment openRecordings() throws Exception {
        configureProfile();
        // Start tab 4 opens the recordings screen; the movie streaming port is set to the
        // receiver's HTTP port again here, next to the start tab.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("starttab", "4").putString("edittext_port_streaming_movie", String.valueOf(receiver.httpPort)).commit();
        activity = pastInstallPrompt(Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get());
        MoviesFragment f = (MoviesFragment) activity.getFragmentManager().findFragmentByTag("MOVIES");
        // The refresh entry is taken from the toolbar's menu, and the wait ends when the TATORT
        // row has been laid out.
        activity.onOptionsItemSelected(menu().findItem(R.id.menu_load));
        await(() -> row(f, "Tatort") != null);
        return f;
    }

    private android.view.Menu menu() {
        return ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static BaseEventAdapter page(MoviesFragment f) {
        // The current page of the pager is a BaseEventAdapter, whose RecyclerView, action mode and
        // events the tests use.
        return (BaseEventAdapter) f.pagerAdapter.currentPage();
    }

    private static View row(MoviesFragment f, String title) {
        // Returns null while no page exists or when no attached row holds a view whose text equals
        // the title exactly.
        BaseEventAdapter a = page(f);
        if (a == null) return null;
        for (int i = 0; i < a.recyclerView.getChildCount(); i++) {
            if (find(a.recyclerView.getChildAt(i), title)) return a.recyclerView.getChildAt(i);
        }
        return null;
    }

    private static boolean find(View v, String text) {
        // Depth-first search through a view tree; it is true if any TextView's text equals the
        // given text exactly.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (find(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Long-presses the recording's row and picks an item of the selection bar. */
    private void act(MoviesFragment f, String title, int item) {
        // The title has to be on screen, or row returns null and the long click throws; the long
        // click opens the selection bar, whose callback is then called directly with the chosen
        // item.
        row(f, title).performLongClick();
        BaseEventAdapter a = page(f);
        a.actionCallback.onActionItemClicked(a.actionMode, a.actionMode.getMenu().findItem(item));
    }

    private File file(String path) {
        // Maps a path on the receiver to the local file behind it, so effects can be read from
        // disk.
        return receiver.state.file(path);
    }

    @Test
    public void browseRecordingsByLocationTrashAndAll() throws Exception {
        // A recording is placed in the trash folder before start; the default location lists the
        // other recordings but not this one.
        receiver.state.writeRecording("/hdd/movie/.Trash/20261101 2000 - ZDF HD - Krimi", receiver.state.allServices().get(1), "Krimi", "Old", 1790000000L, "", 1000);
        MoviesFragment f = openRecordings();
        assertTrue(row(f, "heute") != null && row(f, "Krimi") == null);
        // Each location switch is followed by a refresh; the trash then lists exactly one
        // recording, and "all" lists the recordings from both places.
        activity.findViewById(R.id.textview_trash).performClick();
        activity.onOptionsItemSelected(menu().findItem(R.id.menu_load));
        await(() -> row(f, "Krimi") != null);
        assertEquals(1, page(f).getCount());
        activity.findViewById(R.id.textview_all).performClick();
        activity.onOptionsItemSelected(menu().findItem(R.id.menu_load));
        await(() -> row(f, "Tatort") != null && row(f, "heute") != null);
    }

    @Test
    public void playRecordingOnTv() throws Exception {
        MoviesFragment f = openRecordings();
        act(f, "Tatort", R.id.menu_movie_play);
        // The receiver records each played path, and the first must be the TATORT recording.
        await(() -> receiver.state.played.size() > 0);
        assertTrue(receiver.state.played.toString(), receiver.state.played.get(0).contains("Tatort"));
    }

    private android.support.v7.app.AlertDialog dialogAfter(android.app.Dialog before) throws Exception {
        // The new dialog is the first one, different from the one taken beforehand, that is
        // showing; it is expected to be a support AlertDialog.
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        return (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Picks the item on the recording, then presses OK on the dialog it opens. */
    private android.support.v7.app.AlertDialog confirm(MoviesFragment f, String title, int item) throws Exception {
        // The latest dialog is taken before the action, so the dialog that the action opens can be
        // told apart.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        act(f, title, item);
        android.support.v7.app.AlertDialog d = dialogAfter(before);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        return d;
    }

    @Test
    public void streamRecordingToDevice() throws Exception {
        MoviesFragment f = openRecordings();
        act(f, "Tatort", R.id.menu_movie_stream);
        // the player's intent, past any other screen the app started before it
        Intent[] started = new Intent[1];
        // Every round takes one recorded start, unwraps a chooser, and keeps the first intent that
        // has data; starts without data are passed over.
        await(() -> {
            Intent i = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
            if (i != null && Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
            if (i != null && i.getData() != null) started[0] = i;
            return started[0] != null;
        });
        Intent player = started[0];
        // The player URL ends with the file endpoint and the encoded recording path.
        assertTrue(String.valueOf(player.getData()), String.valueOf(player.getData()).endsWith("/file?file=" + android.net.Uri.encode(TATORT)));
        // Reading the whole stream shows that the receiver serves every byte of the file.
        try (java.io.InputStream in = new java.net.URL(player.getDataString()).openStream()) {
            assertEquals(file(TATORT).length(), in.readAllBytes().length);
        }
    }

    @Test
    public void downloadRecordingStopsAtFreeEditionCheck() throws Exception {
        MoviesFragment f = openRecordings();
        // The permission is granted up front so no runtime permission request appears.
        org.robolectric.Shadows.shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // After the confirmation a second dialog opens; confirming it must start
        // ACTION_CREATE_DOCUMENT, titled with the file name, while no download path has been
        // stored yet.
        android.support.v7.app.AlertDialog d = confirm(f, "Tatort", R.id.menu_movie_download);
        android.support.v7.app.AlertDialog saf = dialogAfter(d);
        saf.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent create = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals(new File(TATORT).getName(), create.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("", MainActivity.downloadPath);
    }

    /** The recording's timer is still on the receiver: the delete offers it too and removes both. */
    @Test
    public void deleteRecording() throws Exception {
        // A timer on the first service starts 300 seconds before the time in the meta file and
        // ends 7200 seconds after it; with a time of 1000 it would run from 700 to 8200.
        ReceiverState.Timer t = new ReceiverState.Timer();
        long time = Long.parseLong(new String(java.nio.file.Files.readAllBytes(file(TATORT + ".meta").toPath())).split("\n")[3]);
        t.values.put("sRef", receiver.state.bouquets.get(0).services.get(0).ref);
        t.values.put("name", "Tatort");
        t.values.put("begin", "" + (time - 300));
        t.values.put("end", "" + (time + 7200));
        receiver.state.timers.add(t);
        configureProfile();
        // An update has to load the timer into the app before the screen opens, so the delete can
        // find it.
        Robolectric.buildService(BackgroundService.class, new Intent(app, BackgroundService.class).putExtra("AUTO_UPDATE", "true")).create().startCommand(0, 1);
        await(() -> !BackgroundService.isUpdating && EpgManager.getInstance(app).getTimers().size() == 1);
        MoviesFragment f = openRecordings();
        android.support.v7.app.AlertDialog d = confirm(f, "Tatort", R.id.menu_movie_delete);
        // The delete dialog's title is the one that also offers the timer; confirming it must
        // remove the file, its meta file and the receiver's timer.
        assertEquals(app.getString(R.string.delete_movie_timer), ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        await(() -> !file(TATORT).exists() && receiver.state.timers.isEmpty());
        assertFalse(file(TATORT + ".meta").exists());
        // After a refresh the deleted row is gone while another recording is still listed.
        activity.onOptionsItemSelected(menu().findItem(R.id.menu_load));
        await(() -> row(f, "Tatort") == null && row(f, "heute") != null);
    }

    @Test
    public void renameRecording() throws Exception {
        MoviesFragment f = openRecordings();
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        act(f, "Tatort", R.id.menu_movie_rename);
        android.support.v7.app.AlertDialog d = dialogAfter(before);
        ((TextView) d.findViewById(R.id.editTextNewName)).setText("Tatort Spezial");
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> new String(java.nio.file.Files.readAllBytes(file(TATORT + ".meta").toPath())).contains("\nTatort Spezial\n"));
        activity.onOptionsItemSelected(menu().findItem(R.id.menu_load));
        await(() -> row(f, "Tatort Spezial") != null);
    }

    @Test
    public void moveToTrashAndEmptyTrash() throws Exception {
        MoviesFragment f = openRecordings();
        // Trashing moves the recording and its meta file into .Trash; emptying the trash must
        // leave that folder with no entries.
        confirm(f, "Tatort", R.id.menu_movie_trash);
        await(() -> file("/hdd/movie/.Trash/" + new File(TATORT).getName() + ".meta").exists() && !file(TATORT).exists());
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        activity.onOptionsItemSelected(menu().findItem(R.id.menu_delete_trash));
        dialogAfter(before).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> file("/hdd/movie/.Trash").list().length == 0);
    }

    /** Taps the folder in the open folder-tree dialog. */
    private void pickFolder(String tag, String path) throws Exception {
        // The folder dialog loads its tree asynchronously, so the wait needs the fragment and its
        // root node first.
        await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null && ((app.dialogs.RecordingPathDialog3) activity.getFragmentManager().findFragmentByTag(tag)).rootNode != null);
        app.dialogs.RecordingPathDialog3 d = (app.dialogs.RecordingPathDialog3) activity.getFragmentManager().findFragmentByTag(tag);
        java.util.List<com.unnamed.b.atv.model.TreeNode> nodes = new java.util.ArrayList<>(d.rootNode.getChildren());
        // Breadth-first: children are appended to the list while it is walked by index; paths are
        // compared with a trailing slash, and the node's click listener is called directly.
        for (int i = 0; i < nodes.size(); i++) {
            com.unnamed.b.atv.model.TreeNode n = nodes.get(i);
            nodes.addAll(n.getChildren());
            de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog.IconTreeItemDialog item = (de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog.IconTreeItemDialog) n.getValue();
            if (path.equals(item.text)) { d.nodeClickListener.onClick(n, item); return; }
        }
        throw new AssertionError("no folder " + path);
    }

    @Test
    public void copyRecording() throws Exception {
        // The folder is made before the screen opens so that the folder tree lists it.
        file("/hdd/movie/archive").mkdirs();
        MoviesFragment f = openRecordings();
        act(f, "Tatort", R.id.menu_movie_copy);
        pickFolder("fragment_copy_dialog", "/hdd/movie/archive/");
        // The copy is complete when its length equals the original's, and the original must still
        // exist.
        await(() -> file("/hdd/movie/archive/" + new File(TATORT).getName()).length() == file(TATORT).length());
        assertTrue(file(TATORT).exists());
    }

    @Test
    public void createFolder() throws Exception {
        MoviesFragment f = openRecordings();
        activity.onOptionsItemSelected(menu().findItem(R.id.menu_createdir));
        // The latest dialog is taken before the folder tap, so dialogAfter returns the name dialog
        // that the tap opens.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        pickFolder("fragment_create_dialog", "/hdd/movie/");
        android.support.v7.app.AlertDialog d = dialogAfter(before);
        ((TextView) find(d.getWindow().getDecorView(), android.widget.EditText.class)).setText("Serien");
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> file("/hdd/movie/Serien").isDirectory());
    }

    private static View find(View v, Class<?> type) {
        // Returns the first view of the given type in depth-first order, or null.
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View r = find(((ViewGroup) v).getChildAt(i), type); if (r != null) return r; }
        return null;
    }

    @Test
    public void freeDiskSpace() throws Exception {
        MoviesFragment f = openRecordings();
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        activity.onOptionsItemSelected(menu().findItem(R.id.menu_freespace));
        String shown = texts(dialogAfter(before).getWindow().getDecorView());
        // Dotall matching lets the pattern span all the dialog's text: a whole number of GB, then
        // a fixed total of 500 GB and the disk name.
        assertTrue(shown, shown.matches("(?s).*\\b\\d+ GB / 500 GB ATA Disk.*"));
    }

    private static String texts(View v) {
        // Joins the text of every TextView under the view in depth-first order, each followed by a
        // newline.
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void moveRecordingToFolder() throws Exception {
        file("/hdd/movie/archive").mkdirs();
        MoviesFragment f = openRecordings();
        act(f, "Tatort", R.id.menu_movie_move);
        pickFolder("fragment_move_dialog", "/hdd/movie/archive/");
        // A move leaves the meta file in the archive folder and none at the old path, and the row
        // disappears from the list.
        await(() -> file("/hdd/movie/archive/" + new File(TATORT).getName() + ".meta").exists() && !file(TATORT).exists());
        await(() -> row(f, "Tatort") == null && row(f, "heute") != null);
    }

    private void popup(int menuItem, String choice) throws Exception {
        // Opens the popup through the menu item, then clicks the first entry with that exact
        // title; a missing entry fails the test.
        activity.onOptionsItemSelected(menu().findItem(menuItem));
        android.widget.PopupMenu p = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < p.getMenu().size(); i++) {
            if (choice.contentEquals(p.getMenu().getItem(i).getTitle())) {
                org.robolectric.Shadows.shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().getItem(i));
                return;
            }
        }
        throw new AssertionError("no entry " + choice);
    }

    private static String firstTitle(MoviesFragment f) {
        BaseEventAdapter a = page(f);
        // Null when there is no page or no event; otherwise the first event's display name.
        return a == null || a.getCount() == 0 ? null : ((app.model2.EpgEvent) a.getEventAt(0)).getDisplayName();
    }

    @Test
    public void sortRecordings() throws Exception {
        MoviesFragment f = openRecordings();
        // The default order puts another recording first; sorting by name Z-A moves TATORT to the
        // top.
        assertEquals("heute", firstTitle(f));
        popup(R.id.menu_sort_movie, "By name Z-A");
        await(() -> "Tatort".equals(firstTitle(f)));
    }

    /** Opens the tag editor, which reads the receiver's tags, and returns it once they show. */
    private android.support.v7.app.AlertDialog tagEditor() throws Exception {
        // The editor reads the receiver's tags asynchronously, so the wait ends when "Series"
        // appears in any of its texts.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        activity.onOptionsItemSelected(menu().findItem(R.id.menu_tageditor));
        android.support.v7.app.AlertDialog d = dialogAfter(before);
        await(() -> texts(d.getWindow().getDecorView()).contains("Series") || find(d.getWindow().getDecorView(), "Series"));
        return d;
    }

    @Test
    public void editReceiverTagList() throws Exception {
        openRecordings();
        android.support.v7.app.AlertDialog d = tagEditor();
        ((TextView) d.findViewById(R.id.editTextAdd)).setText("Doku");
        d.findViewById(R.id.imageButtonAdd).performClick();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> receiver.state.tags.contains("Doku"));
        assertTrue(receiver.state.tags.containsAll(java.util.Arrays.asList("Movie", "Series")));
    }

    @Test
    public void filterRecordingsByTag() throws Exception {
        MoviesFragment f = openRecordings();
        // The editor is opened and cancelled first so that the receiver's tags are read before the
        // tag filter is used; filtering by Movie then leaves TATORT as the only row.
        tagEditor().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        popup(R.id.menu_tag_select, "Movie");
        await(() -> page(f).getCount() == 1 && "Tatort".equals(firstTitle(f)));
    }

    @Test
    public void tagRecording() throws Exception {
        MoviesFragment f = openRecordings();
        tagEditor().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        act(f, "heute", R.id.menu_movie_tags);
        android.support.v7.app.AlertDialog d = dialogAfter(before);
        android.widget.ListView list = d.getListView();
        // Clicks every list entry that reads Series; OK must write it as the fifth line of that
        // recording's meta file.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if ("Series".equals(String.valueOf(list.getAdapter().getItem(i)))) org.robolectric.Shadows.shadowOf(list).performItemClick(i);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> java.nio.file.Files.readAllLines(file("/hdd/movie/20261203 1900 - ZDF HD - heute.ts.meta").toPath()).stream().skip(4).findFirst().orElse("").equals("Series"));
    }

    @Test
    public void manageRecordingLocations() throws Exception {
        file("/hdd/movie/archive").mkdirs();
        MoviesFragment f = openRecordings();
        // Both folders are recording locations, so both are listed; the manage dialog builds its
        // tree asynchronously.
        assertEquals(java.util.Arrays.asList("/hdd/movie/", "/hdd/movie/archive/"), f.pagerAdapter.locations.items);
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.textview_manage).performClick();
        android.support.v7.app.AlertDialog d = dialogAfter(before);
        app.dialogs.RecordingPathDialog p = (app.dialogs.RecordingPathDialog) activity.getFragmentManager().findFragmentByTag("fragment_recordingpath_dialog");
        await(() -> p.rootNode != null && p.rootNode.getChildren().size() > 0);
        java.util.List<com.unnamed.b.atv.model.TreeNode> nodes = new java.util.ArrayList<>(p.rootNode.getChildren());
        for (int i = 0; i < nodes.size(); i++) {
            nodes.addAll(nodes.get(i).getChildren());
            // The archive node's selection is set to false, so after OK only /hdd/movie/ remains a
            // location, and the pager then has three pages.
            if ("/hdd/movie/archive/".equals(((de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable.IconTreeItemSelectable) nodes.get(i).getValue()).text)) p.treeView.selectNode(nodes.get(i), false);
        }
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> f.pagerAdapter.locations.items.equals(java.util.Collections.singletonList("/hdd/movie/")) && f.pagerAdapter.getCount() == 3);
    }
}
