/*
 * Drives the contextual action bar that appears for a selected event in the magazine view. Menu
 * clicks are routed back to the view, and closing the mode resets the shared action-mode, anchor
 * and selection state.
 */
package app.epg.magazine.listeners;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.free.R;

public class ActionModeCallback implements ActionMode.Callback {

    public ActionModeCallback(DreamMagazineView view) {
        this.view = view;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The view's handler decides whether the click counts as consumed; its boolean is returned
        // unchanged to the action mode.
        return view.handleMenuItem(item);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        EpgManager.log("DEBUG: onCreateActionMode", false, false, false);

        MenuInflater inflater = mode.getMenuInflater();
        // Returning true below after inflating is what lets the action mode actually start with
        // these items.
        inflater.inflate(R.menu.menu_actionbar_timeline, menu);

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        EpgManager.log("DEBUG: onDestroyActionMode", false, false, false);
        // The view's action-mode reference is cleared through a static helper, so the view no
        // longer treats a mode as open.
        DreamMagazineView.setActionMode(view, null);
        // anchorView is static, so this deactivates the anchor shared by the view class rather
        // than one tied only to this callback.
        DreamMagazineView.anchorView.setActivated(false);
        view.setSelectedEvent(null);
        // Invalidating after clearing the selection makes the next draw render the grid without
        // the selected event.
        view.invalidate();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed here, so the inflated items stay as
        // they are.
        return false;
    }
    
    public final DreamMagazineView view;
}
