package de.zenrotec.dreamepg;
import android.app.Activity;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Spinner;
import app.listeners.AppState;
import app.listeners.Preferences;
import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerEditFragment;
import app.backup.DreamFragment;
import app.ui.channels.ProviderSelectionFragment;
import app.ui.detail.EventDetailFragment;
import app.dialogs.BouquetSelectionSheet;
import app.enigma.web.EpgManager;
import app.epg.list.BasePagerAdapter;
import app.epg.list.EpgCursorAdapter;
import app.epg.single.EpgSingleFragment;
import app.model2.SearchHit;
import app.model2.ServiceGroup;
import app.movies.adapter.MovieRecyclerViewAdapter;
import app.remote.RemoteControlFragment;
import app.searchrequest.SearchEditFragment;
import app.searchrequest.SearchFragment;
import app.searchrequest.SearchPager;
import app.searchrequest.SearchQuery;
import app.stream.StreamListFragment;
import app.tasks.BaseTask;
import app.tasks.RemoteButtonTask;
import app.tasks.TaskManager;
import app.listeners2.TimerEventAdapter;
import app.listeners2.TimerListener;
import app.zapper.ZapProviderFragment;
import de.zenrotec.dreamepg.free.R;
import java.beans.PropertyChangeListener;
import java.util.UUID;

public class MainActivity extends AppCompatActivity implements PropertyChangeListener {
	
	public static boolean detailShown = false;

	public AppState fragmentFactory;
	public NavigationView navigationView;

	public boolean isDrawerOpen;
	public boolean keyboardShown;
	public static int currentTab;
	public static String currentTitle = "";

	public static int selectedTab = -1;
	public BouquetSelectionSheet buyDialog;

	public static int lastDrawerPosition = 0;
	public static int savedTabPosition = 0;
	public Spinner bouquetSpinner;

	public boolean headerLoaded;

	public Menu optionsMenu;

	public static DreamFragment currentFragment;

	public MenuItem pendingMenuItem = null; 

	public boolean compactHeaderMode = false; 

	/**
	 * Background reset: deletes the picons, clears the EpgManager caches, then calls
	 * updatePicons(true), in that order. When it finishes it closes both the passed dialog and the
	 * activity's progress dialog.
	 */
	class DatabaseResetTask extends AsyncTask {
		public final MainActivity activity;
		public final Activity context;
		public final DialogInterface dialog;
		public DatabaseResetTask(Activity context, MainActivity activity, DialogInterface dialog)  {
			super();
			this.activity = activity;
			this.context = context;
			this.dialog = dialog;
		}
		
		@Override
		public Object doInBackground(Object... params) {
			EpgManager.getInstance(context).deletePicons();
			EpgManager.getInstance(context).clearCaches();
			EpgManager.getInstance(context).updatePicons(true);

			return null;
		}

