/*
 * Drawer toggle for the main screen: it refreshes the options menu whenever the drawer opens or
 * closes, navigates on close when the selection changed, starts the profile auto-switcher on open
 * and refreshes the drawer header while the drawer settles.
 */
package app.listeners;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import de.zenrotec.dreamepg.MainActivity;

public class MainDrawerToggle extends ActionBarDrawerToggle {
	public final MainActivity mainActivity;

	public MainDrawerToggle(MainActivity mainActivity, Activity activity, DrawerLayout dl, int drawerImageRes, int openDrawerContentDescRes) {
		super(activity, dl, drawerImageRes, openDrawerContentDescRes);
		this.mainActivity = mainActivity;
	}

	/**
	 * Closing compares the static lastDrawerPosition with selectedTab: values 1 and 3 navigate to
	 * tab 3, while equal values cause no navigation.
	 */
	public void onDrawerClosed(View view) {
		mainActivity.invalidateOptionsMenu();

		// forward navigation, if something changed in drawer
		if (MainActivity.lastDrawerPosition != MainActivity.selectedTab)
			mainActivity.navigateToPosition(MainActivity.selectedTab, 0L, false);
	}

	public void onDrawerOpened(View drawerView) {
		mainActivity.invalidateOptionsMenu();

		ProfileAutoSwitcher.getInstance(mainActivity).scheduleRepeating(1000);
	}

	public void onDrawerStateChanged(int newState) {
		if (newState == DrawerLayout.STATE_SETTLING) {
			mainActivity.updateDrawerHeader();
		}
	}
}
