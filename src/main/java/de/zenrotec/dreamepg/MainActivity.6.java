package de.zenrotec.dreamepg;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;

import app.listeners.NoOpClickListener;
import app.listeners.Preferences;
import app.listeners.StopUpdateClickListener;
import app.backup.DreamFragment;
import app.ui.channels.BouquetDetailFragment;
import app.enigma.web.EpgManager;
import app.model.Bouquet;
import app.model2.Service2;
import app.database.EpgDatabase;
import app.ui.detail.EventDetailFragment;
import app.dialogs.PremiumDialog;
import app.dialogs.RateDialogFragment;
import app.dialogs.BouquetSelectionSheet;
import app.epg.list.EpgCursorAdapter;
import app.searchrequest.SearchFragment;
import app.searchrequest.SearchRequestFragment;
import app.searchrequest.SearchRequestDetailFragment;
import app.searchrequest.SearchRequestPagerAdapter;
import app.searchrequest.SearchPager;
import app.searchrequest.EpgSearchAdapter;
import app.tasks.TaskManager;
import app.tasks.BackgroundTask;
import app.tasks.ContactTask;
import app.listeners2.TimerItem;
import common.base.text.util.Strings;
import de.zenrotec.dreamepg.free.R;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The main screen hosting the drawer, the fragment container and the action bar. Its static fields
 * outlive any one instance and are shared when the activity is recreated.
 */
public class MainActivity extends AppCompatActivity implements PropertyChangeListener
{
	/** The current fragment. */
	public static DreamFragment currentFragment;

	/** The fragment stack. */
	public static List<DreamFragment> fragmentStack = new ArrayList<DreamFragment>();

	/** The detail active. */
	public static boolean detailShown = false;

	/** The selected tab. */
	public static int currentTab, selectedTab = 0;

	/** The last drawer position. */
	public static int lastDrawerPosition = -1;

	/** The free dialog shown. */
	public static boolean freeDialogShown = false;

	/** The start count. */
	public static int startCount = 0;

	/** The drawer layout. */
	public DrawerLayout drawerLayout;

	/** The navigation view. */
	public NavigationView navigationView;

	/** The drawer toggle. */
	public ActionBarDrawerToggle drawerToggle;

	/** The pending menu item. */
	public MenuItem pendingMenuItem = null;

	/** The buy dialog. */
	public BouquetSelectionSheet buyDialog;

	/** The options menu. */
	public Menu optionsMenu;

	/** The header loaded. */
	public boolean headerLoaded;

	/** The drawer open. */
	public boolean isDrawerOpen;

	/** The compact header mode. */
	public boolean compactHeaderMode = false;

	/**
	 * Starts a scan for the given service reference ("CURRENT" for the current one) and closes
	 * the activity unless transcoding keeps it open.
	 */
	public void handleDeepLink(String servicereference)
	{
		// A null reference does nothing and leaves the activity open.
		if (servicereference != null)
		{
			// "CURRENT" scans with a null service instead of looking one up.
			if ("CURRENT".equals(servicereference))
			{
				EpgManager emgr = EpgManager.getInstance(this);
				emgr.startScan((Service2) null, (Activity) this);

				// The activity stays open only when transcoding is enabled for the profile and the
				// behaviour setting is 1. Any other combination, including both defaults, finishes
				// it.
				if (Preferences.getInstance(this).getPrefs().getBoolean(Preferences.getInstance(this).toProfileKey("transcoding_enabled"), false)
						&& 1 == Preferences.getInstance(this).getInt("transcoding_behaviour", 0))
				{
				}
				else
					finish();
				// Return so the bouquet lookup below is not run for "CURRENT".
				return;
			}

			EpgManager emgr = EpgManager.getInstance(this);
			// The bouquet argument is null, and the result goes to startScan without a check.
			Service2 service = emgr.findServiceInBouquet((Bouquet) null, servicereference);
			emgr.startScan(service, this);

			// This is the same keep-open rule as for "CURRENT".
			if (Preferences.getInstance(this).getPrefs().getBoolean(Preferences.getInstance(this).toProfileKey("transcoding_enabled"), false)
					&& 1 == Preferences.getInstance(this).getInt("transcoding_behaviour", 0))
			{
			}
			else
				finish();
		}
	}

