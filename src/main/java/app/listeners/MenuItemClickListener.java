/*
 * Popup-menu handler that passes the chosen menu item, the item labels and the target fragment to
 * MainActivity.onDestinationChosen.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.backup.DreamFragment;

import de.zenrotec.dreamepg.MainActivity;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    private final String[] items;
    private final DreamFragment handler;

    public MenuItemClickListener(String[] items, DreamFragment handler) {
        this.items = items;
        this.handler = handler;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        MainActivity.onDestinationChosen(items, handler, item);
        // Returning false tells the PopupMenu the click was not consumed.
        return false;
    }
}
