package app.listeners;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.MainActivity;

/**
 * Drawer clicks are turned into a tab change that is broadcast through EpgManager.
 */
public class DrawerItemListener implements NavigationView.OnNavigationItemSelectedListener {

    private final MainActivity activity;

    public DrawerItemListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.setChecked(true);
        EpgManager.getInstance((Context) activity).notifyListeners("DRAWER_ITEM_CLICKED",activity.drawerIdToTab(item.getItemId()));
        // This runs after the broadcast, so listeners see the new tab first.
        MainActivity.getDrawerLayout(activity).closeDrawers();
        // Returning true lets the navigation view show the item as selected.
        return true;
    }
}
