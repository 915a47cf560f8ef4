/*
 * Tests the saved local search requests screen. start() can store one request straight in the
 * database, then runs TimersTest.open, which seeds an autotimer, updates the data and opens the
 * drawer item. The tests browse, create, edit, delete and convert requests, and follow the
 * notification of new hits. The static helpers of TimersTest supply reset, row lookup by text,
 * menu selection, button presses and table counts.
 */
package de.zenrotec.dreamepg;

import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;

import app.autotimer.AutoTimerEditFragment;
import app.enigma.web.EpgManager;
import app.listeners.Preferences;
import app.searchrequest.SearchQuery;
import app.searchrequest.SearchRequestFragment;
import de.zenrotec.dreamepg.free.R;

import static de.zenrotec.dreamepg.TimersTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Saved local searches (jobs.md section L). */
public class SearchRequestsTest extends ReceiverTestBase {
    /**
     * This is set by start() and then used by every helper of the test.
     */
    private MainActivity activity;

    @Before
    public void freshProcess() {
        // The shared reset clears the static tab and page indexes, alarm timers and notification
        // ids that TimersTest also uses.
        reset();
    }

    /** Stores a search request as the editor does, then opens the search requests screen. */
    private void start(String title, String match) throws Exception {
        configureProfile();
        // With a null title no request is stored, which the test that creates one through the
        // editor relies on.
        if (title != null) {
            SearchQuery q = new SearchQuery();
            q.title2 = title;
            // The match text is stored in channelRef2, the field the assertions read back as the
            // search term.
            q.channelRef2 = match;
            q.enabled2 = true;
            EpgManager.getInstance(app).database.saveSearchRequests(Collections.singletonList(q), true, Preferences.getInstance(app).getCustomProfileId());
        }
        activity = open(this, R.id.drawer_searchrequest);
    }

    private SearchQuery stored() {
        java.util.List<SearchQuery> all = EpgManager.getInstance(app).database.getSearchRequests();
        // This returns null unless exactly one request is stored, so the waits keep going while
        // there are none or several.
        return all.size() == 1 ? all.get(0) : null;
    }

    private android.view.View row(String text) {
        return TimersTest.row(activity.getWindow().getDecorView(), text);
    }

    private android.view.View field(int id) {
        return activity.getCurrentPage().getView().findViewById(id);
    }

    private String screen() {
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void browsesRequestsAndTheirHits() throws Exception {
        start("News SR", "News");
        ((SearchRequestFragment) activity.getCurrentPage()).pager.setCurrentItem(1, false);
        // Page 1 of the pager shows the request's hits, and the wait ends once a "News on " text
        // is visible.
        await(() -> screen().contains("News on "));
    }

    @Test
    public void createsAndEditsRequest() throws Exception {
        start(null, null);
        activity.getCurrentPage().getView().findViewById(R.id.fab).performClick();
        // The floating button opens an empty editor, and idling commits its fragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) field(R.id.editTextTitleToolbar)).setText("Weather SR");
        ((EditText) field(R.id.editTextMatch)).setText("Weather");
        // Saving first shows a preview of the hits, and only its positive button stores the
        // request.
        menu(activity, R.id.menu_searchrequest_save);
        DialogFragment preview = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_searchrequestpreview_dialog");
        await(() -> texts(preview.getDialog().getWindow().getDecorView()).contains("Weather on "));
        ((AlertDialog) preview.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> stored() != null && row("Weather SR") != null);
        assertEquals("Weather", stored().channelRef2);
        row("Weather SR").performLongClick();
        menu(activity, R.id.menu_searchrequest_edit);
        // typed on a keyboard: the term field takes keys for the plain search types
        EditText match = (EditText) field(R.id.editTextMatch);
        // The field is emptied and filled through key events, so the keyboard path is used. Typing
        // S, P, O, R, T without shift gives "sport", the value awaited below.
        match.setText("");
        match.requestFocus();
        for (int key : new int[]{KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_T}) {
            match.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            match.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        menu(activity, R.id.menu_searchrequest_save);
        DialogFragment preview2 = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_searchrequestpreview_dialog");
        ((AlertDialog) preview2.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> stored() != null && "sport".equals(stored().channelRef2));
    }

    @Test
    public void deletesRequest() throws Exception {
        start("News SR", "News");
        await(() -> row("News SR") != null);
        row("News SR").performLongClick();
        menu(activity, R.id.menu_searchrequest_delete);
        // Deletion asks first, and the request must then be gone from both the table and the list.
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> rows("searchrequest") == 0 && row("News SR") == null);
    }

    @Test
    public void requestBecomesAutotimerDraft() throws Exception {
        start("News SR", "News");
        await(() -> row("News SR") != null);
        row("News SR").performLongClick();
        // The autotimer editor opens as the current page with the request's title and term copied
        // into it.
        menu(activity, R.id.menu_searchrequest_createautotimer);
        await(() -> activity.getCurrentPage() instanceof AutoTimerEditFragment);
        assertEquals("News SR", ((EditText) field(R.id.editTextTitleToolbar)).getText().toString());
        assertEquals("News", ((EditText) field(R.id.editTextMatch)).getText().toString());
    }

    @Test
    public void updateNotifiesNewHits() throws Exception {
        start("News SR", "News");
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        String title = activity.getString(R.string.sr_title_inbox) + " News SR";
        // The update that start triggers notifies new hits. The notification is matched by a title
        // made of the inbox string, a space and the request title, and its content intent is fed
        // back to the activity to reopen the hits.
        await(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications())
                if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return true;
            return false;
        });
        Notification n = null;
        for (Notification x : shadowOf(nm).getAllNotifications())
            if (title.equals(x.extras.getString(Notification.EXTRA_TITLE))) n = x;
        activity.onNewIntent(shadowOf(n.contentIntent).getSavedIntent());
        await(() -> screen().contains("News on "));
    }
}