	public void sendContactEvent()
	{
		TaskManager.getInstance(this).addTask(new ContactTask("Contact", BackgroundTask.TaskPriority.NORMAL_BEFORE, null, null, this));
	}

	public boolean wasHandled(Intent intent)
	{
		// True only when the intent and its extras exist and "Handled" is true. A missing key
		// gives false.
		return intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("Handled");
	}

	public void showSearchFragment(String searchText, int tab)
	{
		// The pager statics are set before the fragment is created, so the new search reads them.
		SearchPager.init = true;
		SearchPager.tab = tab;

		try
		{

			// An open event detail pane is shrunk to 0x0 rather than removed. detailShown is
			// cleared only when the frame view exists.
			if (detailShown && currentFragment != null && currentFragment instanceof EventDetailFragment)
			{
				FrameLayout fl = (FrameLayout) findViewById(R.id.fragmentDetail);
				if (fl != null)
				{
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
					fl.setLayoutParams(lp);

					if (findViewById(R.id.separatorview) != null)
						findViewById(R.id.separatorview).setVisibility(View.GONE);

					detailShown = false;
				}
			}

			drawerLayout.b();
			// All search filters are reset on every new search. Only full-text search is restored,
			// from the profile preference, which defaults to false.
			EpgSearchAdapter.filter_listen = false;
			EpgSearchAdapter.filter_movies = false;
			EpgSearchAdapter.filter_future = false;
			EpgSearchAdapter.filter_fulltext = Preferences.getDefault().getPrefs().getBoolean(Preferences.getDefault().toProfileKey("check_fulltext_search"), false);

			if (getSupportActionBar() != null)
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			SearchFragment ff = (SearchFragment) Fragment.instantiate(this, SearchFragment.class.getName());
			ff.setSearchText(searchText);
			// The static current fragment and the stack are updated before commit. Commit is
			// asynchronous, so readers may see the fragment before it is attached.
			currentFragment = ff;
			fragmentStack.add((DreamFragment) ff);

			// The tag "SEARCH" allows a lookup by tag. The back stack entry makes Back return to
			// the previous screen.
			transaction.replace(R.id.fragmentContainer, ff, "SEARCH");
			transaction.addToBackStack(null);

			transaction.commit();

			if (getSupportActionBar() != null)
			{
				getSupportActionBar().setTitle(DreamFragment.appContext.getString(R.string.search) + ": " + searchText);
			}

			if (optionsMenu != null)
			{
				if (optionsMenu.findItem(R.id.menu_search_result) != null)
					optionsMenu.findItem(R.id.menu_search_result).collapseActionView();
			}

			// With the drawer indicator off, the home button shows the up arrow enabled above.
			drawerToggle.setDrawerIndicatorEnabled(false);

			invalidateOptionsMenu();
		}
		catch (Exception e)
		{
			// Failures are logged and swallowed. Statics already changed above, such as the
			// SearchPager values, filters and detailShown, are not restored.
			Strings.logException(e, Strings.newBuilder("ERROR: Exception in showSearchFragment: "), false, false, false);
		}
	}

	/**
	 * Schedule update alarm.
	 *
	 * @param reason the reason
	 */
	public void scheduleUpdateAlarm(String reason)
	{
		// Both values are read per profile, and the period is 0 when unset.
		boolean updateEnabled = Preferences.getDefault().getPrefs().getBoolean(Preferences.getDefault().toProfileKey("check_dataupdate"), false);
		long updatePeriod = Preferences.getDefault().getPrefs().getLong(Preferences.getDefault().toProfileKey("update_time"), 0L);

		AlarmManagerReceiver.scheduleAlarm(this, updateEnabled, reason, updatePeriod, false);

		return;
	}