		@Override
		public void onPostExecute(Object result) {
			// A failing dismiss is swallowed so that dismissProgressDialog still runs.
			try {
				dialog.dismiss();
			} catch (Exception ex) {
				
			}
			activity.dismissProgressDialog();	
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Fragment menus
		if (currentFragment != null && currentFragment instanceof AutoTimerEditFragment) {
			getMenuInflater().inflate(R.menu.menu_actionbar_autotimer_edit, menu);
			
			MenuItem item = menu.findItem(R.id.menu_autotimer_delete);
			if (item != null) {
				AutoTimer settings = AutoTimerEditFragment.autoTimerSettings;
				// The delete entry shows only for an auto timer whose name2 is non-empty; null
				// settings or a null or empty name2 hide it.
				boolean visible = settings != null && settings.name2 != null && settings.name2.length() > 0;
				
				item.setVisible(visible);				
			}
		} else if (currentFragment != null && currentFragment instanceof SearchEditFragment) {
			getMenuInflater().inflate(R.menu.menu_actionbar_searchrequest_edit, menu);			
		} else if (currentFragment != null && currentFragment instanceof TimerListener) {
			getMenuInflater().inflate(R.menu.menu_actionbar_timer_edit, menu);			
		} else if (currentFragment != null && currentFragment instanceof ProviderSelectionFragment && !(currentFragment instanceof StreamListFragment) && !(currentFragment instanceof ZapProviderFragment)) {
			getMenuInflater().inflate(R.menu.menu_provider_edit, menu);			
		} else if ((currentFragment != null && currentFragment instanceof SearchFragment) ||
				getTopPage() != null && !(currentFragment instanceof EpgSingleFragment)) {		
			if (getTopPage() != null && currentFragment != null && currentFragment instanceof EventDetailFragment) {
				// Check if the top page is a movielist and build a movie dependent menu, otherwise a timer or default menu
				SearchFragment f = (SearchFragment) getTopPage();
				if (f.page != null && f.page instanceof BasePagerAdapter && ((SearchPager) f.page).currentPage() != null && ((SearchPager) f.page).currentPage() instanceof MovieRecyclerViewAdapter) {
					getMenuInflater().inflate(R.menu.menu_actionbar_movie, menu);
					EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menu, this, null);
				} else if (f.page != null && f.page instanceof BasePagerAdapter && ((SearchPager) f.page).currentPage() != null && ((SearchPager) f.page).currentPage() instanceof TimerEventAdapter) {
					getMenuInflater().inflate(R.menu.menu_actionbar_timer, menu);			
					EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menu, this, null);
				} else {
					getMenuInflater().inflate(R.menu.menu_actionbar_baseepg, menu);			
					EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menu, this, null);
				}
			} else {
				getMenuInflater().inflate(R.menu.menu_search, menu);
			}
		} else if (currentFragment != null && currentFragment instanceof EventDetailFragment && currentFragment.getSelectedEvent() != null) {			
			// Checked in this order, so an event that is both a movie and a timer gets the movie
			// menu.
			if (currentFragment.getSelectedEvent().isMovie()) {
				getMenuInflater().inflate(R.menu.menu_actionbar_movie, menu);				
			} else if (currentFragment.getSelectedEvent().isTimer) {
				getMenuInflater().inflate(R.menu.menu_actionbar_timer, menu);
			} else if (currentFragment.getSelectedEvent() instanceof SearchQuery) {
				getMenuInflater().inflate(R.menu.menu_actionbar_searchrequest, menu);
			} else if (currentFragment.getSelectedEvent() instanceof ServiceGroup) {	
				getMenuInflater().inflate(R.menu.menu_bouquet_detail, menu);
				MenuItem item = menu.findItem(R.id.menu_add_services);
				// Add-services shows only while the static detailShown flag is set.
				if (item != null)
					item.setVisible(detailShown);				
			} else {
				getMenuInflater().inflate(R.menu.menu_actionbar_baseepg, menu);
			}
			EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menu, this, null);
		} else {		
			// With no fragment-specific menu, the menu follows the current tab.
			inflateTabMenu(currentTab, menu);
		}

		updateMenuItems(menu);

		// Kept only after updateMenuItems, so optionsMenu always holds the finished menu.
		optionsMenu = menu;
		return true;
	}
	
	@Override
	public void onDestroy() {
		try {
			String s = "MainActivity.onDestroy " + this;
			// unregisterReceiver throws if the receiver is not registered; the catch makes sure
			// super.onDestroy always runs.
			unregisterReceiver(this.fragmentFactory);	
		} catch (Exception ex) {			
		}
		
		super.onDestroy();
	}
	
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String s = "Key:" + keyCode + " Event: " + event.getAction();
		
		DreamFragment df = currentFragment;
		// currentFragment is static and may be null, so the fragment registered under the current
		// tag is used instead.
		if (df == null)
			df = (DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag());
		// Action 0 is ACTION_DOWN. On the remote screen ENTER is consumed here, and onKeyUp sends
		// the remote command.
		if (df != null && df instanceof RemoteControlFragment && event.getAction() == 0 && keyCode == KeyEvent.KEYCODE_ENTER) {
			EpgManager.log("Keydown ENTER", false, false, false);
			return true;
		}
		
		// use_volumekeys selects the pair sent for the volume keys: 1 volume, 2 up/down, 3 zap; 0
		// keeps normal volume keys.
		if (Preferences.peekInstance().getProfileInt("use_volumekeys", 0) > 0) {
			int usevolumekeys = Preferences.peekInstance().getProfileInt("use_volumekeys", 0);
			
			SearchHit volup = null;
			SearchHit voldown = null;
			
			if (usevolumekeys == 1) { // Volume control
				volup = new SearchHit("Vol+", "115");
				voldown = new SearchHit("Vol-", "114");
			} else if (usevolumekeys == 2) { // Up/Down
				volup = new SearchHit("Up", "103");
				voldown = new SearchHit("Down", "108");
			} else if (usevolumekeys == 3) { // Zap
				volup = new SearchHit("Up", "402");
				voldown = new SearchHit("Down", "403");				
			}
			
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// The random UUID makes every task name unique, so repeated presses give separate
				// tasks.
				TaskManager.getInstance(this).addTask(new RemoteButtonTask(("RC key up " + UUID.randomUUID().toString()), BaseTask.TaskPriority.NORMAL, volup, null));
				// Returning true keeps the system from also changing the device volume.
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				TaskManager.getInstance(this).addTask(new RemoteButtonTask(("RC key down " + UUID.randomUUID().toString()), BaseTask.TaskPriority.NORMAL, voldown, null));
				return true;
			}
		}
				
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	 public boolean onKeyUp(int keyCode, KeyEvent event) {				     
        try {        	
        	
        	if (keyboardShown) {        	
        		DreamFragment df = currentFragment;
        		if (df == null)
        			df = (DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag());
        		if (df != null && df instanceof RemoteControlFragment) {                    	 			
        			// 1 is ACTION_UP; each typed key is sent once, on release.
        			if (1 == event.getAction()) {   
            			String s = "Key: " + keyCode + " Event: " + event.toString();     
            			
            			// DEL becomes a remote Back press and still reaches super.onKeyUp; only
            			// ENTER returns true.
            			if (keyCode == KeyEvent.KEYCODE_DEL) {
            				SearchHit hit = new SearchHit("Back", "412");
            				TaskManager.getInstance(this).addTask(new RemoteButtonTask(("Remotekey Back" + UUID.randomUUID().toString()), BaseTask.TaskPriority.NORMAL, hit, null));
            			} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            				// Enter is pressed
            				SearchHit hit = new SearchHit("Down", "108");	            				
            				TaskManager.getInstance(this).addTask(new RemoteButtonTask(("Remotekey Down" + UUID.randomUUID().toString()), BaseTask.TaskPriority.NORMAL, hit, null));
            				return true;
            			} else if (keyCode == KeyEvent.KEYCODE_SPACE) {
            				// Keyboard space is pressed
            				String text = " ";            				
            				TaskManager.getInstance(this).addTask(new RemoteButtonTask(("Remotekey Space_" + UUID.randomUUID().toString()), BaseTask.TaskPriority.NORMAL, text));
            			} else {
	            			// Keys with no character make getUnicodeChar return 0, which is still
	            			// sent as a one-char string.
	            			char pressedKey = (char) event.getUnicodeChar();         
	            			            				 
	            			String text = String.valueOf(pressedKey);
	            						
	            			TaskManager.getInstance(this).addTask(new RemoteButtonTask(("Remotekey " + text + "_" + UUID.randomUUID().toString()), BaseTask.TaskPriority.NORMAL, text));
            			}
        			}
        		}                		
        	}
        } catch (Exception ex) {
        	// Failures are only logged; the event still goes to super.onKeyUp.
        	EpgManager.logError("Exception in onKeyUp", ex);
        }
        	
	    return super.onKeyUp(keyCode, event);
	}	
	

	@Override
	public void onNewIntent(Intent intent) {
		EpgManager.log("MainActivity.onNewIntent", false, false, false);

		if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {			
			headerLoaded = true;

			String query = intent.getStringExtra(SearchManager.QUERY);

			showSearchFragment(query, -1);
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri u = intent.getData();

			if (u != null) {
				// A VIEW link searches for its last path segment, e.g. ".../search/news" searches
				// "news"; a link without data is ignored.
				String query = u.getLastPathSegment();
				showSearchFragment(query, -1);			
			}


		} else {
			handleIntent(intent);
		}
	}
}