	/**
	 * Shows cancel update dialog.
	 */
	public void showCancelUpdateDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());

		builder.setTitle(R.string.cancel_update);
		builder.setMessage(R.string.cancel_update2);
		builder.setPositiveButton(R.string.yes, new StopUpdateClickListener(this));
		builder.setNegativeButton(R.string.no, new NoOpClickListener(this));

		builder.create().show();
	}

	/**
	 * Shows informational startup dialogs.
	 */
	public void showStartupDialogs()
	{
		try
		{
			if (!isValidated(isIdle()))
			{
				// The result is discarded. The call only makes sure getInstance has run before the
				// static fields below are read.
				EpgManager.getInstance(this);
				// The premium prompt needs a failed validation check, debug mode off and a
				// non-premium profile.
				if (!EpgManager.debugMode && !EpgManager.getCurrentProfile().premium)
				{
					// The threshold is 72 * 60 * 60 * 1000 = 259,200,000 ms, or 72 hours. This is
					// int arithmetic and fits below 2^31; more than about 596 hours would overflow
					// before the subtraction.
					if (this.getLastUpdateDate().getTime() < (new Date().getTime() - 72 * 60 * 60 * 1000))
					{
						SimpleDateFormat m_ISO8601Local = new SimpleDateFormat("dd.MM.yyyy");
						// A ParseException here is caught by the outer catch, which also skips the
						// rate and tuner dialogs below.
						Date cutoffDate = m_ISO8601Local.parse("15.01.2017");

						if (new java.util.Date().after(cutoffDate))
						{
							PremiumDialog buyDialog = new PremiumDialog();
							buyDialog.activity = this;
							buyDialog.refreshPremiumState();

							try
							{
								// The dialog cannot be dismissed with Back or an outside touch.
								// Show failures are ignored.
								buyDialog.setCancelable(false);
								buyDialog.show(this.getFragmentManager(), "fragment_buy_dialog");
							}
							catch (Exception e)
							{
								// ignored
							}
						}
					}
				}
			}

			if (!EpgManager.getInstance(this).hasOneTuner() && !EpgManager.getInstance(this).isAmazonBuild())
			{
				try
				{
					// The rate prompt needs "count" to be at least 10 and the profile not yet
					// marked rated.
					if (Preferences.getInstance(this).getInt("count", 0) >= 10)
					{
						if (!Preferences.getInstance(this).getPrefs().getBoolean(Preferences.getInstance(this).toProfileKey("rated"), false))
						{
							// "rated" is stored before the dialog is shown. The prompt therefore
							// appears at most once per profile, even if show fails.
							Preferences.getInstance(this).putProfileBoolean("rated", true);
							RateDialogFragment ratedialog = new RateDialogFragment();
							ratedialog.activity = this;
							ratedialog.show(this.getFragmentManager(), "fragment_rate_dialog");
						}
					}
				}
				catch (Exception e)
				{
					// ignored
				}
			}

			// free_asked persists per profile across launches. freeDialogShown is static and holds
			// only while the process lives.
			boolean alreadyShown = Preferences.getInstance(this).getPrefs().getBoolean(Preferences.getInstance(this).toProfileKey("free_asked"), false);

			if (EpgManager.getInstance(this).hasOneTuner() && !alreadyShown && !freeDialogShown)
			{
				PremiumDialog buyDialog = new PremiumDialog();
				buyDialog.activity = this;

				try
				{
					buyDialog.show(this.getFragmentManager(), "fragment_buy_dialog");
				}
				catch (Exception e)
				{
					// ignored
				}

				// Both flags are set even when show threw, so the dialog is not retried.
				freeDialogShown = true;
				Preferences.getInstance(this).putProfileBoolean("free_asked", true);
			}
			else if (!EpgManager.getInstance(this).hasOneTuner() && !freeDialogShown)
			{
				if (EpgManager.getInstance(this).isPackageInstalled("de.zenrotec.dreamepg.free"))
				{
					int DEFAULT_THEME = EpgManager.getInstance(this).getAlertDialogTheme();
					AlertDialog.Builder builder = new AlertDialog.Builder(this, DEFAULT_THEME);

					builder.setTitle(R.string.free_version_installed_title);
					builder.setMessage(R.string.free_version_installed_msg);
					builder.setPositiveButton(R.string.close, null);
					builder.create().show();
				}

				// This is set whether or not the package is installed, so the check runs once per
				// process.
				freeDialogShown = true;
			}
		}
		catch (Exception e)
		{
			// Dont't let a dirty popup crash the whole application
		}
	}

	/**
	 * Show next event info.
	 *
	 * @param name the name
	 * @param res the res
	 */
	public void showNextEventInfo(TimerItem name, int res, int icon, int headerId)
	{
		// Does nothing when the navigation view or the header row is not present.
		if (navigationView == null || navigationView.findViewById(headerId) == null)
			return;

		// A null item hides the whole header row.
		if (name != null)
		{
			navigationView.findViewById(headerId).setVisibility(View.VISIBLE);
			String begin = "";
			if (name.beginDate != null)
			{
				// An event on today's date per dateFormat shows only its local time. Other days
				// show day and month.
				if (EpgDatabase.dateFormat().format(new Date()).equals(EpgDatabase.dateFormat().format(name.beginDate)))
					begin = EpgDatabase.localTimeFormat().format(name.beginDate) + " - ";
				else
					begin = EpgDatabase.dayMonthFormat().format(name.beginDate) + " - ";
			}
			String dateInfo = begin + name.serviceName;
			TextView tv = (TextView) navigationView.findViewById(res);
			tv.setText(dateInfo);

			// The icon turns red once the begin time has passed and is white before that.
			if ((new Date()).after(name.beginDate))
				((PrintView) navigationView.findViewById(icon)).setIconColor(Color.RED);
			else
				((PrintView) navigationView.findViewById(icon)).setIconColor(Color.WHITE);
		}
		else
		{
			navigationView.findViewById(headerId).setVisibility(View.GONE);
		}
	}

	/**
	 * Updates action bar items.
	 *
	 * @param menu the menu.
	 */
	public void updateMenuItems(Menu menu)
	{
		MenuItem menuItem = menu.findItem(R.id.menu_buy);
		if (menuItem != null)
		{
			// The buy item is shown only with one tuner.
			if (EpgManager.getInstance(this).hasOneTuner())
				menuItem.setVisible(true);
			else
				menuItem.setVisible(false);
		}

		menuItem = menu.findItem(R.id.menu_load);
		if (menuItem != null)
		{
			// The load item is hidden on tab 8 or tab 6 only when the matching preview preference
			// is off. Both default to true, so the item shows when they are unset.
			if (currentTab == 8 && !Preferences.getDefault().getPrefs().getBoolean(Preferences.getDefault().toProfileKey("check_showpreview_zap"), true))
			{
				menuItem.setVisible(false);
			}
			else if (currentTab == 6)
			{
				if (!Preferences.getDefault().getPrefs().getBoolean(Preferences.getDefault().toProfileKey("check_showpreview_remote"), true))
					menuItem.setVisible(false);
				else
					menuItem.setVisible(true);
			}
			else
				menuItem.setVisible(true);
		}

		menuItem = menu.findItem(R.id.menu_debug);
		if (menuItem != null)
		{
			menuItem.setVisible(EpgManager.isLogEnabled());
		}

		menuItem = menu.findItem(R.id.menu_timeline_bqs);
		if (menuItem != null)
		{
			// These items show only when the timeline day selection is off. The preference
			// defaults to true, so they are hidden by default. The magazine items below follow the
			// same rule.
			menuItem.setVisible(!Preferences.getDefault().getPrefs().getBoolean(Preferences.getDefault().toProfileKey("check_show_dayselection_timeline"), true));
		}

		menuItem = menu.findItem(R.id.menu_timeline_time);
		if (menuItem != null)
		{
			menuItem.setVisible(!Preferences.getDefault().getPrefs().getBoolean(Preferences.getDefault().toProfileKey("check_show_dayselection_timeline"), true));
		}

		menuItem = menu.findItem(R.id.menu_magazine_bqs);
		if (menuItem != null)
		{
			menuItem.setVisible(!Preferences.getDefault().getPrefs().getBoolean(Preferences.getDefault().toProfileKey("check_show_dayselection_magazine"), true));
		}

		menuItem = menu.findItem(R.id.menu_magazine_time);
		if (menuItem != null)
		{
			menuItem.setVisible(!Preferences.getDefault().getPrefs().getBoolean(Preferences.getDefault().toProfileKey("check_show_dayselection_magazine"), true));
		}

		menuItem = menu.findItem(R.id.menu_newautotimer);
		if (menuItem != null)
		{
			// Both autotimer items follow check_autotimer, which defaults to true.
			if (Preferences.getInstance(this).getPrefs().getBoolean(Preferences.getInstance(this).toProfileKey("check_autotimer"), true))
				menuItem.setVisible(true);
			else
				menuItem.setVisible(false);
		}

		menuItem = menu.findItem(R.id.menu_parse_autotimer);
		if (menuItem != null)
		{
			if (Preferences.getInstance(this).getPrefs().getBoolean(Preferences.getInstance(this).toProfileKey("check_autotimer"), true))
				menuItem.setVisible(true);
			else
				menuItem.setVisible(false);
		}

		MenuItem searchItem = null;
		SearchView searchView = null;

		if (menu.findItem(R.id.menu_search) != null)
		{
			searchItem = menu.findItem(R.id.menu_search);
			searchView = (SearchView) searchItem.getActionView();
			setupSearchView(searchView);
		}

		// When both search items exist both are set up, and searchItem and searchView end up
		// holding the result item.
		if (menu.findItem(R.id.menu_search_result) != null)
		{
			searchItem = menu.findItem(R.id.menu_search_result);
			searchView = (SearchView) searchItem.getActionView();
			setupSearchView(searchView);
		}
	}

	/**
	 * Inflate menu items.
	 *
	 * @param type      the type
	 * @param menuLocal the menu
	 */
	public void inflateMenuForType(int type, Menu menuLocal)
	{
		// For most types, an EventDetailFragment as current fragment selects the detail menu and
		// fills it for the selected event. Otherwise the list menu is used.
		if (type == 5)
		{
			if (currentFragment != null && currentFragment instanceof EventDetailFragment)
			{
				getMenuInflater().inflate(R.menu.menu_actionbar_timer, menuLocal);
				EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menuLocal, this, null);
			}
			else
				getMenuInflater().inflate(R.menu.menu_timer, menuLocal);
		}
		else if (type == 14)
			getMenuInflater().inflate(R.menu.menu_signal, menuLocal);
		else if (type == 8)
			getMenuInflater().inflate(R.menu.menu_zap, menuLocal);
		else if (type == 9)
			getMenuInflater().inflate(R.menu.menu_stream, menuLocal);
		else if (type == 7)
		{
			if (currentFragment != null && currentFragment instanceof EventDetailFragment)
			{
				getMenuInflater().inflate(R.menu.menu_actionbar_baseepg, menuLocal);
				EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menuLocal, this, null);
			}
			else
				getMenuInflater().inflate(R.menu.menu_nowplaying, menuLocal);
		}
		else if (type == 15)
			getMenuInflater().inflate(R.menu.menu_info, menuLocal);
		else if (type == 12)
			getMenuInflater().inflate(R.menu.menu_screenshot, menuLocal);
		else if (type == 13)
			getMenuInflater().inflate(R.menu.menu_message, menuLocal);
		else if (type == 0)
		{
			if (currentFragment != null && currentFragment instanceof EventDetailFragment)
			{
				getMenuInflater().inflate(R.menu.menu_actionbar_baseepg, menuLocal);
				EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menuLocal, this, null);
			}
			else
				getMenuInflater().inflate(R.menu.menu_epg, menuLocal);
		}
		else if (type == 1)
		{
			if (currentFragment != null && currentFragment instanceof EventDetailFragment)
			{
				getMenuInflater().inflate(R.menu.menu_actionbar_baseepg, menuLocal);
				EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menuLocal, this, null);
			}
			else
			{
				getMenuInflater().inflate(R.menu.menu_epg_single, menuLocal);
				if (menuLocal != null)
				{
					// The sort item is made visible explicitly after inflating.
					MenuItem menuItem = menuLocal.findItem(R.id.menu_sort);
					if (menuItem != null)
						menuItem.setVisible(true);
				}
			}
		}
		else if (type == 2)
		{
			if (currentFragment != null && currentFragment instanceof EventDetailFragment)
			{
				getMenuInflater().inflate(R.menu.menu_actionbar_baseepg, menuLocal);
				EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menuLocal, this, null);
			}
			else
				getMenuInflater().inflate(R.menu.menu_epg_timeline, menuLocal);
		}
		else if (type == 3)
		{
			if (currentFragment != null && currentFragment instanceof EventDetailFragment)
			{
				getMenuInflater().inflate(R.menu.menu_actionbar_baseepg, menuLocal);
				EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menuLocal, this, null);
			}
			else
			{
				getMenuInflater().inflate(R.menu.menu_epg_magazine, menuLocal);
			}
		}
		else if (type == 4)
		{
			if (currentFragment != null && currentFragment instanceof EventDetailFragment)
			{
				getMenuInflater().inflate(R.menu.menu_actionbar_movie, menuLocal);
				EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menuLocal, this, null);
			}
			else
			{
				getMenuInflater().inflate(R.menu.menu_movie, menuLocal);
				if (menuLocal != null)
				{
					MenuItem menuItem = menuLocal.findItem(R.id.menu_sort_movie);
					if (menuItem != null)
						menuItem.setVisible(true);
				}
			}
		}
		else if (type == 6)
		{
			if (currentFragment != null && currentFragment instanceof EventDetailFragment)
			{
				getMenuInflater().inflate(R.menu.menu_actionbar_baseepg, menuLocal);
				EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menuLocal, this, null);
			}
			else
				getMenuInflater().inflate(R.menu.menu_control, menuLocal);
		}
		else if (type == 10)
		{
			if (currentFragment != null && currentFragment instanceof SearchRequestDetailFragment)
			{
				getMenuInflater().inflate(R.menu.menu_actionbar_searchrequest, menuLocal);
				EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menuLocal, this, null);
			}
			else
			{
				getMenuInflater().inflate(R.menu.menu_search_requests, menuLocal);

				// This looks up the fragment by its tag instead of using currentFragment. The sort
				// item is hidden on the first page (index 0 or below), and page is assumed to be a
				// SearchRequestPagerAdapter.
				DreamFragment currentFrag = (DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag());
				if (currentFrag instanceof SearchRequestFragment)
				{
					MenuItem menuItem = menuLocal.findItem(R.id.menu_sort_sr);
					if (menuItem != null && currentFrag.page != null)
						menuItem.setVisible(((SearchRequestPagerAdapter) currentFrag.page).getCurrentItem() <= 0 ? false : true);
				}
			}
		}
		else if (type == 11)
		{
			if (currentFragment != null && currentFragment instanceof BouquetDetailFragment)
			{
				getMenuInflater().inflate(R.menu.menu_bouquet_detail, menuLocal);
				EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menuLocal, this, null);
			}
			else
				getMenuInflater().inflate(R.menu.menu_bouquet, menuLocal);
		}
		else if (type == 5)
			getMenuInflater().inflate(R.menu.menu_timer, menuLocal);
	}
}
