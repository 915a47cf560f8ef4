/*
 * Runs the app's main screen: a navigation drawer and one fragment container in which numbered
 * tabs 0–15 (overview, single EPG, timeline, magazine, movies, timers and others) are swapped.
 * Parallel switch methods map each tab number to a fragment class, a fragment tag and a drawer
 * menu id. Static fields such as currentTab, currentFragment, detailShown and fragmentStack hold
 * navigation state that fragments and listener classes read and write directly; handleBack,
 * popFragment and resolveFragment walk that hand-kept stack. onCreate runs setupContent (theme,
 * receiver, layout, drawer, version-flag migrations, startup dialogs, first tab) and onResume
 * handles the launch intent once. The options menu is rebuilt from the current fragment's type,
 * onOptionsItemSelected routes each item id to that fragment, a dialog or a task queued on
 * TaskManager, and propertyChange turns EpgManager events into progress, subtitle, snackbar and
 * navigation updates.
 */
package de.zenrotec.dreamepg;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import app.listeners.AppState;
import app.listeners.ChannelSelectListener;
import app.listeners.PowerSpinnerListener;
import app.listeners.Preferences;
import app.listeners.ProfileSelectListener;
import app.listeners.ProfileSpinnerListener;
import app.adapter.OfflineSpinnerAdapter;
import app.adapter.PowerStateSpinnerAdapter;
import app.ui.channels.BouquetListFragment;
import app.info.DeviceInfoFragment;
import app.dialogs.BouquetSelectionSheet;
import app.enigma.web.EpgManager;
import app.epg.magazine.listeners.EpgMagazineFragment;
import app.ui.message.MessageFragment;
import app.movies.adapter.MoviesFragment;
import app.epg.pager.EpgNowFragment;
import nowplaying.NowPlayingFragment;
import app.remote.RemoteControlFragment;
import d.a.a.screenshot.ScreenshotFragment;
import app.searchrequest.SearchFragment;
import app.searchrequest.SearchRequestFragment;
import app.signal.SignalFragment;
import app.epg.single.EpgSingleFragment;
import app.stream.StreamFragment;
import app.tasks.BaseTask;
import app.tasks.ContactTask;
import app.tasks.FileDownloadTask;
import app.tasks.TaskManager;
import app.epg.timeline.TimelineFragment;
import app.listeners2.TimerFragment;
import app.listeners2.TimerItem;
import app.zapper.ZapFragment;
import de.zenrotec.dreamepg.free.R;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerEditFragment;
import app.backup.DreamFragment;
import app.ui.channels.ProviderSelectionFragment;
import app.ui.detail.EventDetailFragment;
import app.epg.list.BasePagerAdapter;
import app.epg.list.EpgCursorAdapter;
import app.model2.SearchHit;
import app.model2.ServiceGroup;
import app.movies.adapter.MovieRecyclerViewAdapter;
import app.searchrequest.SearchEditFragment;
import app.searchrequest.SearchPager;
import app.searchrequest.SearchQuery;
import app.stream.StreamListFragment;
import app.tasks.RemoteButtonTask;
import app.listeners2.TimerAdapter;
import app.listeners2.TimerListener;
import app.zapper.ZapProviderFragment;
import java.util.UUID;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.provider.CalendarContract;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupMenu;
import app.listeners.AddTimersClickListener;
import app.listeners.BouquetDeleteConfirmListener;
import app.listeners.CallbackClickListener;
import app.listeners.CallbackClickListener2;
import app.listeners.CallbackDialogListener;
import app.listeners.CallbackOkListener;
import app.listeners.CallbackOnClickListener;
import app.listeners.CancelClickListener;
import app.listeners.ConfirmClickListener;
import app.listeners.DeleteAutoTimersListener;
import app.listeners.DeleteSearchRequestsListener;
import app.listeners.DeleteTimersMoviesListener;
import app.listeners.DisableTimerClickListener;
import app.listeners.DismissCallbackListener;
import app.listeners.MovieFilterMenuListener;
import app.listeners.MoveToTrashClickListener;
import app.listeners.NoOpMainClickListener;
import app.listeners.NoOpMainClickListenerA;
import app.listeners.NoOpMainClickListenerB;
import app.listeners.NoOpMainClickListenerC;
import app.listeners.PlayerSelectMenuListener;
import app.listeners.PowerMenuItemListener;
import app.listeners.ProfileMenuClickListener;
import app.listeners.ProfileSelectMenuListener;
import app.listeners.ReturnCallbackListener;
import app.listeners.MenuItemClickListener;
import app.listeners.ServiceDeleteConfirmListener;
import app.listeners.TimeCleanupClickListener;
import app.listeners.TimerDeleteConfirmListener;
import app.listeners.TimerEnableConfirmListener;
import app.backup.TagSelectionDialog;
import app.ui.channels.BouquetDetailFragment;
import app.database.EpgDatabase;
import app.dialogs.AutoTimerPreviewDialog;
import app.dialogs.CopyMovieAction;
import app.dialogs.CreateFolderDialog;
import app.dialogs.CustomSearchDialog2;
import app.dialogs.DataUpdateDialog;
import app.dialogs.DebugDialog;
import app.dialogs.MoveFileDialog;
import app.dialogs.RecordingPathDialog;
import app.dialogs.RenameBouquetDialog;
import app.dialogs.RenameMovieDialog;
import app.dialogs.SearchPreviewDialog;
import app.dialogs.TagEditorDialog;
import app.dialogs.ViewSettingsDialog;
import app.model2.EpgEvent;
import app.model2.NamedValue;
import app.model2.Service2;
import app.movies.adapter.MoviePagerAdapter;
import app.searchrequest.SearchRequestDetailFragment;
import app.tasks.AndroidTvStreamTask;
import app.tasks.BaseTask.TaskPriority;
import app.tasks.EmptyTask;
import app.tasks.EventAction;
import app.tasks.FreeSpaceTask;
import app.tasks.GenericTask;
import app.tasks.ParseAutotimerTask;
import app.tasks.PlayStreamTask;
import app.listeners2.TimerEditFragment;
import app.util.Strings;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import app.listeners.ActivityCleanupRunnable;
import app.listeners.ActivityRefreshRunnable;
import app.listeners.ProfileAutoSwitcher;
import app.listeners.PropertyChangeRunnable;
import app.listeners.WaitDialogRunnable;
import app.model2.SnackbarMessage;
import app.tasks.SnackbarTask;
import java.beans.PropertyChangeEvent;
import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import app.listeners.DrawerItemListener;
import app.listeners.MainDrawerToggle;
import app.enigma.web.Enigma2Client;
import android.graphics.Color;
import android.support.v7.widget.SearchView;
import com.github.johnkil.print.PrintView;
import app.listeners.NoOpClickListener;
import app.listeners.StopUpdateClickListener;
import app.dialogs.PremiumDialog;
import app.dialogs.RateDialogFragment;
import app.searchrequest.SearchRequestPagerAdapter;
import app.searchrequest.EpgSearchAdapter;
import java.text.SimpleDateFormat;
import android.app.NotificationManager;
import android.app.SearchableInfo;
import android.text.Html;
import app.listeners.DownloadHelper;
import dream.epg.app.DropDownLayoutListener;
import app.listeners.FolderChoiceListener;
import app.listeners.NoOpDialogListener;
import app.listeners.PowerChangeListener;
import app.listeners.SearchCloseListener;
import app.listeners.SortOptionListener;
import app.listeners.StopServiceListener;
import app.dialogs.AboutDialog;
import app.model2.ExtraKeys;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import java.lang.reflect.Field;
import app.listeners.DialogDismissListener;
import app.listeners.EmptyClickListener;
import app.listeners.IdleClickListener;
import app.listeners.MainActivityClickListener;
import app.listeners.PiconUpdateClickListener;
import app.ui.dialogs.ChangeLog;
import app.dialogs.UpdateProgressDialog;
import app.tasks.BouquetDataTask;
import app.tasks.PlaceholderAction;
import app.tasks.PowerCommandTask;
import java.text.MessageFormat;
import java.util.TimeZone;

/**
 * setupContent registers this activity with EpgManager.addListener, so propertyChange may be
 * called from whichever thread fires an event; most branches there that touch views go through
 * runOnUiThread.
 */
public class MainActivity extends AppCompatActivity implements PropertyChangeListener {

	/**
	 * Tab number of the page in the container, 0–15. getFragmentClassName, getFragmentTag,
	 * inflateMenuForType and updateMenuItems all switch on it, so the same number must mean the
	 * same page in each. Because the field is static it outlives a single activity instance;
	 * onSaveInstanceState also stores it under "tabIndex" and setupContent reads it back.
	 */
	public static int currentTab;
	/**
	 * Fragment most recently placed in the container by handleBack, showSearchFragment or a
	 * fragment listener. navigateToPosition and selectDrawerItem set it to null when the tab
	 * changes, so most readers fall back to findFragmentByTag(getFragmentTag()) when it is null.
	 */
	public static DreamFragment currentFragment;
	/**
	 * Receiver-relative download URL built by showDownloadDialog(String, long) from the
	 * URL-encoded file name, or empty when file download is disabled; onActivityResult hands it to
	 * the FileDownloadTask.
	 */
	public static String downloadPath;
	/**
	 * Hand-kept back stack of pages, with the last element as the top. showSearchFragment and
	 * fragment code push onto it, popFragment removes from the end, and navigateToPosition clears
	 * it when asked to, unless a timer editor (TimerListener) is showing.
	 */
	public static List<DreamFragment> fragmentStack = new ArrayList<>();
	/**
	 * Shared progress dialog. showChangelog's picon update creates it; dismissProgressDialog,
	 * DatabaseResetTask and the LOCATIONS_CHANGED event dismiss it.
	 */
	public static ProgressDialog progressDialog = null;
	/**
	 * True while the tablet detail pane (R.id.fragmentDetail) is expanded. Every place that
	 * shrinks the pane to 0×0 clears it. resolveFragment reads it to send actions from a detail
	 * view to the list beneath it.
	 */
	public static boolean detailShown = false;
	/**
	 * Profile name that showChangeProfileDialog looks up among the profile names to decide which
	 * profile id becomes active; it is also the value sent with PROFILE_CHANGED.
	 */
	public static String currentTitle = "";
	/**
	 * Menu position checked when the stream-target popup (action_airplay) opens; getItem is called
	 * with it directly, so it must be below the popup's item count.
	 */
	public static int lastProfilePosition = 0;
	/**
	 * Position of the destination chosen in the download folder dialog. showDownloadDialog resets
	 * it to 0 to match the initially checked entry.
	 */
	public static int downloadIndex = -1;
	/**
	 * Keeps the free/premium notice in showStartupDialogs to once per process, even when the
	 * activity is recreated.
	 */
	public static boolean freeDialogShown = false;
	/**
	 * Tab chosen in the drawer. selectDrawerItem copies the old value into lastDrawerPosition
	 * before replacing it, and onResume re-checks the matching drawer entry from it.
	 */
	public static int selectedTab = 0;
	/**
	 * Spinner position that selectActiveProfileInSpinner last selected, kept in step with the
	 * spinner's own selection.
	 */
	public static int startCount = 0;
	/**
	 * Name of the file being downloaded; onActivityResult uses it both in the task name and as the
	 * task's file argument.
	 */
	public static String currentTag = "";
	/**
	 * Expected download size in bytes that onActivityResult passes to FileDownloadTask together
	 * with currentTag and downloadPath.
	 */
	public static long downloadLength = 0L;
	/**
	 * Whether the drawer header shows a first upcoming timer. updateDrawerHeader sets it and
	 * updateHeaderLayout picks the header height from it and timer2Active.
	 */
	public boolean timerActive;
	public boolean timer2Active;
	/**
	 * Set by onNewIntent for a search intent. The next onResume then skips its one-time setup
	 * (auto switcher, launch intent, wizard check) and resets it to false.
	 */
	public boolean headerLoaded;
	/**
	 * Bottom sheet opened by the action_bq item. Listener classes reach it through
	 * getBouquetSheet.
	 */
	public BouquetSelectionSheet bouquetSheet;
	/**
	 * True from onResume until onPause, whatever the drawer's real state. The PROFILE_SEARCHING
	 * and PROFILE_CHANGED toasts only appear while it is true.
	 */
	public boolean drawerOpen;
	/**
	 * Menu built by the last onCreateOptionsMenu. showSearchFragment uses it to collapse the
	 * search-result action view, and getMenu returns it.
	 */
	public Menu optionsMenu;
	public DrawerLayout drawerLayout;
	public ActionBarDrawerToggle drawerToggle;
	public int selectedNavigationItem;
	/**
	 * Screen on/off receiver. setupContent registers it and onDestroy unregisters it.
	 */
	public AppState appState;
	/**
	 * Limits the no-connection snackbar to one per offline period. PROFILE_CHANGED sets it when it
	 * posts the snackbar and clears it whenever a non-dirty profile is reported.
	 */
	public boolean searchPending;
	public NavigationView navigationView;
	public Spinner profileSpinner;
	/**
	 * Fragment that navigateToPosition committed last; it is what navigateToPosition returns.
	 */
	public static Fragment activeFragment = null;
	/**
	 * Refresh item whose icon onOptionsItemSelected swaps while a refresh runs. The
	 * REFRESH_FINISHED, ERROR_OCCURED and data-update-finished events restore the icon and clear
	 * it.
	 */
	public MenuItem pendingMenuItem = null;
	/**
	 * Set when action_keyboard forces the soft keyboard open. While it is true and the remote
	 * control page is shown, onKeyUp forwards typed keys to the receiver.
	 */
	public boolean keyboardShown = false;
	/**
	 * True while updatePowerState shows the "now" line in the header. updateHeaderLayout then
	 * keeps the timer title hidden and, when no timer is shown, adds 20 dp and drops the profile
	 * row's top margin.
	 */
	public boolean compactHeaderMode = false;

	/**
	 * Static accessors let listener classes outside this class reach the drawer, profile spinner,
	 * bouquet sheet and download index of a given activity.
	 */
	public static DrawerLayout getDrawerLayout(MainActivity activity) {
		return activity.drawerLayout;
	}

	public static Spinner getProfileSpinner(MainActivity activity) {
		return activity.profileSpinner;
	}

	public static BouquetSelectionSheet getBouquetSheet(MainActivity activity) {
		return activity.bouquetSheet;
	}

	/**
	 * downloadIndex is static, so the activity argument only names the receiver; every instance
	 * reads and writes one shared value.
	 */
	public static int getDownloadFolderIndex(MainActivity activity) {
		return activity.downloadIndex;
	}

	public static void setDownloadFolderIndex(MainActivity activity, int index) {
		activity.downloadIndex = index;
	}

	/**
	 * Does nothing when no dialog exists. Dismiss failures, such as a window already gone, are
	 * swallowed so that the VIEWSETTINGS_CHANGED broadcast still goes out and listeners redraw.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			EpgManager.getInstance(this).notifyListeners("VIEWSETTINGS_CHANGED", null);
		}
	}

	/**
	 * Opens the premium edition's store page through ACTION_VIEW. When no app can handle it, the
	 * exception is swallowed and nothing happens. handleIntent calls this for the INTENT_SALE
	 * action.
	 */
	public void openPremiumStore() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.zenrotec.dreamepg.premium"));
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * With more than one profile, lets the user pick the profile to wake from a list;
	 * ChannelSelectListener gets the ids to map the chosen row back. With one profile it wakes it
	 * straight away.
	 */
	public void showWakeOnLanDialog() {

		// Names and ids come back as two separate lists. Row i of the dialog is assumed to match
		// id i, so both must be in the same order.
		List<String> nets = Preferences.getInstance(this).getProfileNames();
		List<String> ueids = Preferences.getInstance(this).getProfileIds();

		if (nets.size() > 1) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());
			dialog.setTitle(getResources().getString(R.string.wol_title)).setItems(nets.toArray(new CharSequence[nets.size()]), new ChannelSelectListener(this, ueids));

			try {
				dialog.create().show();
			} catch (Exception e) {
			}
		} else {

			// Send only if one profile is configured - skip dialog
			int selectedIndex = 0;
			// Ids are stored as strings and parsed here. An empty id list or a non-numeric id
			// throws, because nothing guards this path.
			sendWakeOnLan(Integer.valueOf(Integer.parseInt(ueids.get(selectedIndex))));
		}
	}

	// Removes a search page from the top of the stack
	public final SearchFragment popTopPage() {
		// Only a SearchFragment on top is removed; any other top entry, an empty stack or a null
		// stack leave the stack as it is. handleBack and selectDrawerItem call this after
		// getTopPage has found a search page.
		if (fragmentStack != null && fragmentStack.size() > 0) {
			if (fragmentStack.get(fragmentStack.size() - 1) instanceof SearchFragment) {
				fragmentStack.remove(fragmentStack.size() - 1);
			}
		}

		return null;
	}

	/**
	 * Keeps the drawer spinner in step with the active profile. Failures are logged rather than
	 * thrown, because this also runs from event callbacks.
	 */
	public void selectActiveProfileInSpinner() {
		try {
			if (profileSpinner != null) {
				// When preferences are not dirty, the spinner entry whose text equals the active
				// profile name is selected; with no match the selection stays as it was.
				if (!Preferences.getInstance(this).dirty) {
					for (int i = 0; i < profileSpinner.getCount(); i++) {
						if (profileSpinner.getItemAtPosition(i).equals(Preferences.peekInstance().getActiveProfileName())) {
							profileSpinner.setSelection(i);
							startCount = i;
							break;
						}
					}
				} else {
					// Dirty preferences are shown as offline, and the offline choice is the last
					// spinner position, so that position is selected.
					profileSpinner.setSelection(profileSpinner.getCount() - 1);
					startCount = profileSpinner.getCount() - 1;
				}
			}
		} catch (Exception e) {
			EpgManager.logError("Exception", e);
		}
	}

	/**
	 * Reads three profile-scoped settings: auto-update enabled (default false), interval string
	 * (default "0") and last update time (default 0). scheduleUpdates, scheduleUpdateAlarm(String)
	 * and scheduleDataUpdate make the same setAlarm call with one of these replaced by the value
	 * from an event.
	 */
	public void scheduleUpdateAlarm() {
		AlarmManagerReceiver.setAlarm(this, Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_dataupdate"), false),
				Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("update_interval"), "0"),
				Preferences.peekInstance().getPrefs().getLong(Preferences.peekInstance().toProfileKey("update_time"), 0L), false);
	}

	/**
	 * Activates the profile named by currentTitle, broadcasts PROFILE_CHANGED, then shows the
	 * profile list so the user can pick another; ProfileSelectListener handles the pick.
	 */
	public void showChangeProfileDialog() {
		int alertDialogTheme = EpgManager.getInstance(this).getAlertDialogTheme();
		AlertDialog.Builder p = new AlertDialog.Builder(this, alertDialogTheme);
		p.setTitle(R.string.change_profile_title);

		// The offline entry goes after all profiles, so its index equals the profile count. For
		// example, three profiles put offline at index 3.
		List<String> nets = Preferences.getInstance(this).getProfileList(true);
		nets.add(getString(R.string.offline_title));

		// Clears the "offline (name)" or "profile name" subtitle; PROFILE_CHANGED sets it again.
		if (getSupportActionBar() != null)
			getSupportActionBar().setSubtitle(null);

		// With dirty cleared, the PROFILE_CHANGED handler takes its non-dirty branch and shows the
		// profile as online.
		Preferences.getInstance(this).dirty = false;

		int selectedIndex = 0;
		Preferences tmp = Preferences.getInstance(this);
		String lastTitle = currentTitle;

		// selectedIndex counts the profiles listed before the one named currentTitle. For example,
		// names [A, B, C] with title "B" give 1, so key 1 becomes active. With no match it ends at
		// the list size, and the size check below skips the save. This relies on getProfileNames
		// and getProfileIds being in the same order.
		for (String title : tmp.getProfileNames()) {
			if (lastTitle.equals(title)) {
				EpgManager.log("Profile active: " + lastTitle, false, false, false);
				break;
			}
			selectedIndex++;
		}
		// When no name matched, selectedIndex equals the list size, so this check skips the save
		// and the active id stays as it was.
		if (tmp.getProfileIds().size() > selectedIndex) {
			tmp.activeProfileId = Integer.valueOf(tmp.getProfileIds().get(selectedIndex));

			// "active_profile" goes into the global preferences, not a profile-scoped key. commit
			// writes it synchronously, before the PROFILE_CHANGED listeners read it.
			SharedPreferences.Editor editor = Preferences.peekInstance().editPrefs();
			editor.putInt("active_profile", tmp.activeProfileId);
			editor.commit();
		}

		EpgManager.getInstance(this).notifyListeners("PROFILE_CHANGED", currentTitle);

		// The same array backs the dialog rows and is given to the listener, so a chosen position
		// maps directly back to a name or to the offline entry.
		CharSequence[] charSequence = nets.toArray(new CharSequence[nets.size()]);
		ProfileSelectListener listener = new ProfileSelectListener(this, charSequence, nets);
		p.setItems(charSequence, listener);

		try {
			AlertDialog dialog = p.create();
			dialog.show();
		} catch (Exception e) {
		}
	}

	public void showSetupWizard() {
		// Sets a fixed list of profile-scoped version flags to true before the wizard starts.
		// setupContent reads some of these keys (v350, v353) when deciding which migrations and
		// changelog to run.
		Preferences.peekInstance().putProfileBoolean("v2", true);
		Preferences.peekInstance().putProfileBoolean("v21", true);
		Preferences.peekInstance().putProfileBoolean("v22", true);
		Preferences.peekInstance().putProfileBoolean("v23", true);
		Preferences.peekInstance().putProfileBoolean("v231", true);
		Preferences.peekInstance().putProfileBoolean("v240", true);
		Preferences.peekInstance().putProfileBoolean("v250", true);
		Preferences.peekInstance().putProfileBoolean("v252", true);
		Preferences.peekInstance().putProfileBoolean("v300", true);
		Preferences.peekInstance().putProfileBoolean("v301", true);
		Preferences.peekInstance().putProfileBoolean("v302", true);
		Preferences.peekInstance().putProfileBoolean("v303", true);
		Preferences.peekInstance().putProfileBoolean("v304", true);
		Preferences.peekInstance().putProfileBoolean("v305", true);
		Preferences.peekInstance().putProfileBoolean("v310", true);
		Preferences.peekInstance().putProfileBoolean("v350", true);
		Preferences.peekInstance().putProfileBoolean("v353", true);
		// Dirty preferences make PROFILE_CHANGED show the offline subtitle and make the spinner
		// select its last (offline) position.
		Preferences.getInstance(this).dirty = true;

		// Open wizard
		Intent intent = new Intent(this, WizardActivityMaterial.class);
		startActivity(intent);
		// The wizard replaces this screen; finishing here removes MainActivity from the back
		// stack.
		finish();
	}

	/**
	 * Rebuilds the drawer header: up to two upcoming timers, the header height, the profile
	 * spinner (only when there are at least two profiles) and the power spinner. Any failure is
	 * logged and the header keeps its previous state.
	 */
	public void updateDrawerHeader() {

		try {
			int count = Preferences.getInstance(this).getProfileNames().size();

			boolean hasProfiles = count > 1;
			if (navigationView != null && navigationView.findViewById(R.id.layout_navheader_top) != null) {
				TimerItem service = null;
				TimerItem service2 = null;
				// Showing timers in the drawer defaults to on, except where EpgManager reports a
				// restricted build.
				boolean check_timer = Preferences.getInstance(this).getPrefs()
						.getBoolean(Preferences.getInstance(this).toProfileKey("check_timer_drawer"), !EpgManager.getInstance(this).isRestricted());

				if (check_timer)
					for (TimerItem timer : EpgManager.getInstance(this).getTimers()) {
						// Timers that have already ended are skipped. The first two remaining, in
						// the order getTimers returns them, fill the two rows; the loop stops at
						// the second.
						if (new java.util.Date().before(timer.endDate)) {
							if (service == null) {
								service = timer;
							} else {
								service2 = timer;
								break;
							}
						}
					}

				// A null timer hides its row, so fewer than two upcoming timers leave the matching
				// rows hidden.
				showNextEventInfo(service, R.id.textview_timer, R.id.icon_timer1, R.id.layout_timer);
				showNextEventInfo(service2, R.id.textview_timer2, R.id.icon_timer2, R.id.layout_timer2);

				// These flags must be set before updateHeaderLayout, which picks the header height
				// from them.
				timerActive = service != null;
				timer2Active = service2 != null;

				updateHeaderLayout();

				// With a single profile there is nothing to switch, so the profile row is hidden.
				if (!hasProfiles)
					navigationView.findViewById(R.id.layout_profiles).setVisibility(View.GONE);
				else {

					navigationView.findViewById(R.id.layout_profiles).setVisibility(View.VISIBLE);

					// Spinner
					profileSpinner = (Spinner) navigationView.findViewById(R.id.spinner_profile);
					if (profileSpinner != null) {
						// A fresh adapter is built on each refresh. The active profile is selected
						// before ProfileSpinnerListener is attached.
						profileSpinner.setAdapter(new OfflineSpinnerAdapter(profileSpinner, MainActivity.this, R.layout.custom_spinner));
						selectActiveProfileInSpinner();
					}
					profileSpinner.setOnItemSelectedListener(new ProfileSpinnerListener(this));
				}
			}
			// The power spinner is refreshed even when the header view is missing;
			// setupPowerSpinner has its own exception handling.
			setupPowerSpinner();
		} catch (Exception e) {
			EpgManager.logError("Exception in updateDrawerHeader", e);
		}
	}

	/**
	 * Sets the header height (in dp, converted by EpgManager.dpToPx) from how many timers are
	 * shown, whether profiles exist and compact mode. With dpTotal 0 the heights are: no timer 55
	 * dp, or 85 dp with profiles (plus 20 dp in compact mode); one timer 105 or 135 dp; two timers
	 * 130 or 160 dp. Profiles always add 30 dp. Errors from missing views are swallowed.
	 */
	public void updateHeaderLayout() {
		try {
			int dpTotal = getDrawerTabOffset();
			if (navigationView != null) {
				boolean hasProfiles = Preferences.getInstance(this).getProfileNames().size() > 1;
				if (!timerActive && !timer2Active) {
					navigationView.findViewById(R.id.layout_timer_title).setVisibility(View.GONE);
					// Worked example: no timers, compact mode, several profiles gives (20 + 0) +
					// 85 = 105 dp; the same without compact mode gives 85 dp.
					int height = (compactHeaderMode ? 20 : 0) + dpTotal;
					navigationView.findViewById(R.id.layout_navheader_top).getLayoutParams().height = EpgManager.dpToPx(hasProfiles ? height + 85 : height + 55);
					((LinearLayout.LayoutParams) ((RelativeLayout) navigationView.findViewById(R.id.layout_profiles)).getLayoutParams()).setMargins(0, compactHeaderMode ? 0 : EpgManager.dpToPx(8), 0, 0);
				} else if (timerActive && !timer2Active) {

					// In compact mode the "now" line takes the place of the timer title, so the
					// title stays hidden.
					if (!compactHeaderMode)
						navigationView.findViewById(R.id.layout_timer_title).setVisibility(View.VISIBLE);
					navigationView.findViewById(R.id.layout_timer2).setVisibility(View.GONE);
					navigationView.findViewById(R.id.layout_navheader_top).getLayoutParams().height = EpgManager.dpToPx(hasProfiles ? dpTotal + 135 : dpTotal + 105);
					((LinearLayout.LayoutParams) ((RelativeLayout) navigationView.findViewById(R.id.layout_profiles)).getLayoutParams()).setMargins(0, EpgManager.dpToPx(8), 0, 0);
				} else {

					if (!compactHeaderMode)
						navigationView.findViewById(R.id.layout_timer_title).setVisibility(View.VISIBLE);
					navigationView.findViewById(R.id.layout_timer2).setVisibility(View.VISIBLE);
					navigationView.findViewById(R.id.layout_navheader_top).getLayoutParams().height = EpgManager.dpToPx(hasProfiles ? dpTotal + 160 : dpTotal + 130);
					((LinearLayout.LayoutParams) ((RelativeLayout) navigationView.findViewById(R.id.layout_profiles)).getLayoutParams()).setMargins(0, EpgManager.dpToPx(8), 0, 0);
				}
		}
		} catch (Exception e) {

		}
	}

	/**
	 * Builds the power state spinner in the drawer. Its initial state is read from the new adapter
	 * before the adapter is attached and passed to updatePowerState, which shows or hides the
	 * "now" line. A missing navigationView throws inside the try and is logged.
	 */
	public void setupPowerSpinner() {
		try {
			Spinner spinner = (Spinner) navigationView.findViewById(R.id.spinner_power);
			if (spinner != null) {

				PowerStateSpinnerAdapter psa = new PowerStateSpinnerAdapter(spinner, MainActivity.this, R.layout.custom_spinner, this);
				int init = psa.powerState;
				spinner.setAdapter(psa);
				spinner.setOnItemSelectedListener(new PowerSpinnerListener(this, spinner));

				updatePowerState(Integer.valueOf(init));
			}
		} catch (Exception e) {
			EpgManager.logError("Exception", e);
		}
	}

	@Override
	public void attachBaseContext(Context newBase) {
		try {
			// Wraps the base context with the app's chosen language before any resource is read,
			// so the whole activity uses that locale.
			super.attachBaseContext(EpgManager.loadLanguage(newBase));
		} catch (Exception e) {
			EpgManager.logError("Exception in attachBaseContext", e);
		}
	}

	public String getFragmentClassName() {
		// Tab number to fragment class; this must agree with getFragmentTag, getPositionForClass
		// and tabToDrawerId. Numbers outside 0–15 give null. selectDrawerItem handles 16–18 itself
		// and never stores them as a tab.
		if (currentTab == 0)
			return EpgNowFragment.class.getName();
		else if (currentTab == 1)
			return EpgSingleFragment.class.getName();
		else if (currentTab == 2)
			return TimelineFragment.class.getName();
		else if (currentTab == 4)
			return MoviesFragment.class.getName();
		else if (currentTab == 5)
			return TimerFragment.class.getName();
		else if (currentTab == 6)
			return RemoteControlFragment.class.getName();
		else if (currentTab == 8)
			return ZapFragment.class.getName();
		else if (currentTab == 9)
			return StreamFragment.class.getName();
		else if (currentTab == 12)
			return ScreenshotFragment.class.getName();
		else if (currentTab == 13)
			return MessageFragment.class.getName();
		else if (currentTab == 15)
			return DeviceInfoFragment.class.getName();
		else if (currentTab == 7)
			return NowPlayingFragment.class.getName();
		else if (currentTab == 3)
			return EpgMagazineFragment.class.getName();
		else if (currentTab == 10)
			return SearchRequestFragment.class.getName();
		else if (currentTab == 11)
			return BouquetListFragment.class.getName();
		else if (currentTab == 14)
			return SignalFragment.class.getName();
		return null;
	}

	public DreamFragment getCurrentPage() {
		// Resolves strictly: when a detail view sits in the expanded tablet pane, the list
		// fragment beneath it is returned if it has selected events.
		return findCurrentFragment(true);
	}

	public Class<?> getDownloadServiceClass() {
		return DownloadService.class;
	}

	public ActionBarDrawerToggle getDrawerToggle() {
		return drawerToggle;
	}

	public Date getLastUpdateDate() {
		try {
			// PackageInfo.lastUpdateTime is the install or last update time in milliseconds. If
			// the lookup fails the current time is returned, so the 72-hour check in
			// showStartupDialogs does not pass.
			return new Date((getPackageManager().getPackageInfo(getPackageName(), 0)).lastUpdateTime);
		} catch (Exception e) {
		}

		return new Date();
	}

	public Menu getMenu() {
		return optionsMenu;
	}

	public final SearchFragment getTopPage() {
		// Returns the top stack entry only when it is a search page; onCreateOptionsMenu and
		// handleBack use this to know that a search lies beneath the current view.
		if (fragmentStack != null && fragmentStack.size() > 0) {
			DreamFragment fragment = fragmentStack.get(fragmentStack.size() - 1);
			if (fragment instanceof SearchFragment) {
				return (SearchFragment) fragment;
			}
		}

		return null;
	}

	public Class<?> getSettingsActivityClass() {
		return SettingsActivity.class;
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {

		// Any RESULT_OK with data on API 21+ is treated as the document chosen in the picker
		// started by showDownloadDialog(String); the request code is not compared.
		super.onActivityResult(requestCode, resultCode, data);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			if (resultCode == Activity.RESULT_OK) {

				if (data != null) {
					try {
						// Get Uri from Storage Access Framework.
						Uri treeUri = data.getData();
						// Only the read and write grant bits are kept, because
						// takePersistableUriPermission accepts just those. Persisting the grant
						// lets the background download keep writing to the URI.
						final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

						// The chosen document URI is passed both as a string and as a Uri,
						// together with the receiver path, size and file name stored when the
						// download dialog opened.
						FileDownloadTask fileDownloadTask = new FileDownloadTask("Download " + currentTag, BaseTask.TaskPriority.BACKGROUND, currentTag, treeUri.toString(), downloadPath, downloadLength, treeUri);
						TaskManager.getInstance(this).addTask(fileDownloadTask);
					} catch (final Exception e) {
						EpgManager.logError("Error in onActivityResultLollipop", e);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While EpgManager reports an open dialog, back presses are ignored entirely.
		if (EpgManager.dialogOpen) {
			EpgManager.log("Ignoring back on dialog open", false, false, false);
			return;
		}
		try {
			// goBack returns false when there is no earlier page. The activity then finishes only
			// if check_close_app is on (default true); otherwise it stays. super.onBackPressed is
			// not called here, so the framework default back handling does not run.
			if (!goBack()) {
				EpgManager.log("super.onBackPressed: finishing", false, false, false);

				if (Preferences.getInstance(this).getPrefs().getBoolean(Preferences.getInstance(this).toProfileKey("check_close_app"), true))
					finish();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The drawer toggle must see the new configuration to redraw its indicator correctly.
		if (drawerToggle != null)
			drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		// setupContent builds the UI and opens the first tab; it may also start the wizard and
		// finish this activity.
		setupContent(savedInstance);

		String tag = "MainActivity.onCreate " + this;

		// Profile-scoped launch counter, incremented once per activity creation.
		Preferences.getInstance(this).putProfileInt("count", Preferences.getInstance(this).getProfileInt("count", 0).intValue() + 1);

		// Wakes the screen when EpgManager has a pending request, except in restricted builds.
		if (EpgManager.getInstance(this).screenOnRequested && !EpgManager.getInstance(this).isRestricted())
			EpgManager.getInstance(this).turnScreenOn(MainActivity.this);

		Preferences crashPrefs = Preferences.getInstance(getApplicationContext());
		// A crash text left from a previous run is logged and cleared first, so this dialog
		// appears only once per crash. "Yes" then queues a ContactTask carrying the crash text.
		if (crashPrefs.getPrefs().getString(crashPrefs.toProfileKey("LAST_CRASH"), "").length() > 0) {
			Preferences prefs = Preferences.getInstance(getApplicationContext());
			String crashLog = prefs.getPrefs().getString(prefs.toProfileKey("LAST_CRASH"), "");
			EpgManager.log(crashLog, false, false, false);
			Preferences.getInstance(getApplicationContext()).putProfileString("LAST_CRASH", "");
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, EpgManager.getInstance(MainActivity.this).getAlertDialogTheme());
			builder.setTitle(R.string.app_crash_title);
			builder.setMessage(R.string.app_crash_msg);

			builder.setPositiveButton(R.string.yes, (dialogInterface, which) -> {
				TaskManager.getInstance(MainActivity.this).addTask(new ContactTask("Contact", BaseTask.TaskPriority.NORMAL_BEFORE, "Application crash", crashLog, MainActivity.this, null, true));
			});
			builder.setNegativeButton(R.string.cancel, null);
			Dialog dialog = builder.create();
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}
	}

	public boolean isDrawerOpen;

	/**
	 * Tab that was selected before the last drawer selection; selectDrawerItem keeps it up to
	 * date.
	 */
	public static int lastDrawerPosition = 0;
	public static int savedTabPosition = 0;
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Fragment menus
		if (currentFragment != null && currentFragment instanceof AutoTimerEditFragment) {
			getMenuInflater().inflate(R.menu.menu_actionbar_autotimer_edit, menu);
			
			MenuItem item = menu.findItem(R.id.menu_autotimer_delete);
			if (item != null) {
				AutoTimer settings = AutoTimerEditFragment.settings;
				// The delete item appears only when the static settings being edited have a
				// non-empty name.
				boolean visible = settings != null && settings.name != null && settings.name.length() > 0;
				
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
			// For a detail view opened from a search, the menu follows the search pager's current
			// page: movie list, timer list or plain EPG.
			if (getTopPage() != null && currentFragment != null && currentFragment instanceof EventDetailFragment) {
				// Check if the top page is a movielist and build a movie dependent menu, otherwise a timer or default menu
				SearchFragment f = (SearchFragment) getTopPage();
				if (f.page != null && f.page instanceof BasePagerAdapter && ((SearchPager) f.page).currentPage() != null && ((SearchPager) f.page).currentPage() instanceof MovieRecyclerViewAdapter) {
					getMenuInflater().inflate(R.menu.menu_actionbar_movie, menu);
					EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menu, this, null);
				} else if (f.page != null && f.page instanceof BasePagerAdapter && ((SearchPager) f.page).currentPage() != null && ((SearchPager) f.page).currentPage() instanceof TimerAdapter) {
					getMenuInflater().inflate(R.menu.menu_actionbar_timer, menu);			
					EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menu, this, null);
				} else {
					getMenuInflater().inflate(R.menu.menu_actionbar_baseepg, menu);			
					EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menu, this, null);
				}
			} else {
				// The search page itself shows only the search menu.
				getMenuInflater().inflate(R.menu.menu_search, menu);
			}
		} else if (currentFragment != null && currentFragment instanceof EventDetailFragment && currentFragment.getSelectedEvent() != null) {			
			// Order matters here: a movie wins over a recording, which wins over a saved search,
			// which wins over a bouquet; anything else gets the base EPG menu.
			if (currentFragment.getSelectedEvent().isMovie()) {
				getMenuInflater().inflate(R.menu.menu_actionbar_movie, menu);				
			} else if (currentFragment.getSelectedEvent().recording) {
				getMenuInflater().inflate(R.menu.menu_actionbar_timer, menu);
			} else if (currentFragment.getSelectedEvent() instanceof SearchQuery) {
				getMenuInflater().inflate(R.menu.menu_actionbar_searchrequest, menu);
			} else if (currentFragment.getSelectedEvent() instanceof ServiceGroup) {	
				getMenuInflater().inflate(R.menu.menu_bouquet_detail, menu);
				MenuItem item = menu.findItem(R.id.menu_add_services);
				// Adding services is offered only while the bouquet detail is in the expanded
				// pane.
				if (item != null)
					item.setVisible(detailShown);				
			} else {
				getMenuInflater().inflate(R.menu.menu_actionbar_baseepg, menu);
			}
			// Lets the event adapter enable or hide items according to the selected event.
			EpgCursorAdapter.updateMenuItems(currentFragment, currentFragment.getSelectedEvent(), menu, this, null);
		} else {		
			inflateMenuForType(currentTab, menu);
		}

		// Global visibility rules run after every inflation, whichever branch built the menu.
		updateMenuItems(menu);

		optionsMenu = menu;
		return true;
	}
	
	@Override
	public void onDestroy() {
		try {
			String s = "MainActivity.onDestroy " + this;
			// Unregistering fails if registration failed in setupContent; that failure is ignored
			// so that super.onDestroy still runs.
			unregisterReceiver(this.appState);	
		} catch (Exception ex) {			
		}
		
		super.onDestroy();
	}
	
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String s = "Key:" + keyCode + " Event: " + event.getAction();
		
		// currentFragment can be null after a tab switch, so the tab's tagged fragment is used
		// instead.
		DreamFragment df = currentFragment;
		if (df == null)
			df = (DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag());
		// Enter on the remote control page is consumed on key down; onKeyUp sends it to the
		// receiver when the keyboard is open.
		if (df != null && df instanceof RemoteControlFragment && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			EpgManager.log("Keydown ENTER", false, false, false);
			return true;
		}
		
		// use_volumekeys chooses what the hardware volume keys send: 1 volume, 2 up/down, 3
		// zapping. Each mode pairs a name with a receiver key code. With any value above 0 the
		// volume keys are consumed and never change the phone's own volume.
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
				// A random UUID in the task name gives every press a distinct task name.
				TaskManager.getInstance(this).addTask(new RemoteButtonTask(("RC key up " + UUID.randomUUID().toString()), BaseTask.TaskPriority.NORMAL, volup, null));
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
        	
        	// Keys are forwarded only when action_keyboard opened the keyboard and the remote
        	// control page is showing.
        	if (keyboardShown) {        	
        		DreamFragment df = currentFragment;
        		if (df == null)
        			df = (DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag());
        		if (df != null && df instanceof RemoteControlFragment) {                    	 			
        			// Action 1 is KeyEvent.ACTION_UP, so each key is sent once, on release.
        			if (1 == event.getAction()) {   
            			String s = "Key: " + keyCode + " Event: " + event.toString();     
            			
            			// Delete maps to the receiver's Back key, Enter to its Down key, Space to
            			// a text space; any other key is sent as its Unicode character, and a key
            			// with no character gives char 0.
            			if (keyCode == KeyEvent.KEYCODE_DEL) {
            				SearchHit hit = new SearchHit("Back", "412");
            				TaskManager.getInstance(this).addTask(new RemoteButtonTask(("Remotekey Back" + UUID.randomUUID().toString()), BaseTask.TaskPriority.NORMAL, hit, null));
            			} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            				// Enter is pressed
            				SearchHit hit = new SearchHit("Down", "108");	            				
            				TaskManager.getInstance(this).addTask(new RemoteButtonTask(("Remotekey Down" + UUID.randomUUID().toString()), BaseTask.TaskPriority.NORMAL, hit, null));
            				// Only Enter is consumed; other keys still reach super.onKeyUp.
            				return true;
            			} else if (keyCode == KeyEvent.KEYCODE_SPACE) {
            				// Keyboard space is pressed
            				String text = " ";            				
            				TaskManager.getInstance(this).addTask(new RemoteButtonTask(("Remotekey Space_" + UUID.randomUUID().toString()), BaseTask.TaskPriority.NORMAL, text));
            			} else {
	            			char pressedKey = (char) event.getUnicodeChar();         
	            			            				 
	            			String text = String.valueOf(pressedKey);
	            						
	            			TaskManager.getInstance(this).addTask(new RemoteButtonTask(("Remotekey " + text + "_" + UUID.randomUUID().toString()), BaseTask.TaskPriority.NORMAL, text));
            			}
        			}
        		}                		
        	}
        } catch (Exception ex) {
        	EpgManager.logError("Exception in onKeyUp", ex);
        }
        	
	    return super.onKeyUp(keyCode, event);
	}	
	

	@Override
	public void onNewIntent(Intent intent) {
		EpgManager.log("MainActivity.onNewIntent", false, false, false);

		// A search intent sets headerLoaded so that the next onResume skips handling the launch
		// intent and its other one-time setup.
		if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {			
			headerLoaded = true;

			String query = intent.getStringExtra(SearchManager.QUERY);

			showSearchFragment(query, -1);
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// A view intent's last path segment is used as the search text.
			Uri u = intent.getData();

			if (u != null) {
				String query = u.getLastPathSegment();
				showSearchFragment(query, -1);			
			}


		} else {
			// Other intents (widget, notification and sale actions) are handled by handleIntent.
			handleIntent(intent);
		}
	}
    public boolean refreshPending = false;
    public boolean restartPending = false;

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The drawer toggle gets the first chance, so the home button opens the drawer while its
        // indicator is enabled.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Settings is matched by title, not id, and opens before any fragment is looked up.
        if (getString(R.string.menu_settings).equals(item.getTitle())) {
            startActivity(new Intent(this, getSettingsActivityClass()));
            return super.onOptionsItemSelected(item);
        }

        DreamFragment f1 = currentFragment;
        DreamFragment f2 = null;

        // After a tab switch currentFragment is null; the tab's tagged fragment then receives the
        // action. With neither, no item is handled, but true is still returned.
        if (f1 == null) {
            f2 = (DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag());
            f1 = f2;
        }

        if (f1 != null) {

            final DreamFragment f3 = f1;
            final int pos = item.getItemId();

            // allowFragmentSwitch returns false here; a subclass can return true to claim an item
            // and skip all handling below.
            boolean handled = allowFragmentSwitch(pos, f3);

            if (!handled) {

                // Home goes back one page instead of opening the drawer once the drawer indicator
                // has been disabled.
                if (pos == android.R.id.home) {
                    goBack();
                    return true;
                }

                if (pos == R.id.menu_load) {

                    // The refresh help hint is shown at most once, by EpgManager.
                    EpgManager.getInstance(this).showHelpOnce(0, R.string.help_refresh, this);

                    // The item is kept so that propertyChange can restore the refresh icon when
                    // REFRESH_FINISHED or an error event arrives.
                    pendingMenuItem = item;

                    if (!pendingMenuItem.getIcon().equals(R.drawable.ic_remove_circle_outline_white_24dp)) {
                        pendingMenuItem.setIcon(R.drawable.ic_remove_circle_outline_white_24dp);
                        // Overview, timeline and magazine pass true to confirmBouquetUpdate; every
                        // other page passes false.
                        final boolean b = f1 instanceof EpgNowFragment
                                || f1 instanceof TimelineFragment
                                || f1 instanceof EpgMagazineFragment;
                        f3.startRefreshing();
                        f3.confirmBouquetUpdate(b);
                    }

                    f1.finishAction();

                } else if (pos == R.id.menu_zap || pos == R.id.menu_zap_svc) {
                    // Zap items for events and for services both tune the receiver through the
                    // fragment.
                    f1.tuneToService();
                } else if (pos == R.id.menu_new_autotimer) {
                    // From a search with nothing selected, the autotimer is named after the search
                    // text. From a selected event it is named after the event, limited to its
                    // service, with a time window of three hours either side of the start hour.
                    // For example, 20:15 gives 17:00 to 23:00, and 01:30 gives 22:00 to 04:00.
                    final EpgEvent selectedEvent = f1.getSelectedEvent();
                    if (f1 instanceof SearchFragment && selectedEvent == null) {
                        String title = ((SearchFragment) f1).getSearchText();
                        AutoTimer newTimer = new AutoTimer();
                        newTimer.setName(title);
                        newTimer.setChannelName(title);
                        f1.showAutoTimerEditor(this, newTimer, false, true);
                    } else if (selectedEvent != null) {
                        AutoTimer newTimer = new AutoTimer();
                        newTimer.setName(selectedEvent.getDisplayName());
                        newTimer.setChannelName(selectedEvent.getDisplayName());
                        if (selectedEvent.getStartTime() != null) {
                            Calendar cal1 = GregorianCalendar.getInstance();
                            cal1.setTime(selectedEvent.getStartTime());
                            cal1.set(Calendar.MINUTE, 0);
                            cal1.add(Calendar.HOUR_OF_DAY, -3);
                            Calendar cal2 = GregorianCalendar.getInstance();
                            cal2.setTime(selectedEvent.getStartTime());
                            cal2.set(Calendar.MINUTE, 0);
                            cal2.add(Calendar.HOUR_OF_DAY, 3);
                            newTimer.setTimespanFrom(EpgDatabase.timeFormat().format(cal1));
                            newTimer.setTimespanTo(EpgDatabase.timeFormat().format(cal2));
                        }
                        newTimer.setServicesString(selectedEvent.getServiceRef());
                        f1.showAutoTimerEditor(this, newTimer, false, true);
                    }
                } else if (pos == R.id.menu_searchgoogle) {
                    // Each search item opens a URL template with a <title> placeholder, which
                    // openEventUrl fills from the selected event.
                    EpgManager.getInstance(this).openEventUrl("https://www.google.de/search?q=<title>", f1.getSelectedEvent(), this);
                } else if (pos == R.id.menu_searchmoviepilot) {
                    EpgManager.getInstance(this).openEventUrl("http://www.moviepilot.de/suche?q=<title>", f1.getSelectedEvent(), this);
                } else if (pos == R.id.menu_searchfilmstarts) {
                    EpgManager.getInstance(this).openEventUrl("http://www.filmstarts.de/suche?q=<title>", f1.getSelectedEvent(), this);
                } else if (pos == R.id.menu_searchcsfd) {
                    EpgManager.getInstance(this).openEventUrl("http://www.csfd.cz/hledat?q=<title>", f1.getSelectedEvent(), this);
                } else if (pos == R.id.menu_searchserienjunkies) {
                    EpgManager.getInstance(this).openEventUrl("http://www.serienjunkies.de/suchen.php?s=<title>", f1.getSelectedEvent(), this);
                } else if (pos == R.id.menu_searchcustom) {
                    // A stored custom template is used directly. Without one, a dialog lets the
                    // user define it for the selected event.
                    if (Preferences.getInstance(this).getProfileString("customsearch", "").length() > 0) {
                        EpgManager.getInstance(this).openEventUrl(Preferences.getInstance(this).getProfileString("customsearch", ""), f1.getSelectedEvent(), this);
                    } else {
                        FragmentManager fm = this.getFragmentManager();
                        CustomSearchDialog2 searchDialog = new CustomSearchDialog2();
                        try {
                            searchDialog.setCallback(f1.getSelectedEvent());
                            searchDialog.show(fm, "fragment_search_dialog");
                        } catch (Exception e) {
                        }
                        f1.finishAction();
                    }
                } else if (pos == R.id.menu_new_searchrequest) {

                    // The title comes from the search text or the selected event. Even an empty
                    // title opens the search request page (tab 10) with an editor for a new query;
                    // a different page type is caught and only logged.
                    final EpgEvent selectedEvent = f1.getSelectedEvent();
                    String title = "";

                    if (f1 instanceof SearchFragment) {
                        title = ((SearchFragment) f1).getSearchText();
                    } else if (selectedEvent != null) {
                        title = selectedEvent.getDisplayName();
                    }

                    if (title != null) {
                        try {
                            SearchRequestFragment f = (SearchRequestFragment) this.selectDrawerItem(10, false, false);

                            if (f instanceof SearchRequestFragment) {
                                SearchQuery newQuery = new SearchQuery();
                                newQuery.setName(title);
                                newQuery.setChannelName(title);
                                f.showEditor(newQuery, true);
                            }
                        } catch (Exception e) {
                            EpgManager.logMessage(e.getMessage());
                        }
                    }
                    f1.finishAction();

                } else if (pos == R.id.menu_record) {

                    // From a detail view in the tablet pane, the list underneath supplies the
                    // selection, so a multi-selection is recorded as a whole.
                    f1 = this.resolveFragment(f1);

                    List<EpgEvent> selEvents = f1.getEvents();

                    // With several events selected, a numbered confirmation list with start times
                    // is shown and AddTimersClickListener creates the timers; with one event the
                    // timer editor opens instead.
                    if (f1.getEvents().size() > 1) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());
                        alert.setTitle(R.string.menu_record);
                        StringBuilder b = new StringBuilder();

                        if (selEvents.size() == 1) {
                            b.append(selEvents.get(0).getDisplayName());

                            if (selEvents.get(0).getStartTime() != null) {
                                b.append(" (");
                                b.append(EpgDatabase.weekdayDateTimeFormat().format(selEvents.get(0).getStartTime()));
                                b.append(")");
                            }

                            alert.setMessage(b.toString());

                        } else {
                            int pos2 = 1;

                            // A default movie location, when set, is written into each event's
                            // stream URL field before the timers are added.
                            String defaultDir = Preferences.peekInstance().getProfileString("default_movie_location", "");

                            for (EpgEvent selM : selEvents) {
                                b.append(pos2++);
                                b.append(". ");
                                b.append(selM.getDisplayName());

                                if (selM.getStartTime() != null) {
                                    b.append(" (");
                                    b.append(EpgDatabase.weekdayDateTimeFormat().format(selM.getStartTime()));
                                    b.append(")");
                                }

                                if (defaultDir != null && defaultDir.length() > 0) {
                                    selM.setStreamUrl(defaultDir);
                                }

                                b.append("\n");
                            }
                            alert.setMessage(b.toString());
                        }

                        alert.setPositiveButton(R.string.ok, new AddTimersClickListener(this, selEvents, f1));
                        alert.setNegativeButton(R.string.cancel, new CallbackClickListener(this, f1));

                        try {
                            AlertDialog ad = alert.create();
                            ad.show();
                        } catch (Exception e) {
                        }

                    } else {
                        f1.showTimerEditorForCurrent(this, true);
                    }

                } else if (pos == R.id.menu_imdb) {
                    f1.openImdb();
                } else if (pos == R.id.menu_moviemate) {
                    f1.openMovieMate();
                } else if (pos == R.id.menu_seriesmate) {
                    f1.openSeriesMate();
                } else if (pos == R.id.menu_timeline_bqs && f1 instanceof TimelineFragment) {
                    ((TimelineFragment) f1).showBouquetDialog();
                } else if (pos == R.id.menu_timeline_time && f1 instanceof TimelineFragment) {
                    ((TimelineFragment) f1).showTimeDialog();
                } else if (pos == R.id.menu_magazine_bqs && f1 instanceof EpgMagazineFragment) {
                    ((EpgMagazineFragment) f1).showBouquetDialog();
                } else if (pos == R.id.menu_magazine_time && f1 instanceof EpgMagazineFragment) {
                    ((EpgMagazineFragment) f1).showTimeDialog();
                } else if (pos == R.id.menu_stream_androidtv) {

                    // DEVICES_INSTALLED is a semicolon-separated list. "".split(";") gives one
                    // empty string, which is why a single blank entry also counts as no devices.
                    String devicesImp = Preferences.peekInstance().getProfileString("DEVICES_INSTALLED", "");

                    String[] devices = devicesImp.split(";");

                    boolean hasDevices = !(devices == null || devices.length == 0 || (devices.length == 1 && devices[0].trim().length() == 0));

                    // call wizardactivityTV
                    if (!hasDevices) {
                        startActivity(new Intent(this, WizardActivityTV.class));
                    }

                } else if (pos >= 4000 && pos < 4010) {

                    // Item ids 4000–4009 stand for installed TV devices, in list order: id 4001
                    // picks devices[1], the second entry of DEVICES_INSTALLED.
                    Service2 selSvc = null;
                    String title = "";
                    String imageUrl = null;

                    String devicesImp = Preferences.peekInstance().getProfileString("DEVICES_INSTALLED", "");

                    String[] devices = devicesImp.split(";");

                    boolean hasDevices = !(devices == null || devices.length == 0 || (devices.length == 1 && devices[0].trim().length() == 0));

                    // call wizardactivityTV
                    if (!hasDevices) {
                        startActivity(new Intent(this, WizardActivityTV.class));
                    } else {

                        // The event's image URL is the stream source when present; otherwise the
                        // service derived from the event supplies its event URL as the title.
                        if (f1.getSelectedEvent() != null) {
                            title = f1.getSelectedEvent().getImageUrl();
                            imageUrl = title;
                        }

                        if (imageUrl == null) {

                            if (f1.getSelectedEvent() != null) {
                                selSvc = f1.getSelectedEvent().toService();
                                title = selSvc.getEventUrl();
                            }
                        }

                        TaskManager
                                .getInstance(this)
                                .addTask(
                                        new AndroidTvStreamTask(Strings
                                                .join("Stream Android TV ", title), TaskPriority.HIGH, selSvc, true, devices[pos - 4000], imageUrl, f1.getSelectedEvent()));
                    }

                } else if (pos == R.id.menu_sort_sr || pos == R.id.menu_sort_timer) {
                    try {
                        // The timer sort popup is anchored to the search item; the search request
                        // sort popup to its own item.
                        View anchorView = findViewById(R.id.menu_sort_sr);
                        if (pos == R.id.menu_sort_timer) {
                            anchorView = findViewById(R.id.menu_search);
                        }

                        PopupMenu popup = new PopupMenu(this, anchorView);

                        String[] menuValues = getResources().getStringArray(R.array.spinner_search_sort);

                        for (String s : menuValues) {
                            popup.getMenu().add(s);
                        }

                        popup.setOnMenuItemClickListener(new MenuItemClickListener(menuValues, f1));
                        popup.show();
                        popup.getMenu().setGroupCheckable(0, true, true);
                        // The fragment's view mode is used directly as the position of the checked
                        // entry, so it must stay below the number of sort entries.
                        popup.getMenu().getItem(f1.getViewMode()).setChecked(true);
                    } catch (Exception e) {
                    }
                } else if (pos == R.id.action_bq) {

                    // The sheet broadcasts EPG_STREAMZAP_BOUQUET_SELECTED, which propertyChange
                    // passes to PropertyChangeRunnable together with the source fragment.
                    bouquetSheet = new BouquetSelectionSheet();
                    bouquetSheet.setSource(f3);
                    bouquetSheet.setFilter("EPG_STREAMZAP_BOUQUET_SELECTED");
                    bouquetSheet.setShowHidden(true);
                    bouquetSheet.show(getSupportFragmentManager(), bouquetSheet.getTag());

                } else if (pos == R.id.action_airplay) {
                    try {
                        List<String> streamMethods = new ArrayList<String>();

                        View anchorView = findViewById(R.id.menu_search);
                        PopupMenu popup = new PopupMenu(this, anchorView);

                        // The first two entries are always the in-app choices. After them come
                        // either a setup entry or one entry per installed device name.
                        // PlayerSelectMenuListener gets hasDevices to read positions.
                        streamMethods.add(getString(R.string.stream_to_app));
                        streamMethods.add(getString(R.string.stream_to_app_choose));

                        String devicesImp = Preferences.peekInstance().getProfileString("DEVICES_INSTALLED_NAMES", "");

                        String[] devices = devicesImp.split(";");

                        boolean hasDevices = !(devices == null || devices.length == 0 || (devices.length == 1 && devices[0].trim().length() == 0));

                        if (!hasDevices) {
                            streamMethods.add(getString(R.string.setup_androidtv));
                        } else {
                            for (int i = 0; i < devices.length; i++) {
                                streamMethods.add(devices[i]);
                            }
                        }

                        for (String m : streamMethods) {
                            popup.getMenu().add(m);
                        }

                        popup.setOnMenuItemClickListener(new PlayerSelectMenuListener(this, streamMethods, hasDevices));
                        popup.show();
                        popup.getMenu().setGroupCheckable(0, true, true);

                        if (popup.getMenu().getItem(lastProfilePosition) != null) {
                            popup.getMenu().getItem(lastProfilePosition).setChecked(true);
                        }
                    } catch (Exception e) {
                    }
                } else if (pos == R.id.action_keyboard) {
                    View anchorView = findViewById(R.id.menu_search);

                    if (anchorView != null) {
                        EpgManager.getInstance(this).showHelpOnce(1, R.string.help_keyboard, this);
                        // Forces the keyboard open on the search item's window; keyboardShown then
                        // makes onKeyUp forward typed keys to the receiver.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInputFromWindow(anchorView.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                        keyboardShown = true;
                    }
                } else if (pos == R.id.action_standby) {
                    try {
                        View anchorView = findViewById(R.id.menu_search);
                        // Some configurations anchor the power popup at the refresh item instead
                        // of the search item.
                        if (EpgManager.getInstance(this).useLoadAnchor()) {
                            anchorView = findViewById(R.id.menu_load);
                        }

                        PopupMenu popup = new PopupMenu(this, anchorView);

                        String[] menuValues = getResources().getStringArray(R.array.spinner_values_power);

                        for (String s : menuValues) {
                            popup.getMenu().add(s);
                        }

                        popup.setOnMenuItemClickListener(new PowerMenuItemListener(this, menuValues));
                        popup.show();
                    } catch (Exception e) {
                    }
                } else if (pos == R.id.menu_deletetimerfinished) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());
                    builder.setTitle(R.string.deletetimerfinished);
                    builder.setMessage(R.string.deletetimerfinished_msg);
                    // TimeCleanupClickListener performs the cleanup of finished timers only after
                    // confirmation.
                    builder.setPositiveButton(R.string.ok, new TimeCleanupClickListener(this));
                    builder.setNegativeButton(R.string.cancel, null);
                    Dialog ad = builder.create();
                    try {
                        ad.show();
                    } catch (Exception e) {
                    }
                } else if (pos == R.id.menu_trailer) {
                    f1.openYoutube();
                } else if (pos == R.id.menu_sort) {
                    try {
                        View anchorView = findViewById(R.id.menu_search);

                        PopupMenu popup = new PopupMenu(this, anchorView);

                        String[] menuValues = getResources().getStringArray(R.array.singleepg_values_sort);

                        // Sort entries get ids and orders 0..n−1 in group 0, which is exclusive,
                        // and the card view toggle gets id n in group 1, which is checkable alone.
                        // For example, three sort values give ids 0, 1, 2 and card view id 3 at
                        // position 3.
                        int order = 0;

                        for (String s : menuValues) {
                            popup.getMenu().add(0, order, order, s);
                            order++;
                        }
                        popup.getMenu().add(1, order, order, getString(R.string.cardview_title));

                        popup.setOnMenuItemClickListener(new ProfileMenuClickListener(this, menuValues, f1));
                        popup.show();
                        popup.getMenu().setGroupCheckable(0, true, true);
                        popup.getMenu().getItem(f1.getViewMode()).setChecked(true);

                        popup.getMenu().setGroupCheckable(1, true, false);
                        popup.getMenu().getItem(order).setChecked(Preferences.getInstance(this).getProfileBoolean("use_cardview", false));
                    } catch (Exception e) {
                    }
                } else if (pos == R.id.menu_sort_movie) {
                    try {
                        View anchorView = findViewById(R.id.menu_search);
                        // When the search item is not in the menu, the sort item itself anchors
                        // the popup.
                        if (anchorView == null) {
                            anchorView = findViewById(R.id.menu_sort_movie);

                        }
                        PopupMenu popup = new PopupMenu(this, anchorView);

                        String[] menuValues = getResources().getStringArray(R.array.spinner_values_sort);

                        for (String s : menuValues) {
                            popup.getMenu().add(s);
                        }

                        popup.setOnMenuItemClickListener(new ProfileSelectMenuListener(this, menuValues, f1));
                        popup.show();
                        popup.getMenu().setGroupCheckable(0, true, true);
                        popup.getMenu().getItem(f1.getViewMode()).setChecked(true);
                    } catch (Exception e) {
                        EpgManager.logError("Exception", e);
                    }
                } else if (pos == R.id.menu_stream || pos == R.id.menu_stream_svc) {
                    f1.zapToChannel();
                } else if (pos == R.id.menu_movie_download) {
                    // Starts the download flow for the selected recording: restoreFragmentState
                    // opens the destination dialog.
                    restoreFragmentState(f1);
                    f1.finishAction();
                } else if (pos == R.id.menu_newtimer) {
                    // A blank event starting and ending now seeds the editor for a manual timer.
                    EpgEvent selectedEvent = new EpgEvent();
                    selectedEvent.setStartTime(new Date());
                    selectedEvent.setEndTime(new Date());
                    f1.showTimerEditor(this, true, selectedEvent);
                } else if (pos == R.id.menu_newautotimer) {
                    f1.showAutoTimerEditor(this, null, true, false);
                } else if (pos == R.id.menu_parse_autotimer) {
                    // The autotimer parse task runs with its flag set to true.
                    TaskManager.getInstance(this).addTask(new ParseAutotimerTask("Parse autotimer", TaskPriority.NORMAL, true));
                } else if (pos == R.id.menu_freespace) {
                    TaskManager.getInstance(this).addTask(new FreeSpaceTask("Show free space", TaskPriority.NORMAL));
                    // The empty task is queued right after the free space task under the name
                    // "FreeSpaceCheck".
                    TaskManager.getInstance(this).addTask(new EmptyTask("FreeSpaceCheck", TaskPriority.NORMAL));
                } else if (pos == R.id.menu_delete_trash) {
                    if (f1 instanceof MoviesFragment) {
                        // Emptying the trash is only offered from the movie list.
                        TaskManager.getInstance(this).addTask(new EventAction("Delete trashcan", TaskPriority.NORMAL_BEFORE, (MoviesFragment) f1));
                    }
                } else if (pos == R.id.menu_select_all) {
                    // Ends the action mode first, then reloads the pager's current page.
                    f1.finishAction();
                    if (f1.getPage() != null && ((BasePagerAdapter) f1.getPage()).currentPage() != null) {
                        ((BasePagerAdapter) f1.getPage()).currentPage().reload();
                    }
                } else if (pos == R.id.menu_buy) {
                    EpgManager.getInstance(this).openPremiumLink(this);
                } else if (pos == R.id.menu_list || pos == R.id.menu_list_svc) {
                    f1.showServiceDetail();
                } else if (pos == R.id.menu_autotimer_save) {

                    // A DeviceInfo task is queued before the preview dialog opens.
                    TaskManager.getInstance(this).addTask(new GenericTask("DeviceInfo", TaskPriority.NORMAL));

                    FragmentManager fm = this.getFragmentManager();
                    AutoTimerPreviewDialog autoTimerDialog = new AutoTimerPreviewDialog();
                    autoTimerDialog.setActivity(this);

                    if (f1 instanceof AutoTimerEditFragment) {

                        AutoTimerEditFragment af = (AutoTimerEditFragment) f1;

                        // Only valid input reaches the preview dialog. Otherwise every validation
                        // error is listed in one message. finishAction below runs in both cases.
                        if (af.validateInput()) {
                            autoTimerDialog.setEventSource(af.collectSettings());
                            autoTimerDialog.setSearchSource(AutoTimerEditFragment.defaultSettings);
                            // The preview is marked as saved when the editor is read-only or
                            // dirty.
                            autoTimerDialog.setSaved(af.isReadOnly() || af.isDirty());
                            autoTimerDialog.setAdapter(f1);
                            try {
                                autoTimerDialog.show(fm, "fragment_autotimerpreview_dialog");
                            } catch (Exception e) {
                            }
                        } else {

                            // The dialog uses the theme resolved from EpgManager.
                            int theme = EpgManager.getInstance(this).getAlertDialogTheme();

                            AlertDialog.Builder p = new AlertDialog.Builder(this, theme);

                            p.setTitle(R.string.autotimer_consistency);

                            StringBuilder b = new StringBuilder();
                            b.append(this.getResources().getString(R.string.autotimer_consistency_msg)).append("\n\n");

                            for (String er : af.getErrors()) {
                                b.append(er).append("\n");
                            }

                            p.setMessage(b.toString());

                            DialogInterface.OnClickListener cb = new NoOpMainClickListenerA(this);
                            p.setPositiveButton(R.string.ok, cb);

                            try {
                                AlertDialog dialog = p.create();
                                dialog.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                    f1.finishAction();
                } else if (pos == R.id.menu_searchrequest_save) {
                    FragmentManager fm = this.getFragmentManager();
                    SearchPreviewDialog searchDialog = new SearchPreviewDialog();
                    searchDialog.setActivity(this);

                    if (f1 instanceof SearchEditFragment) {
                        SearchEditFragment se = (SearchEditFragment) f1;
                        // The same flow as the autotimer save: preview on valid input, an error
                        // list otherwise.
                        if (se.validate()) {
                            searchDialog.setCallback(se.collectRequest());
                            // The dialog is told to update when the static editor state marks the
                            // query as new or fresh.
                            searchDialog.setUpdating(SearchEditFragment.isNew || SearchEditFragment.isFresh);
                            searchDialog.setSearchResult(f1);
                            try {
                                searchDialog.show(fm, "fragment_searchrequestpreview_dialog");
                            } catch (Exception e) {
                            }
                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.autotimer_consistency);

                            StringBuilder b = new StringBuilder();
                            b.append(this.getResources().getString(R.string.autotimer_consistency_msg)).append("\n\n");

                            for (String er : se.getErrors()) {
                                b.append(er).append("\n");
                            }

                            builder.setMessage(b.toString());
                            builder.setPositiveButton(R.string.ok, new NoOpMainClickListenerB(this));
                            try {
                                AlertDialog ad = builder.create();
                                ad.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                    f1.finishAction();
                } else if (pos == R.id.menu_details) {
                    // A null title tells the fragment to use its own selection.
                    f1.showDetailByTitle((String) null);
                } else if (pos == R.id.menu_searchevent) {
                    if (f1.getSelectedEvent() != null) {

                        // The episode code is stripped from the title so that the search also
                        // finds other episodes.
                        String title = EpgManager.stripEpisodeCode(f1.getSelectedEvent().getDisplayName());

                        f1.finishAction();

                        showSearchFragment(title, -1);

                        invalidateOptionsMenu();
                    }

                } else if (pos == R.id.menu_provider_cancel) {

                    // Cancel clears the editor title, restores the home icon, then returns to the
                    // previous page and rebuilds the menu.
                    if (this.getSupportActionBar() != null) {
                        this.getSupportActionBar().setTitle(null);
                        f1.finishAction();
                        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
                    }
                    goBack();
                    invalidateOptionsMenu();
                } else if (pos == R.id.menu_timer_cancel) {
                    if (this.getSupportActionBar() != null) {
                        this.getSupportActionBar().setTitle(null);
                        f1.finishAction();
                        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
                    }

                    goBack();

                    invalidateOptionsMenu();
                } else if (pos == R.id.menu_searchrequest_createautotimer) {

                    // Only a saved search request selected on the request list or its detail page
                    // can become an autotimer; its name, channel, time spans, services, bouquets
                    // and filters are copied over.
                    SearchQuery eventF = null;

                    if (f1.getSelectedEvent() != null && f1.getSelectedEvent() instanceof SearchQuery && f1 instanceof SearchRequestFragment) {
                        eventF = (SearchQuery) f1.getSelectedEvent();
                    } else if (f1.getSelectedEvent() != null && f1.getSelectedEvent() instanceof SearchQuery && f1 instanceof SearchRequestDetailFragment) {
                        eventF = (SearchQuery) f1.getSelectedEvent();
                    }

                    if (eventF != null) {
                        final AutoTimer newTimer = new AutoTimer(eventF);
                        newTimer.setName(eventF.getDisplayName());
                        newTimer.setChannelName(eventF.getChannelName());
                        newTimer.setTimespanFrom(eventF.getTimespanFrom());
                        newTimer.setTimespanTo(eventF.getTimespanTo());
                        newTimer.setStartTimeString(eventF.getStartTimeString());
                        newTimer.setEndTimeString(eventF.getEndTimeString());
                        newTimer.setServices(eventF.getServices());
                        newTimer.setBouquets(eventF.getBouquets());
                        newTimer.setExcludeFiltersString(eventF.getExcludeFiltersString());
                        newTimer.setIncludeFiltersString(eventF.getIncludeFiltersString());

                        f1.showAutoTimerEditor(this, newTimer, true, true);
                    }
                } else if (pos == R.id.menu_timer_save) {
                    if (this.getSupportActionBar() != null) {
                        this.getSupportActionBar().setTitle(null);
                        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
                    }

                    if (f1 instanceof TimerEditFragment) {
                        TimerEditFragment f4 = (TimerEditFragment) f1;
                        // The timer is saved and the editor left only when input is valid and the
                        // conflict check passes; otherwise the editor stays open.
                        if (f4.validateInput()) {

                            if (f4.checkTimerConflict()) {
                                f4.saveTimer();
                                goBack();
                                invalidateOptionsMenu();
                            }
                        } else {

                            int theme = EpgManager.getInstance(this).getAlertDialogTheme();

                            AlertDialog.Builder p = new AlertDialog.Builder(this, theme);

                            p.setTitle(R.string.autotimer_consistency);

                            StringBuilder b = new StringBuilder();
                            b.append(this.getResources().getString(R.string.autotimer_consistency_msg)).append("\n\n");

                            for (String er : f4.getErrors()) {
                                b.append(er).append("\n");
                            }

                            p.setMessage(b.toString());

                            DialogInterface.OnClickListener cb = new NoOpMainClickListenerC(this);
                            p.setPositiveButton(R.string.ok, cb);

                            try {
                                AlertDialog dialog = p.create();
                                dialog.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (pos == R.id.menu_provider_save) {

                    if (this.getSupportActionBar() != null) {
                        this.getSupportActionBar().setTitle(null);
                        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
                    }

                    if (f1 instanceof ProviderSelectionFragment) {
                        ProviderSelectionFragment f4 = (ProviderSelectionFragment) f1;
                        // The chosen services are added and the editor is left in a single step.
                        f4.addSelectedServices();
                        goBack();
                        invalidateOptionsMenu();
                    }
                } else if (pos == R.id.menu_timer_edit) {
                    // false opens the editor for the existing timer rather than a new one.
                    f1.showTimerEditorForCurrent(this, false);
                } else if (pos == R.id.menu_autotimer_edit) {
                    if (f1.getSelectedEvent() != null && f1.getSelectedEvent() instanceof AutoTimer) {
                        f1.showAutoTimerEditor(this, (AutoTimer) f1.getSelectedEvent(), false, false);
                    }
                } else if (pos == R.id.menu_searchrequest_edit) {
                    if (f1.getSelectedEvent() != null && f1.getSelectedEvent() instanceof SearchQuery && f1 instanceof SearchRequestFragment) {
                        ((SearchRequestFragment) f1).showEditor((SearchQuery) (f1.getSelectedEvent()), false);
                    } else if (f1.getSelectedEvent() != null && f1.getSelectedEvent() instanceof SearchQuery && f1 instanceof SearchRequestDetailFragment) {
                        ((SearchRequestDetailFragment) f1).showEditor((SearchQuery) (f1.getSelectedEvent()), false);
                    }
                } else if (pos == R.id.menu_autotimer_delete) {
                    // f4 keeps the fragment the menu came from, while f1 is the resolved list
                    // fragment. In the autotimer editor the static settings replace the selection.
                    final DreamFragment f4 = f1;
                    f1 = resolveFragment(f1);

                    EpgEvent selEvent = f4.getSelectedEvent();

                    if (f1 instanceof AutoTimerEditFragment) {
                        selEvent = AutoTimerEditFragment.settings;
                    }

                    if (selEvent != null && selEvent instanceof AutoTimer) {
                        AutoTimer selTimer = (AutoTimer) f4.getSelectedEvent();
                        if (f1 instanceof AutoTimerEditFragment) {
                            selTimer = AutoTimerEditFragment.settings;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.delete_autotimer);
                        StringBuilder b = new StringBuilder();
                        List<EpgEvent> m = f4.getEvents();

                        // With several events selected, the message lists each with its start
                        // time; otherwise it shows the single autotimer's name.
                        if (f4.getEvents().size() > 1) {
                            int pos2 = 1;
                            for (EpgEvent selM : m) {
                                b.append(pos2++);
                                b.append(". ");
                                b.append(selM.getDisplayName());

                                if (selM.getStartTime() != null) {
                                    b.append(" (");
                                    b.append(EpgDatabase.weekdayDateTimeFormat().format(selM.getStartTime()));
                                    b.append(")");
                                }

                                b.append("\n");
                            }
                        } else {
                            b.append(selTimer.getDisplayName());
                        }

                        builder.setMessage(b.toString());

                        builder.setPositiveButton(R.string.ok, new DeleteAutoTimersListener(this, m, f1));
                        builder.setNegativeButton(R.string.cancel, new DismissCallbackListener(this, f1));
                        Dialog ad = builder.create();
                        try {
                            ad.show();
                        } catch (Exception e) {
                        }
                    }
                } else if (pos == R.id.menu_searchrequest_delete) {

                    final DreamFragment f4 = f1;

                    // As with autotimers, the originating fragment supplies the selection and the
                    // resolved fragment is passed to the listeners.
                    f1 = resolveFragment(f1);

                    if (f4.getSelectedEvent() != null && f4.getSelectedEvent() instanceof SearchQuery) {
                        SearchQuery selTimer = (SearchQuery) f4.getSelectedEvent();

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setTitle(R.string.sr_delete);
                        StringBuilder b = new StringBuilder();

                        List<EpgEvent> m = f4.getEvents();

                        if (f4.getEvents().size() > 1) {
                            int pos2 = 1;
                            for (EpgEvent selM : m) {
                                b.append(pos2++);
                                b.append(". ");
                                b.append(selM.getDisplayName());

                                if (selM.getStartTime() != null) {
                                    b.append(" (");
                                    b.append(EpgDatabase.weekdayDateTimeFormat().format(selM.getStartTime()));
                                    b.append(")");
                                }

                                b.append("\n");
                            }
                        } else {
                            b.append(selTimer.getDisplayName());
                        }

                        builder.setMessage(b.toString());

                        builder.setPositiveButton(R.string.ok, new DeleteSearchRequestsListener(this, m, f1, f4));
                        builder.setNegativeButton(R.string.cancel, new CallbackClickListener2(this, f1));
                        Dialog ad = builder.create();
                        try {
                            ad.show();
                        } catch (Exception e) {
                        }
                    }
                } else if (pos == R.id.menu_add_services) {

                    f1 = resolveFragment(f1);

                    // Only the bouquet detail page can add services or markers; finishAction for
                    // markers still runs on any page.
                    if (f1 instanceof BouquetDetailFragment) {
                        ((BouquetDetailFragment) f1).showEditor();
                    }

                } else if (pos == R.id.menu_add_marker) {

                    f1 = resolveFragment(f1);

                    if (f1 instanceof BouquetDetailFragment) {
                        ((BouquetDetailFragment) f1).showMarkerDialog();
                    }

                    f1.finishAction();

                } else if (pos == R.id.menu_bouquet_delete) {

                    final DreamFragment f4 = f1;

                    f1 = resolveFragment(f1);

                    if (f4.getSelectedEvent() != null && f4.getSelectedEvent() instanceof ServiceGroup) {
                        ServiceGroup selB = (ServiceGroup) f4.getSelectedEvent();

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.bq_delete);

                        StringBuilder b = new StringBuilder();

                        // The list to delete comes from the resolved fragment, while the
                        // single-name fallback uses the originating fragment's selection.
                        List<EpgEvent> m = f1.getEvents();

                        if (f1.getEvents().size() > 1) {
                            int pos2 = 1;
                            for (EpgEvent selM : m) {
                                b.append(pos2++);
                                b.append(". ");
                                b.append(selM.getDisplayName());
                                b.append("\n");
                            }
                        } else {
                            b.append(selB.getDisplayName());
                        }

                        builder.setMessage(b.toString());

                        builder.setPositiveButton(R.string.ok, new BouquetDeleteConfirmListener(this, m, f4, f1));
                        builder.setNegativeButton(R.string.cancel, new ReturnCallbackListener(this, f1));

                        Dialog ad = builder.create();
                        try {
                            ad.show();
                        } catch (Exception e) {
                        }
                    }
                } else if (pos == R.id.menu_service_delete) {

                    DreamFragment f4 = f1;

                    f1 = resolveFragment(f1);

                    // Removing a service requires a service selected on the bouquet detail page.
                    if (f4.getSelectedEvent() != null && f4.getSelectedEvent() instanceof Service2 && f4 instanceof BouquetDetailFragment) {

                        Service2 selS = (Service2) f4.getSelectedEvent();

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.bq_removeservice_from_bq);
                        StringBuilder b = new StringBuilder();

                        List<EpgEvent> m = f1.getEvents();

                        if (m.size() > 1) {
                            int pos2 = 1;
                            for (EpgEvent selM : m) {
                                b.append(pos2++);
                                b.append(". ");
                                b.append(selM.getDisplayName());
                                b.append("\n");
                            }
                        } else {
                            b.append(selS.getDisplayName());
                        }

                        builder.setMessage(b.toString());

                        builder.setPositiveButton(R.string.ok, new ServiceDeleteConfirmListener(this, f4, m, selS, f1));
                        builder.setNegativeButton(R.string.cancel, new CallbackOnClickListener(this, f1));

                        Dialog ad = builder.create();
                        try {
                            ad.show();
                        } catch (Exception e) {
                        }
                    }
                } else if (pos == R.id.menu_timer_delete) {

                    f1 = resolveFragment(f1);

                    // mapTimerEvents turns the selected events into their timers. One timer gets
                    // its name and start; several get a numbered list. Enable and disable below
                    // follow the same pattern.
                    List<EpgEvent> m = f1.mapTimerEvents(f1.getEvents());

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.delete_timer);
                    if (m.size() == 1) {
                        StringBuilder b = new StringBuilder();
                        b.append(m.get(0).getDisplayName());
                        if (m.get(0).getStartTime() != null) {
                            b.append(" (");
                            b.append(EpgDatabase.weekdayDateTimeFormat().format(m.get(0).getStartTime()));
                            b.append(")");
                        }

                        builder.setMessage(b.toString());
                    } else {
                        StringBuilder b = new StringBuilder();
                        int pos2 = 1;

                        for (EpgEvent selM : m) {
                            b.append(pos2++);
                            b.append(". ");
                            b.append(selM.getDisplayName());

                            if (selM.getStartTime() != null) {
                                b.append(" (");
                                b.append(EpgDatabase.weekdayDateTimeFormat().format(selM.getStartTime()));
                                b.append(")");
                            }
                            b.append("\n");
                        }
                        builder.setMessage(b.toString());
                    }
                    builder.setPositiveButton(R.string.ok, new TimerDeleteConfirmListener(this, m, f1));
                    builder.setNegativeButton(R.string.cancel, new CallbackDialogListener(this, f1));
                    Dialog ad = builder.create();
                    try {
                        ad.show();
                    } catch (Exception e) {
                    }
                    f1.finishAction();
                } else if (pos == R.id.menu_timer_enable) {

                    f1 = resolveFragment(f1);

                    List<EpgEvent> m = f1.mapTimerEvents(f1.getEvents());

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.timer_enable);
                    if (m.size() == 1) {
                        StringBuilder b = new StringBuilder();
                        b.append(m.get(0).getDisplayName());
                        if (m.get(0).getStartTime() != null) {
                            b.append(" (");
                            b.append(EpgDatabase.weekdayDateTimeFormat().format(m.get(0).getStartTime()));
                            b.append(")");
                        }

                        builder.setMessage(b.toString());
                    } else {
                        StringBuilder b = new StringBuilder();
                        int pos2 = 1;

                        for (EpgEvent selM : m) {
                            b.append(pos2++);
                            b.append(". ");
                            b.append(selM.getDisplayName());

                            if (selM.getStartTime() != null) {
                                b.append(" (");
                                b.append(EpgDatabase.weekdayDateTimeFormat().format(selM.getStartTime()));
                                b.append(")");
                            }
                            b.append("\n");
                        }
                        builder.setMessage(b.toString());
                    }
                    builder.setPositiveButton(R.string.ok, new TimerEnableConfirmListener(this, m, f1));
                    builder.setNegativeButton(R.string.cancel, new CallbackOkListener(this, f1));
                    Dialog ad = builder.create();
                    try {
                        ad.show();
                    } catch (Exception e) {
                    }
                    f1.finishAction();
                } else if (pos == R.id.menu_timer_disable) {

                    f1 = resolveFragment(f1);

                    List<EpgEvent> m = f1.mapTimerEvents(f1.getEvents());

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.timer_disable);
                    if (m.size() == 1) {
                        StringBuilder b = new StringBuilder();
                        b.append(m.get(0).getDisplayName());
                        if (m.get(0).getStartTime() != null) {
                            b.append(" (");
                            b.append(EpgDatabase.weekdayDateTimeFormat().format(m.get(0).getStartTime()));
                            b.append(")");
                        }

                        builder.setMessage(b.toString());
                    } else {
                        StringBuilder b = new StringBuilder();
                        int pos2 = 1;

                        for (EpgEvent selM : m) {
                            b.append(pos2++);
                            b.append(". ");
                            b.append(selM.getDisplayName());

                            if (selM.getStartTime() != null) {
                                b.append(" (");
                                b.append(EpgDatabase.weekdayDateTimeFormat().format(selM.getStartTime()));
                                b.append(")");
                            }
                            b.append("\n");
                        }
                        builder.setMessage(b.toString());
                    }
                    builder.setPositiveButton(R.string.ok, new DisableTimerClickListener(this, f1, m));
                    builder.setNegativeButton(R.string.cancel, new NoOpMainClickListener(this));
                    Dialog ad = builder.create();
                    try {
                        ad.show();
                    } catch (Exception e) {
                    }
                    f1.finishAction();
                } else if (pos == R.id.menu_view_settings) {
                    FragmentManager fm = this.getFragmentManager();
                    ViewSettingsDialog viewDialog = new ViewSettingsDialog();
                    viewDialog.setActivity(this);
                    viewDialog.setPage(f1);
                    f1.finishAction();
                    // The scroll position is saved before the dialog changes the view settings, so
                    // the page can return to it.
                    f1.savePageScroll();
                    try {
                        viewDialog.show(fm, "fragment_view_dialog");
                    } catch (Exception e) {
                    }
                } else if (pos == R.id.menu_bouquet_rename) {
                    FragmentManager fm = this.getFragmentManager();
                    RenameBouquetDialog editDialog = new RenameBouquetDialog();

                    DreamFragment f4 = f1;

                    if (f1.getSelectedEvent() != null && f1.getSelectedEvent() instanceof ServiceGroup) {

                        ServiceGroup selB = (ServiceGroup) f4.getSelectedEvent();
                        try {
                            // Radio bouquets open read-only; the path is the bouquet's service
                            // reference.
                            editDialog.setEditable(!selB.isRadio());
                            editDialog.setSourceId(null);
                            editDialog.setPath(selB.getServiceRef());
                            editDialog.setName(selB.getDisplayName());
                            editDialog.show(fm, "fragment_rename_bq_dialog");
                        } catch (Exception e) {
                        }

                    }
                    f4.finishAction();
                } else if (pos == R.id.menu_movie_move) {
                    FragmentManager fm = this.getFragmentManager();
                    MoveFileDialog moveDialog = new MoveFileDialog();
                    moveDialog.setActivity(this);

                    f1 = this.resolveFragment(f1);

                    // With several movies selected, the dialog gets a copy of the list. With one,
                    // it gets the event's image URL as the source directory, its path as the file
                    // name, its timer id and its display name as the target directory.
                    if (f1.getEvents().size() > 1) {
                        moveDialog.setFiles(new ArrayList<EpgEvent>(f1.getEvents()));
                        f1.finishAction();
                        try {
                            moveDialog.show(fm, "fragment_move_dialog");
                        } catch (Exception e) {
                        }
                    } else {

                        if (f1.getSelectedEvent() != null) {
                            moveDialog.setFile(f1.getSelectedEvent());
                            moveDialog.setSourceDir(f1.getSelectedEvent().getImageUrl());
                            moveDialog.setFileName(f1.getSelectedEvent().getPath());
                            moveDialog.setFileId(f1.getSelectedEvent().getTimerId());
                            moveDialog.setTargetDir(f1.getSelectedEvent().getDisplayName());
                            f1.finishAction();

                            try {
                                moveDialog.show(fm, "fragment_move_dialog");
                            } catch (Exception e) {
                            }

                        }
                    }

                } else if (pos == R.id.menu_movie_copy) {

                    FragmentManager fm = this.getFragmentManager();

                    CopyMovieAction copyDialog = new CopyMovieAction();
                    copyDialog.setActivity(this);

                    // The dialog opens only when something is selected, for one or for several
                    // movies.
                    boolean open = false;

                    f1 = this.resolveFragment(f1);

                    if (f1.getEvents().size() > 1) {
                        copyDialog.setSourceFiles(new ArrayList<EpgEvent>(f1.getEvents()));
                        f1.finishAction();
                        open = true;
                    } else {

                        if (f1.getSelectedEvent() != null) {
                            copyDialog.setSourceFile(f1.getSelectedEvent());
                            copyDialog.setSourcePath(f1.getSelectedEvent().getImageUrl());
                            copyDialog.setSourceName(f1.getSelectedEvent().getPath());
                            copyDialog.setSourceId(f1.getSelectedEvent().getTimerId());
                            copyDialog.onMessage(f1.getSelectedEvent().getDisplayName());
                            f1.finishAction();
                            open = true;
                        }
                    }

                    if (open) {
                        try {
                            copyDialog.show(fm, "fragment_copy_dialog");
                        } catch (Exception e) {
                        }
                    }
                } else if (pos == R.id.menu_debug) {
                    FragmentManager fm = this.getFragmentManager();
                    DebugDialog debugDialog = new DebugDialog();
                    debugDialog.setActivity(this);
                    try {
                        debugDialog.show(fm, "fragment_debug_dialog");
                    } catch (Exception e) {
                    }
                } else if (pos == R.id.menu_movie_delete) {
                    f1 = this.resolveFragment(f1);

                    List<EpgEvent> m = f1.getEvents();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    // For a single movie, a matching timer changes the title and is passed to the
                    // listener so that both are handled; with several movies no timer is looked
                    // up.
                    TimerItem isT = null;

                    if (m.size() == 1) {
                        isT = EpgManager.getInstance(this).findTimerForEvent(m.get(0));
                        if (isT != null) {
                            builder.setTitle(R.string.delete_movie_timer);
                        } else {
                            builder.setTitle(R.string.delete_movie);
                        }
                        builder.setMessage(m.get(0).getDisplayName());
                    } else {
                        builder.setTitle(R.string.delete_movies);
                        StringBuilder b = new StringBuilder();
                        int pos2 = 1;

                        for (EpgEvent selM : m) {
                            b.append(pos2++);
                            b.append(". ");
                            b.append(selM.getDisplayName());
                            b.append("\n");
                        }
                        builder.setMessage(b.toString());
                    }
                    builder.setPositiveButton(R.string.ok, new DeleteTimersMoviesListener(this, m, isT, f1));
                    builder.setNegativeButton(R.string.cancel, new ConfirmClickListener(this, f1));
                    Dialog ad = builder.create();
                    try {
                        ad.show();
                    } catch (Exception e) {
                    }

                } else if (pos == R.id.menu_movie_trash) {
                    f1 = this.resolveFragment(f1);

                    List<EpgEvent> m = f1.getEvents();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.move_to_trash);
                    TimerItem isT = null;

                    // Moving to the trash follows the same single and multiple split, with its own
                    // title when a timer matches.
                    if (m.size() == 1) {
                        isT = EpgManager.getInstance(this).findTimerForEvent(m.get(0));
                        if (isT != null) {
                            builder.setTitle(R.string.move_to_trash_timer);
                        }
                        builder.setMessage(m.get(0).getDisplayName());
                    } else {
                        StringBuilder b = new StringBuilder();
                        int pos2 = 1;

                        for (EpgEvent selM : m) {
                            b.append(pos2++);
                            b.append(". ");
                            b.append(selM.getDisplayName());
                            b.append("\n");
                        }
                        builder.setMessage(b.toString());
                    }
                    builder.setPositiveButton(R.string.ok, new MoveToTrashClickListener(this, m, isT, f1));
                    builder.setNegativeButton(R.string.cancel, new CancelClickListener(this, f1));
                    Dialog ad = builder.create();
                    try {
                        ad.show();
                    } catch (Exception e) {
                    }

                } else if (pos == R.id.menu_movie_stream) {
                    f1.streamService();
                } else if (pos == R.id.menu_movie_play) {
                    if (f1.getSelectedEvent() != null) {
                        // The task name includes the recording path; the task itself gets the
                        // whole event.
                        TaskManager.getInstance(this)
                                .addTask(new PlayStreamTask(Strings.newBuilder("play ").append(f1.getSelectedEvent().getPath()).toString(), TaskPriority.HIGH, f1.getSelectedEvent()));
                    }
                    f1.finishAction();
                } else if (pos == R.id.menu_createdir) {

                    FragmentManager fm = this.getFragmentManager();

                    // The folder dialog opens without any fragment context.
                    DialogFragment newFragment = new CreateFolderDialog();

                    try {
                        newFragment.show(fm, "fragment_create_dialog");
                    } catch (Exception e) {
                    }
                    f1.finishAction();
                } else if (pos == R.id.menu_movie_rename) {

                    FragmentManager fm = this.getFragmentManager();
                    if (f1.getSelectedEvent() != null) {

                        // The rename dialog gets the display name, the path and the image URL.
                        RenameMovieDialog fragment = new RenameMovieDialog();
                        fragment.setNewName(f1.getSelectedEvent().getDisplayName());
                        fragment.setPath(f1.getSelectedEvent().getPath());
                        fragment.setTitle2(f1.getSelectedEvent().getImageUrl());
                        try {
                            fragment.show(fm, "fragment_create_dialog");
                        } catch (Exception e) {
                        }
                    }
                    f1.finishAction();
                } else if (pos == R.id.menu_save_screenshot) {
                    // Saving is only meaningful on the screenshot page.
                    if (f1 instanceof ScreenshotFragment) {
                        ((ScreenshotFragment) f1).saveScreenshot();
                    }
                } else if (pos == R.id.menu_tageditor) {
                    FragmentManager fm = this.getFragmentManager();
                    TagEditorDialog tagViewer = new TagEditorDialog();
                    tagViewer.setActivity(this);

                    try {
                        tagViewer.show(fm, "fragment_tag_editor");
                    } catch (Exception e) {
                    }
                } else if (pos == R.id.menu_movie_tags || pos == R.id.menu_movie_tags_add || pos == R.id.menu_movie_tags_delete || pos == R.id.menu_movie_tags_edit) {
                    FragmentManager fm = this.getFragmentManager();
                    TagSelectionDialog tagViewer = new TagSelectionDialog();

                    // The event count comes from the resolved list fragment. For one event, its
                    // space-separated genre string becomes the preselected tags. For several,
                    // their image URLs and paths are passed as two parallel lists.
                    List<EpgEvent> evs = resolveFragment(f1).getEvents();

                    if (evs.size() == 1) {
                        String selTags = f1.getSelectedEvent().getGenre();
                        List<String> tags = new ArrayList<String>();
                        if (selTags != null && selTags.length() > 0) {
                            Collections.addAll(tags, selTags.split(" "));
                        }

                        tagViewer.setSelectedTags(tags, true);
                        tagViewer.setTitle(f1.getSelectedEvent().getImageUrl());
                        tagViewer.setChannelId(f1.getSelectedEvent().getPath());
                    } else {

                        List<String> evRefs = new ArrayList<String>();
                        List<String> paths = new ArrayList<String>();

                        for (EpgEvent se : evs) {
                            evRefs.add(se.getImageUrl());
                            paths.add(se.getPath());
                        }
                        tagViewer.setExtraTags(evRefs);
                        tagViewer.setSelectedTagNames(paths);
                    }


                    List<NamedValue> tags = EpgManager.getInstance(this).getTags();
                    List<String> names = new ArrayList<String>();

                    for (NamedValue t : tags) {
                        names.add(t.getValue());
                    }

                    tagViewer.setPrefs(f1);
                    tagViewer.setAllowDuplicates(true);
                    // Add and delete modes follow the exact item id; the generic tags and edit
                    // items open in neither mode.
                    tagViewer.setAddMode(pos == R.id.menu_movie_tags_add);
                    tagViewer.setDeleteMode(pos == R.id.menu_movie_tags_delete);
                    tagViewer.setCheckedMode(0);
                    tagViewer.setAllTags(names);
                    tagViewer.setTagEditorEnabled(true);

                    try {
                        tagViewer.show(fm, "fragment_edit_tags");
                    } catch (Exception e) {
                    }

                    f1.finishAction();
                } else if (pos == R.id.menu_datapolicy) {
                    // The data-policy dialog is told whether this screen has a drawer.
                    EpgManager.getInstance(this).showDataDialog(this, hasDrawer());
                } else if (pos == R.id.menu_about) {
                    showAboutDialog(getFragmentManager());
                    f1.finishAction();
                } else if (pos == R.id.menu_share) {

                    EpgEvent evt = f1.getSelectedEvent();

                    if (evt != null) {
                        // The shared text is the name, the event URL, the start–end range when
                        // both times exist, and the short description.
                        StringBuilder b = new StringBuilder();
                        b.append(evt.getDisplayName()).append("\n");
                        b.append(evt.getEventUrl()).append("\n");

                        if (evt.getStartTime() != null && evt.getEndTime() != null) {
                            b.append(EpgDatabase.dayMonthTimeFormat().format(evt.getStartTime()));
                            b.append(" - ");
                            b.append(EpgDatabase.dayMonthTimeFormat().format(evt.getEndTime()));
                            b.append("\n");
                        }

                        b.append(evt.getShortDescription());

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, evt.getDisplayName());
                        sendIntent.putExtra(Intent.EXTRA_TEXT, b.toString());
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.menu_share)));
                    }

                    f1.finishAction();

                } else if (pos == R.id.menu_calendar) {
                    try {
                        // A missing start or end time, or no app able to insert calendar events,
                        // throws; the catch then shows the "not supported" dialog.
                        EpgEvent evt = f1.getSelectedEvent();

                        if (evt != null) {
                            String title;
                            String description;
                            String plot;
                            title = evt.getDisplayName();
                            description = evt.getShortDescription();
                            plot = title + "\n" + description;
                            Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI).putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, evt.getStartTime().getTime())
                                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, evt.getEndTime().getTime()).putExtra(CalendarContract.Events.TITLE, evt.getDisplayName())
                                    .putExtra(CalendarContract.Events.DESCRIPTION, plot);
                            startActivity(intent);
                        }

                        f1.finishAction();

                    } catch (Exception e)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.calendar_not_supported_title);
                        builder.setMessage(R.string.calendar_not_supported_msg);
                        builder.setPositiveButton(R.string.close, null);
                        Dialog ad = builder.create();
                        try {
                            ad.show();
                        } catch (Exception ex) {
                        }
                    }
                } else if (pos == R.id.menu_updatedata) {

                    FragmentManager fm = this.getFragmentManager();

                    DataUpdateDialog newFragment = new DataUpdateDialog();
                    newFragment.setActivity(this);

                    try {
                        newFragment.show(fm, "fragment_dataupdate_dialog");
                    } catch (Exception e) {
                    }
                    f1.finishAction();
                } else if (pos == R.id.menu_managepaths) {

                    FragmentManager fm = this.getFragmentManager();

                    RecordingPathDialog newFragment = new RecordingPathDialog();
                    newFragment.setActivity(this);

                    try {
                        newFragment.show(fm, "fragment_recordingpath_dialog");
                    } catch (Exception e) {
                    }
                    f1.finishAction();

                } else if (pos == R.id.menu_tag_select) {

                    String page1 = "";

                    try {
                        // The current location filter is read only when a movie pager is showing a
                        // movie list; otherwise it stays empty and no tag is pre-checked.
                        if (f1.getPage() != null && f1.getPage() instanceof MoviePagerAdapter) {
                            if (((BasePagerAdapter) f1.getPage()).currentPage() instanceof MovieRecyclerViewAdapter) {
                                page1 = ((MovieRecyclerViewAdapter) (((BasePagerAdapter) f1.getPage()).currentPage())).getLocationFilter();
                            }
                        }

                        View anchorView = findViewById(R.id.menu_search);

                        PopupMenu popup = new PopupMenu(this, anchorView);
                        List<NamedValue> menuValues = EpgManager.getInstance(this).getTags();

                        // menu item 0 is the title entry, tags start at 1
                        int order = 1;
                        int addPos = 0;
                        boolean found = false;

                        // Position 0 is the title entry, so tag i sits at position i + 1. For tags
                        // [Kids, News] and filter "news", addPos becomes 2; with no match it stays
                        // 0, checking the title entry.
                        for (NamedValue nv : menuValues) {
                            if (nv.getValue().equalsIgnoreCase(page1)) {
                                addPos = order;
                            }

                            if ("AutoTimer".equalsIgnoreCase(nv.getValue())) {
                                found = true;
                            }

                            order++;
                        }

                        // add the AutoTimer tag if missing
                        if (!found) {
                            NamedValue n1 = new NamedValue();
                            n1.setValue("AutoTimer");
                            menuValues.add(n1);
                        }

                        NamedValue[] menuValues2 = menuValues.toArray(new NamedValue[0]);
                        popup.getMenu().add(getString(R.string.tag_title));

                        for (NamedValue s : menuValues2) {
                            popup.getMenu().add(s.getValue());
                        }

                        popup.setOnMenuItemClickListener(new MovieFilterMenuListener(this, menuValues2));
                        popup.show();
                        popup.getMenu().setGroupCheckable(0, true, true);
                        popup.getMenu().getItem(addPos).setChecked(true);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Every item counts as handled, including ids matched by no branch.
        return true;
    }

    public static String pendingText = "";
    public static int pendingIndex = -1;
    public static String savedText = "";

    /**
     * Clears picons and caches and downloads picons again off the UI thread. showChangelog starts
     * it after the user agrees to a picon update.
     */
    class DatabaseResetTask extends AsyncTask<String, String, Boolean> {
        public final MainActivity activity;
        public final Activity context;
        public final DialogInterface dialog;

        public DatabaseResetTask(Activity context, MainActivity activity, DialogInterface dialog) {
            this.activity = activity;
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        public Boolean doInBackground(final String... strings) {
            // Deleting before clearing caches and updating means the update starts from an empty
            // picon store.
            EpgManager.getInstance(context).deletePicons();
            EpgManager.getInstance(context).clearCaches();
            EpgManager.getInstance(context).updatePicons(true);
            return null;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            try {
                // The dialog passed in is the same object as progressDialog when showChangelog
                // starts this task; dismissProgressDialog then also broadcasts
                // VIEWSETTINGS_CHANGED.
                dialog.dismiss();
            } catch (final Exception e) {
                // NOOP
            }
            activity.dismissProgressDialog();
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        // Cleared here and set again in onResume, so toasts from profile events appear only while
        // the activity is in the foreground.
        drawerOpen = false;
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (null != drawerToggle) {
            // Syncing after state restore makes the drawer icon match whether the drawer is open.
            drawerToggle.syncState();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        EpgManager.log("MainActivity.onRestoreInstance " + this, false, false, false);
        super.onRestoreInstanceState(savedInstanceState);
        final FrameLayout fragmentDetail = (FrameLayout) findViewById(R.id.fragmentDetail);
        // A layout without the detail pane (for example after rotating to portrait) cannot show a
        // detail, so the static flag, which may still be true from the previous layout, is
        // cleared.
        if (fragmentDetail == null) {
            if (findViewById(R.id.separatorview) != null) {
                findViewById(R.id.separatorview).setVisibility(View.GONE);
            }
            detailShown = false;
        }
        EpgManager.log("MainActivity.AfterOnRestoreInstance " + this, false, false, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        drawerOpen = true;

        // One-time launch work runs only when a search intent has not just set headerLoaded;
        // otherwise the flag is consumed and reset.
        if (!headerLoaded) {
            try {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setSubtitle(null);
                }

                ProfileAutoSwitcher.checkRunning = false;

                // Re-checks the drawer entry, because selectedTab is static and may have changed
                // while paused.
                navigationView.setCheckedItem(tabToDrawerId(selectedTab));

                // The auto switcher's running flag is reset before it is scheduled again.
                ProfileAutoSwitcher.getInstance(MainActivity.this).scheduleRepeating(1000);

                // Handle the launch intent
                handleIntent(getIntent());

                // With debug logging on, the wizard is never forced.
                if (!EpgManager.debugLogging && !checkSetupComplete()) {
                    showSetupWizard();
                }
            } catch (final Exception e1) {
                EpgManager.log("onResume() Exception", false, false, false);
            }
        } else {
            headerLoaded = false;
        }

        // Runs on every resume, whichever branch was taken above.
        EpgManager.getInstance(this).checkTimeZoneChange();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String logMessage = "MainActivity.onSaveInstanceState " + this;
        // Reset first; set again below only when a single EPG is involved.
        EpgNowFragment.reloadPending = false;
        if (outState != null) {
            // setupContent reads "tabIndex" back to reopen the same tab after recreation.
            outState.putInt("tabIndex", currentTab);
            if (currentFragment != null) {

                // The page scroll is saved before choosing which static pending flags to set.
                currentFragment.savePageScroll();

                // Before recreation, sets static pending flags on the page the user would return
                // to, so that page can reopen its state. Only the first matching case applies:
                // single EPG, timer editor, autotimer editor, search editor, then stacks holding
                // the overview, timeline, timers, movies or search requests.
                boolean stacked = false;
                if (!(currentFragment instanceof EpgSingleFragment)) {
                    if (fragmentStack != null) {
                        for (DreamFragment fragmentTmp : fragmentStack) {
                            if (fragmentTmp instanceof EpgSingleFragment) {
                                stacked = true;
                                break;
                            }
                        }
                    }
                }

                // A single EPG in the stack or on screen makes the overview reload; if a detail
                // view is showing, the single EPG also keeps its event.
                if (stacked || currentFragment instanceof EpgSingleFragment) {
                    EpgNowFragment.reloadPending = true;
                    if (currentFragment instanceof EventDetailFragment) {
                        EpgSingleFragment.pendingRefresh = true;
                        EpgSingleFragment.pendingBouquet = currentFragment.getSelectedEvent();
                    }
                } else if (currentFragment instanceof TimerEditFragment) {
                    // Edited timer fields are copied into the timer object so that the rebuilt
                    // editor can refill its views.
                    TimerEditFragment.pendingFlag = true;
                    ((TimerEditFragment) currentFragment).copyViewsToTimer();
                } else if (currentFragment instanceof AutoTimerEditFragment) {
                    // Collected settings go into the editor's static state for the rebuilt editor.
                    AutoTimerEditFragment.isLoaded = true;
                    ((AutoTimerEditFragment) currentFragment).collectSettings();
                } else if (currentFragment instanceof SearchEditFragment) {
                    SearchEditFragment.pendingEdit = true;
                    ((SearchEditFragment) currentFragment).reset();
                } else {
                    boolean searchStack = false;

                    if (fragmentStack != null) {
                        for (DreamFragment fragmentTmp : fragmentStack) {
                            if (fragmentTmp instanceof EpgNowFragment) {
                                searchStack = true;
                                break;
                            }
                        }
                    }
                    // A detail view opened from the overview stores its event so the overview can
                    // reopen it.
                    if (searchStack) {
                        if (currentFragment instanceof EventDetailFragment) {
                            EpgNowFragment.eventPending = true;
                            EpgNowFragment.pendingEvent = currentFragment.getSelectedEvent();
                        }
                    } else if (isStackContainingDetail() || currentFragment instanceof TimelineFragment) {
                        // A detail view over the timeline stores its event for the rebuilt
                        // timeline.
                        if (currentFragment instanceof EventDetailFragment) {
                            TimelineFragment.pendingDetailView = true;
                            TimelineFragment.pendingEvent = currentFragment.getSelectedEvent();
                        }
                    } else if (isStackContainingDetail() || currentFragment instanceof EpgMagazineFragment) {
                        if (currentFragment instanceof EventDetailFragment) {
                            EpgMagazineFragment.pendingDetail = true;
                            EpgMagazineFragment.pendingEvent = currentFragment.getSelectedEvent();
                        }
                    } else {
                        searchStack = false;

                        if (fragmentStack != null) {
                            for (DreamFragment fragmentTmp : fragmentStack) {
                                if (fragmentTmp instanceof TimerFragment) {
                                    searchStack = true;
                                    break;
                                }
                            }
                        }

                        // A detail view over the timer list or the movie list stores its event, or
                        // the folder, so that list can reopen it.
                        if (searchStack) {
                            if (currentFragment instanceof EventDetailFragment) {
                                TimerFragment.reloadFlag = true;
                                TimerFragment.pendingEvent = currentFragment.getSelectedEvent();
                            }
                        } else {
                            searchStack = false;
                            if (fragmentStack != null) {
                                for (DreamFragment fragmentTmp : fragmentStack) {
                                    if (fragmentTmp instanceof MoviesFragment) {
                                        searchStack = true;
                                        break;
                                    }
                                }
                            }

                            if (searchStack) {
                                if (currentFragment instanceof EventDetailFragment) {
                                    MoviesFragment.pendingFolderOpen = true;
                                    MoviesFragment.pendingFolder = currentFragment.getSelectedEvent();
                                }
                            } else {
                                searchStack = false;
                                if (fragmentStack != null) {
                                    for (DreamFragment fragmentTmp : fragmentStack) {
                                        if (fragmentTmp instanceof SearchRequestFragment) {
                                            searchStack = true;
                                            break;
                                        }
                                    }
                                }
                                if (searchStack) {
                                    // Only the search request page itself is flagged for reload.
                                    if (currentFragment instanceof SearchRequestFragment) {
                                        SearchRequestFragment.reloadPending = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // With no current fragment, the tab's tagged fragment is adopted so later code has
                // a page to work with.
                currentFragment = (DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag());
                if (currentFragment instanceof TimelineFragment) {

                }
            }
        }
    }

    public String getFragmentTag() {
        // Tags identify each tab's fragment in transactions and findFragmentByTag lookups, so they
        // must match the tab numbers used in getFragmentClassName. For example, tab 8 gives
        // "ZAPPER" and ZapFragment. Other numbers give null.
        if (currentTab == 0) {
            return "EPG";
        } else if (currentTab == 1) {
            return "EPG_SINGLE";
        } else if (currentTab == 2) {
            return "EPG_TIMELINE";
        } else if (currentTab == 4) {
            return "MOVIES";
        } else if (currentTab == 5) {
            return "TIMER";
        } else if (currentTab == 6) {
            return "CONTROL";
        } else if (currentTab == 9) {
            return "STREAM";
        } else if (currentTab == 8) {
            return "ZAPPER";
        } else if (currentTab == 12) {
            return "SCREENSHOT";
        } else if (currentTab == 13) {
            return "MESSAGE";
        } else if (currentTab == 7) {
            return "NOWPLAYING";
        } else if (currentTab == 15) {
            return "INFO";
        } else if (currentTab == 3) {
            return "EPG_MAGAZINE";
        } else if (currentTab == 10) {
            return "SEARCHREQUEST";
        } else if (currentTab == 11) {
            return "BOUQUET";
        } else if (currentTab == 14) {
            return "SIGNAL";
        }
        return null;
    }



    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // Every end-of-work event hides the bottom progress bar, stops the page's refresh and
        // restores the refresh icon; all view work runs on the UI thread.
        if ("ERROR_OCCURED".equals(event.getPropertyName())
                || "REFRESH_FINISHED".equals(event.getPropertyName()) || "DATA_UPDATE_FINISHED".equals(event.getPropertyName())
                || "DATA_UPDATE_FINISH_OTHER".equals(event.getPropertyName())) {
            runOnUiThread(() -> {
                ((ProgressBar) findViewById(R.id.progress_bottom)).setVisibility(View.GONE);

                // Inform fragments
                if (getCurrentPage() != null) {
                    getCurrentPage().stopRefreshing();
                }

                // Stop the refresh animation
                if (pendingMenuItem != null) {
                    // The icon goes back to refresh and pendingMenuItem is cleared, so the next
                    // refresh starts fresh.
                    pendingMenuItem.collapseActionView();
                    pendingMenuItem.setActionView(null);
                    pendingMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    pendingMenuItem = null;
                }
            });
        }

        if ("ALARM_CHANGED_TIME".equals(event.getPropertyName())) {
            // Alarm events each replace one argument of the update alarm: the time here, the
            // interval and the enabled flag below.
            scheduleDataUpdate((Long) event.getNewValue());

        } else if ("SHOW_PROFILE_SWITCH_DIALOG".equals(event.getPropertyName())) {
            // Profile switch dialogs and profile clicks hand their work to helper runnables on the
            // UI thread.
            runOnUiThread(new ActivityRefreshRunnable(this));
        } else if ("EPG_STREAMZAP_BOUQUET_SELECTED".equals(event.getPropertyName())) {
            runOnUiThread(new PropertyChangeRunnable(this, event));
        } else if ("TIME_FORMAT_CHANGED".equals(event.getPropertyName())) {
            // The database is told to rebuild whatever it formats with the time format.
            EpgManager.getInstance(this).database.onTimeFormatChanged();

        } else if ("ALARM_CHANGED_INTERVAL".equals(event.getPropertyName())) {
            scheduleUpdateAlarm((String) event.getNewValue());
        } else if ("ALARM_CHANGED_CHECK".equals(event.getPropertyName())) {
            scheduleUpdates((Boolean) event.getNewValue());

        } else if ("SHOW_MOVIE_PROGRESS_DIALOG".equals(event.getPropertyName())) {
            runOnUiThread(new WaitDialogRunnable(this));
        } else if ("LOCATIONS_CHANGED".equals(event.getPropertyName())) {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (final Exception e) {
                    // NOOP
                }
            }
        } else if ("DRAWER_PROFILE_CLICKED".equals(event.getPropertyName())) {
            runOnUiThread(new ActivityCleanupRunnable(this));
        } else if ("POWERSTATE_AVAILABLE".equals(event.getPropertyName())) {
            // Called without runOnUiThread; this branch touches drawer views directly.
            updateDrawerHeader();
            setupPowerSpinner();
        } else if ("POWER_TASK_FINISHED".equals(event.getPropertyName())) {
            // Once a power command finishes, the auto switcher checks whether to change the
            // profile.
            ProfileAutoSwitcher.getInstance(this).checkAutoSwitch();
        } else if ("RESTART_ACTIVITY".equals(event.getPropertyName())) {
            EpgManager.getInstance(this);
            // Restarts the whole app.
            EpgManager.restartApp(this);
        }
        else if ("SHOW_SNACKBAR".equals(event.getPropertyName())) {
            // Snackbars are queued as tasks against the current page's view; with no page the
            // message is dropped.
            if (getCurrentPage() != null) {
                final SnackbarMessage snackbarMessage = ((SnackbarMessage) event.getNewValue());
                TaskManager.getInstance(this).addTask(new SnackbarTask("Snackbar" + UUID
                        .randomUUID()
                        .toString(), BaseTask.TaskPriority.NORMAL, snackbarMessage.message, getCurrentPage()
                        .getView(), snackbarMessage.actionText, snackbarMessage.actionEvent));
            }
        } else if ("SNACKBAR_ACTION_TIMER".equals(event.getPropertyName())) {
            // The snackbar action opens the timers tab (5) without animation.
            selectDrawerItem(getPositionForClass(TimerFragment.class.getName()), false, false);
        } else if ("SNACKBAR_ACTION_OFFLINE".equals(event.getPropertyName())) {
            // Leaving compact mode brings back the full header before the profile dialog opens.
            compactHeaderMode = false;
            showChangeProfileDialog();
        }
        else if ("PROFILE_CHANGE_REQUESTED".equals(event.getPropertyName())) {
            if (getSupportActionBar() != null) {
                // The subtitle shows that a switch is in progress until PROFILE_CHANGED replaces
                // it.
                getSupportActionBar().setSubtitle(R.string.switching_profile);
            }
        }
        else if ("DRAWER_ITEM_CLICKED".equals(event.getPropertyName())) {
            // animate true only records the tab and clears currentFragment in selectDrawerItem,
            // without replacing the fragment there.
            selectDrawerItem((int) event.getNewValue(), true, true);
        }
        else if ("PROFILE_SEARCHING".equals(event.getPropertyName())) {
            runOnUiThread(() -> {
                // The toast appears only while a cover search runs and the activity is in the
                // foreground.
                if (EpgManager.coverSearchRunning && drawerOpen) {
                    try {
                        Toast.makeText(MainActivity.this, "Checking profile", Toast.LENGTH_SHORT).show();
                    } catch (final Exception e1) {
                        // NOOP
                    }
                }
            });
        }
        else if ("PROFILE_CHANGED".equals(event.getPropertyName())) {

            if (EpgManager.coverSearchRunning && drawerOpen) {
                final String text = event.getNewValue() != null ? "Profile changed: " + event.getNewValue()
                        : "Profile activated";
                try {
                    Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
                } catch (final Exception e1) {
                    // NOOP
                }
            }

            // A dirty preference is shown as offline. searchPending lets the no-connection
            // snackbar post only once until a later PROFILE_CHANGED takes a non-dirty branch. It
            // is also held back while the auto switcher check runs.
            if (Preferences.getInstance(this).dirty) {
                runOnUiThread(() -> {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setSubtitle(getString(R.string.offline) + " (" + Preferences.getInstance(this).getActiveProfileName() + ")");
                    }
                    if (getString(R.string.offline).equals(event.getNewValue()) && !searchPending && !ProfileAutoSwitcher.checkRunning) {
                        searchPending = true;
                        EpgManager.getInstance(this).notifyListeners("SHOW_SNACKBAR", new SnackbarMessage(getString(R.string.snack_no_connection), getString(R.string.snackbar_action_offline), "SNACKBAR_ACTION_OFFLINE"));
                    }
                    selectActiveProfileInSpinner();
                });
            } else {
                // Profile id 0 shows no subtitle; any other id shows "profile" and its name. Both
                // branches reset searchPending.
                if (Preferences.getInstance(this).activeProfileId == 0) {
                    searchPending = false;
                    runOnUiThread(() -> {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setSubtitle(null);
                        }
                        selectActiveProfileInSpinner();
                    });
                } else {
                    searchPending = false;
                    runOnUiThread(() -> {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setSubtitle(getString(R.string.profile) + " " + Preferences.peekInstance().getActiveProfileName());
                        }
                        selectActiveProfileInSpinner();
                    });
                }
            }
        }

        else if ("SHOW_NAG_SCREEN_AUTOTIMER".equals(event.getPropertyName())) {
            // The buy button opens the premium link; the later button only closes the dialog.
            runOnUiThread(() -> {
                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, EpgManager.getInstance(MainActivity.this).getAlertDialogTheme());
                builder.setTitle(R.string.only_premium_title);
                builder.setMessage(R.string.premium_available_msg_autotimer);
                builder.setPositiveButton(R.string.buy_now, (dialog, which) -> {
                    EpgManager.getInstance(MainActivity.this).openPremiumLink(MainActivity.this);
                });
                builder.setNegativeButton(R.string.buy_later, (dialog, which) -> {
                    // NOOP
                });
                final Dialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (final Exception e) {
                    // NOOP
                }
            });
        } else if ("SHOW_NAG_SCREEN_AUTOTIMER_OPENWEBIF".equals(event.getPropertyName())) {
            // A notice only, with a single close button.
            runOnUiThread(() -> {
                int theme = EpgManager.getInstance(MainActivity.this).getAlertDialogTheme();
                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, theme);
                builder.setTitle(R.string.autotimer_openwebif_title);
                builder.setMessage(R.string.autotimer_openwebif_msg);
                builder.setPositiveButton(R.string.close, null);
                AlertDialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (final Exception e) {
                    // NOOP
                }
            });
        }
        else if ("INVALIDATE_OPTIONS_MENU".equals(event.getPropertyName())) {
            // Called directly, without runOnUiThread.
            invalidateOptionsMenu();
        }
        else if ("START_DATA_UPDATE".equals(event.getPropertyName())) {
            // A determinate bar whose maximum is the event's value, starting at 0 and brought in
            // front of the content.
            runOnUiThread(() -> {
                Integer max = (Integer) event.getNewValue();
                ProgressBar progressBar = ((ProgressBar) findViewById(R.id.progress_bottom));
                progressBar.setIndeterminate(false);
                progressBar.setMax(max);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);

                progressBar.bringToFront();

                try {
                    if (drawerOpen) {
                    }
                }
                catch (Exception e) {

                }
            });
        }
        else if ("DATA_UPDATE_START_OTHER".equals(event.getPropertyName())) {
            // When the size of the work is not known the bar is indeterminate.
            runOnUiThread(() -> {
                ProgressBar progressBar = ((ProgressBar) findViewById(R.id.progress_bottom));
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);

                progressBar.bringToFront();
                try {
                    if (drawerOpen) {
                    }
                }
                catch (Exception e) {

                }
            });
        }
        else if ("DATA_UPDATE_START_SERVICE".equals(event.getPropertyName())) {
            // A background service update copies its total and current progress from
            // BackgroundService's static fields.
            runOnUiThread(() -> {
                ProgressBar progressBar = ((ProgressBar) findViewById(R.id.progress_bottom));
                progressBar.setMax(BackgroundService.totalProgress);
                progressBar.setProgress(BackgroundService.currentProgress);
                progressBar.setVisibility(View.VISIBLE);
            });
        }
        else if ("PROGRESS_MOVIE_START".equals(event.getPropertyName())) {
            // Movie and cover loading set a maximum on start and a count on each step, both taken
            // from the event value.
            runOnUiThread(() -> {
                ProgressBar progressBar = ((ProgressBar) findViewById(R.id.progress_bottom));
                progressBar.setMax((Integer) event.getNewValue());
                progressBar.setProgress(0);
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.VISIBLE);
            });
        }
        else if ("PROGRESS_MOVIE_COUNT".equals(event.getPropertyName())) {
            runOnUiThread(() -> {
                ProgressBar progressBar = ((ProgressBar) findViewById(R.id.progress_bottom));
                progressBar.setProgress((Integer) event.getNewValue());
                progressBar.setVisibility(View.VISIBLE);
            });
        }
        else if ("PROGRESS_COVER_START".equals(event.getPropertyName())) {
            runOnUiThread(() -> {
                ProgressBar progressBar = ((ProgressBar) findViewById(R.id.progress_bottom));
                progressBar.setMax((Integer) event.getNewValue());
                progressBar.setProgress(0);
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.VISIBLE);
            });
        }
        else if ("PROGRESS_COVER_COUNT".equals(event.getPropertyName())) {
            runOnUiThread(() -> {
                ProgressBar progressBar = ((ProgressBar) findViewById(R.id.progress_bottom));
                progressBar.setProgress((Integer) event.getNewValue());
                progressBar.setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * A value of 1 with a non-blank power option text shows that text in the "now" line and hides
     * the timer title; any other value hides the "now" line and gives the timer title the same
     * visibility as the first timer row. Either way the header height is recalculated.
     */
    public void updatePowerState(final Integer deviceOnline) {
        try {
            if ((navigationView != null) && (deviceOnline != null)) {
                if ((deviceOnline == 1) && (PowerStateSpinnerAdapter.powerStateOption != null) && (PowerStateSpinnerAdapter.powerStateOption.trim().length() > 0)) {
                    if (navigationView.findViewById(R.id.textview_now) != null) {
                        ((TextView) navigationView.findViewById(R.id.textview_now)).setText(PowerStateSpinnerAdapter.powerStateOption);
                        navigationView.findViewById(R.id.layout_timer_title).setVisibility(View.GONE);
                        navigationView.findViewById(R.id.layout_now).setVisibility(View.VISIBLE);
                    }
                    compactHeaderMode = true;
                    updateHeaderLayout();
                } else {
                    if (navigationView.findViewById(R.id.layout_now) != null) {
                        compactHeaderMode = false;
                        navigationView.findViewById(R.id.layout_now).setVisibility(View.GONE);
                        navigationView.findViewById(R.id.layout_timer_title).setVisibility(navigationView.findViewById(R.id.layout_timer).getVisibility());
                        updateHeaderLayout();
                    }
                }
            }
        } catch (final Exception ex) {
            EpgManager.logError("Exception", ex);
        }

    }

    public boolean handleBack(boolean isBack) {
        try {
            // With no page and an empty stack there is nothing to go back to; the caller
            // (onBackPressed) may then finish.
            if ((currentFragment == null) && (fragmentStack.size() == 0)) {
                invalidateOptionsMenu();
                return false;
            }

            // Leaving a timer editor restores the normal title bar.
            if (currentFragment instanceof TimerListener) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(null);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                }
            }
            DreamFragment startFragment = null;
            // Clear detail view flag
            final boolean isTablet = findViewById(R.id.fragmentDetail) != null;
            if ((currentFragment instanceof EventDetailFragment) && isTablet) {
                if (findViewById(R.id.fragmentDetail) != null) {
                    ((FrameLayout) findViewById(R.id.fragmentDetail)).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                    if (findViewById(R.id.separatorview) != null) {
                        findViewById(R.id.separatorview).setVisibility(View.GONE);
                    }
                    detailShown = false;
                    isBack = true;
                }
            }

            // Show previous fragment
            DreamFragment dreamFragment = popFragment(isBack);

            // The popped entry can be the page already shown; one more pop gets the page before
            // it.
            if ((dreamFragment != null) && (dreamFragment.equals(currentFragment))) {
                dreamFragment = popFragment(isBack);
            }

            // Skip searches in fragment stack
            if (currentFragment instanceof SearchFragment) {
                // Leaving a search skips every search page below it, so back never lands on
                // another search.
                while ((dreamFragment != null) && (dreamFragment instanceof SearchFragment)) {
                    dreamFragment = popFragment(isBack);
                }
            }

            // Reset all out of back
            EpgNowFragment.reloadPending = false;
            // Every static pending flag is cleared so that no page reopens an old event after
            // going back.
            EpgNowFragment.eventPending = false;
            TimelineFragment.pendingDetailView = false;
            EpgMagazineFragment.pendingDetail = false;
            SearchRequestFragment.reloadPending = false;
            TimerFragment.reloadFlag = false;
            EpgSingleFragment.pendingRefresh = false;
            MoviesFragment.pendingFolderOpen = false;
            TimerEditFragment.pendingFlag = false;
            AutoTimerEditFragment.isLoaded = false;
            EpgSingleFragment.pendingRefresh = false;
            SearchEditFragment.pendingEdit = false;

            // On the back path the popped fragment is replaced by startFragment, which is only
            // built on API levels below 16 and is null otherwise. The tab's own fragment is then
            // found below. Any search page on top of the stack is dropped as well.
            if (isBack) {
                if (Build.VERSION.SDK_INT < 16) {
                    fragmentStack.clear();
                    startFragment = (DreamFragment) Fragment.instantiate(MainActivity.this, getFragmentClassName());
                }
                dreamFragment = startFragment;
                if (getTopPage() != null) {
                    popTopPage();
                }
            }
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // Nothing popped: fall back to the tab's tagged fragment, or a fresh instance when
            // leaving a search. If that is already the current page, false is returned and nothing
            // changes.
            if (dreamFragment == null) {
                dreamFragment = (DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag());

                if ((dreamFragment == null) && (currentFragment != null)
                        && (currentFragment instanceof SearchFragment)) {
                    dreamFragment = (DreamFragment) Fragment.instantiate(MainActivity.this,
                            getFragmentClassName());
                }

                if ((currentFragment != null) && currentFragment.equals(dreamFragment)) {
                    return false;
                }
            }

            if (dreamFragment != null) {
                // The container is replaced and the title taken from the new page.
                transaction.replace(R.id.fragmentContainer, dreamFragment);
                currentFragment = dreamFragment;
                transaction.commit();
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    if (currentFragment instanceof DreamFragment) {
                        getSupportActionBar().setTitle(currentFragment.getTitle());
                    }
                }
                // Returning forward to the overview re-selects drawer entry 0 without animation,
                // which runs navigateToPosition again.
                if ((currentFragment instanceof EpgNowFragment) && (!isBack)) {
                    selectDrawerItem(0, true, false);
                }
                // Detail and search pages keep the up arrow; every other page gets the drawer
                // indicator back.
                if (!(currentFragment instanceof EventDetailFragment) && !(currentFragment instanceof SearchFragment)) {
                    drawerToggle.setDrawerIndicatorEnabled(true);
                    drawerToggle.syncState();
                }

            } else {
                // The empty transaction is committed and false returned, so the caller treats back
                // as unhandled.
                transaction.commit();
                invalidateOptionsMenu();
                return false;
            }

            invalidateOptionsMenu();

            if ((currentFragment instanceof DreamFragment) && (getSupportActionBar() != null)) {
                getSupportActionBar().setTitle(currentFragment.getTitle());
            }

            // When the shown page is not the tagged fragment of the current tab, the tab follows
            // the page's class, if it has one (pos >= 0), and the drawer entry is selected to
            // match. Example: landing on a TimerFragment from the stack while currentTab is 0
            // switches the tab to 5.
            if ((currentFragment != null)
                    && (!currentFragment.equals(getFragmentManager().findFragmentByTag(
                    getFragmentTag()))) && (!isBack)) {
                final int pos = getPositionForClass(currentFragment.getClass().getName());
                if (pos >= 0) {
                    currentTab = pos;
                    navigationView.setCheckedItem(tabToDrawerId(currentTab));
                    selectDrawerItem(currentTab, false, false);
                }
            }

        } catch (final Exception e) {
            Strings.logException(e, Strings.builder("ERROR in handleback:"), false, false, false);
            return false;
        }
        return true;
    }

    public boolean goBack() {
        // Passes false, so on a tablet layout popFragment removes two entries.
        return handleBack(false);
    }

    /** Idle unless a busy or alternative player mode is set, as EpgManager.updateTimerAlarms reads it. */
    public boolean isIdle() {
        return !EpgManager.busy && !EpgManager.altPlayerMode;
    }

    public boolean isFullFeatured() {
        return !EpgManager.getInstance(MainActivity.this).isFeatureRestricted();
    }

    @Override
    public void setTitle(final CharSequence title) {
        // Titles go to the support action bar; without one the call is ignored.
        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    public void setupContent(final Bundle savedState) {
        // Order matters: EpgManager and window flags come first, the theme is applied before
        // setContentView inflates views, and the drawer is wired before the first tab is opened.
        final Preferences prefs = Preferences.getInstance(MainActivity.this);
        prefs.getPrefs().getBoolean(prefs.toProfileKey("check_crash_report"), false);

        EpgManager.getInstance(MainActivity.this);
        EpgManager.addWindowFlag(MainActivity.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            EpgManager.getInstance(MainActivity.this).createNotificationChannel(MainActivity.this);
        }

        // Static state from an earlier activity instance is dropped, and fragments reach this
        // instance through DreamFragment.mainActivity.
        currentFragment = null;
        DreamFragment.mainActivity = MainActivity.this;

        EpgManager.getInstance(MainActivity.this).applyTheme(MainActivity.this);
        try {
            // Screen on and off broadcasts go to AppState. A registration failure is ignored, and
            // onDestroy then fails to unregister silently.
            final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            appState = new AppState();
            registerReceiver(appState, filter);
        } catch (final Exception e) {
        }
        // The receiver client needs this activity's resources to resolve strings.
        Enigma2Client.getInstance().resources = getResources();
        // Registers for EpgManager's named events, which arrive in propertyChange.
        EpgManager.getInstance(MainActivity.this).addListener(MainActivity.this);
        setContentView(getLayoutResId());
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            // Shows home, title and custom views; the title stays empty until a page sets it.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setTitle(null);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setCheckedItem(tabToDrawerId(currentTab));
        navigationView.setNavigationItemSelectedListener(new DrawerItemListener(this));

        // MainDrawerToggle also gets this activity as its first argument.
        drawerToggle = new MainDrawerToggle(this, this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        EpgManager.getInstance(MainActivity.this).setRandomDate(MainActivity.this);

        final boolean prefsExist = checkSetupComplete();

        // v81 marks the current migration level. When it is missing the install counts as new, and
        // most of the migration flags below become false.
        boolean upToDate = Preferences.peekInstance().getPrefs()
                .getBoolean(Preferences.peekInstance().toProfileKey("v81"), false);

        final boolean isNewInstall = !upToDate;
        final boolean versionChange350 = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v350"), false);
        final boolean versionChange353 = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v353"), false);
        final boolean versionChange400 = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v400"), false);
        final boolean versionChange402 = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v402"), false);
        final boolean versionChange405 = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v405"), false);
        final boolean versionChange410b = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v410b"), false);
        final boolean versionChange420 = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v420"), false);
        final boolean versionChange421 = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v421"), false);
        final boolean versionChange440 = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v440"), false);

        // Any older version flag (v350 to v440) counts as a common upgrade and is also fed into
        // v500.
        final boolean versionChangeCommons = versionChange350 || versionChange353 || versionChange400 || versionChange402 || versionChange405 || versionChange410b || versionChange420 || versionChange421 || versionChange440;

        final boolean versionChange500 = versionChangeCommons || (Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v500"), false) && !isNewInstall);

        // Each later step is true when an earlier step or its own flag is set, and never for a new
        // install. For example, v350 set and v81 missing gives versionChangeCommons true but v510
        // false.
        final boolean versionChange510 = (versionChange500 || Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v510c"), false)) && !isNewInstall;

        final boolean versionChange520 = (versionChange500 || versionChange510 || Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v520"), false)) && !isNewInstall;

        final boolean versionChange530 = (versionChange500 || versionChange510 || versionChange520 || Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v530"), false) || Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v532"), false)) && !isNewInstall;

        final boolean versionChange540 = (versionChange500 || versionChange510 || versionChange520 || versionChange530 || Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v540"), false)) && !isNewInstall;

        // These four are inverted: they are true while their flag is still unset. fullUpdate needs
        // 600, 700 and 740 all unset; incrementalUpdate needs only 700 and 740.
        final boolean versionChange600 = !Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v600"), false);
        final boolean versionChange700 = !Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v700"), false);
        final boolean versionChange740 = !Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v740"), false);
        final boolean versionChange8e = !Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v8e"), false);

        final boolean fullUpdate = versionChange600 && versionChange740 && versionChange700;
        final boolean incrementalUpdate = versionChange700 && versionChange740;
        final boolean showChangelogV540 = versionChange540 && fullUpdate;
        final boolean showChangelogV500 = versionChange500 && fullUpdate;

        final boolean versionChange81 = !upToDate;

        // Startup dialogs run only for a completed setup, before the migration checks.
        if (prefsExist) {
            showStartupDialogs();
        }

        // First run: v81 is set so the changelog path is not taken next time, then the wizard
        // replaces this activity.
        if (!prefsExist) {
            Preferences.peekInstance().putProfileBoolean("v81", true);

            showSetupWizard();
        } else if (versionChange81) {
            if (!EpgManager.getInstance(MainActivity.this).isVersionGroupA()) {
                Preferences.peekInstance().putProfileBoolean("v620", true);
                Preferences.peekInstance().putProfileBoolean("v81", true);
                Preferences.peekInstance().putProfileBoolean("autoBackup", true);

                // Arguments line up as: fixTabs = common upgrade, doPictures = v500 changelog,
                // updateMac = v540 changelog, updateWebIf = fullUpdate, galleryNull =
                // incrementalUpdate, forceBouquetUpdate = v740 unset, setDefaultDirectories = v8e
                // unset. 800 selects the ChangeLog dialog.
                showChangelog(800, versionChangeCommons, showChangelogV500, showChangelogV540, fullUpdate, incrementalUpdate, versionChange740, versionChange8e);
            }
        }

        // The data policy dialog keeps appearing at startup until it is accepted.
        if (prefsExist && !EpgManager.getInstance(MainActivity.this).isDataPolicyAccepted(MainActivity.this)) {
            EpgManager.getInstance(MainActivity.this).showDataDialog(MainActivity.this, hasDrawer());
        }

        // After recreation the saved tab wins; on a fresh start the starttab setting is parsed,
        // and a non-numeric value throws.
        if (savedState != null) {
            currentTab = savedState.getInt("tabIndex");
        } else {
            currentTab = Integer.parseInt(Preferences.getInstance(MainActivity.this).getPrefs()
                    .getString(Preferences.getInstance(MainActivity.this).toProfileKey("starttab"), "0"));
        }
        selectedTab = currentTab;
        navigationView.setCheckedItem(tabToDrawerId(currentTab));
        // The first tab opens without clearing the stack, with id 0.
        navigateToPosition(selectedTab, 0L, false);

        // The update alarm is re-armed from the stored settings at every startup.
        scheduleUpdateAlarm();
    }

    /**
     * Once "validated" is stored as true it returns true without checking. Otherwise a non-strict
     * call stores it and returns true, and a strict call stores it only when the app came from the
     * store, returning false otherwise. Example: a first non-strict call stores the flag, so later
     * strict calls also pass. Exceptions count as validated.
     */
    public boolean isValidated(final boolean strict) {
        try {
            if (!Preferences.getInstance(MainActivity.this).getPrefs()
                    .getBoolean(Preferences.getInstance(MainActivity.this).toProfileKey("validated"), false)) {
                EpgManager.getInstance(MainActivity.this);
                boolean validated = EpgManager.isInstalledFromStore(getApplication());

                if (!strict) {
                    Preferences.getInstance(MainActivity.this).putProfileBoolean("validated", true);
                }

                if (validated && strict) {
                    Preferences.getInstance(MainActivity.this).putProfileBoolean("validated", true);
                } else {
                    if (!validated && strict) {
                        return false;
                    }
                }
            }
        } catch (final Exception e) {
        }
        return true;
    }

    @TargetApi(21)
    public void showDownloadDialog(final String title) {
        final int theme = EpgManager.getInstance(MainActivity.this).getAlertDialogTheme();

        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, theme);
        builder.setTitle(getText(R.string.custom_downloadmanager));
        builder.setMessage(getText(R.string.custom_downloadmanager_help));
        builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Lets the user create the destination document; onActivityResult picks up the
                // result.
                final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.setType("video/*");
                // Only the part after the last slash names the file: "/hdd/movie/a.ts" gives
                // "a.ts".
                intent.putExtra(Intent.EXTRA_TITLE, title.contains("/") ? title.substring(title.lastIndexOf("/") + 1) : title);
                startActivityForResult(intent, 43);
            }

        });
        try {
            builder.show();
        } catch (final Exception e) {
        }
    }

    public Class getActivityClass() {
        return MainActivity.class;
    }

    public void restoreFragmentState(final DreamFragment fragment) {
        // The recording's size (kept in timerId) falls back to 0 when missing.
        Long scrollX = fragment.getSelectedEvent().timerId;
        if (scrollX == null) {
            scrollX = new Long(0);
        }
        // The image URL field carries the file name; showDownloadDialog returns at once when it is
        // null.
        showDownloadDialog(fragment.getSelectedEvent().imageUrl, scrollX.longValue());
    }

    public final DreamFragment popFragment(final boolean isBack) {
        DreamFragment dreamFragment;
        // Removes and returns the top entry. When not going back and the tablet pane exists with
        // more entries, the entry below is removed and returned instead. Example: [A, B, C] on a
        // tablet returns B and leaves [A]; on a phone it returns C and leaves [A, B]. An empty
        // stack gives null.
        if (fragmentStack.size() > 0) {
            dreamFragment = fragmentStack.get(fragmentStack.size() - 1);
            fragmentStack.remove(fragmentStack.size() - 1);
            // Pop again if fragment was expanded before
            if ((isBack == false) && (findViewById(R.id.fragmentDetail) != null)
                    && (fragmentStack.size() > 0)) {
                dreamFragment = fragmentStack.get(fragmentStack.size() - 1);
                fragmentStack.remove(fragmentStack.size() - 1);
            }
            if (dreamFragment != null) {
                new StringBuilder("Fragment from stack: ")
                        .append(dreamFragment.toString()).toString();
            }
        } else {
            dreamFragment = null;
        }
        return dreamFragment;
    }

    public final boolean isStackContainingDetail() {
        // True when any stack entry is a timeline page; onSaveInstanceState uses it to pick the
        // timeline's pending flags.
        if(fragmentStack != null) {
            for(DreamFragment fragment : fragmentStack)
            {
                if(fragment instanceof TimelineFragment){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean checkSetupComplete()
    {
        // Setup counts as complete when the no-backup preferences hold setup_complete.
        final boolean prefsExist = (Preferences.getInstance(MainActivity.this).getNoBackupPrefs() != null)
                && Preferences.getInstance(MainActivity.this).getNoBackupPrefs().getBoolean("setup_complete", false);

        // If the database is empty we should still wizard
        if (!prefsExist && Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("autoBackup"), false) == false
                && Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("setup_complete"), false) == true) {
            boolean empty;
            final Cursor c = EpgManager.getInstance(MainActivity.this).database.db.query("events", null, null, null, null, null, null);
            try {
                empty = c.getCount() == 0;
            } catch (Exception e) {
                empty = false;
            } finally {
                c.close();
            }

            if (empty) {
                Preferences.peekInstance().putProfileBoolean("logToFileNew", false);
            } else {
                EpgManager.log("Setup migration noBackupPrefs is complete", false, false, false);
                SharedPreferences.Editor edit = Preferences.getInstance(MainActivity.this).getNoBackupPrefs().edit();
                edit.putBoolean("setup_complete", true);
                edit.commit();
                return true;
            }
        }
        return prefsExist;
    }

    public void scheduleUpdates(final boolean isAutomatic) {
        // The isAutomatic argument fills the enabled slot; interval and last update time come from
        // the stored settings.
        final String ui = Preferences.peekInstance().getPrefs().getString(
                Preferences.peekInstance().toProfileKey("update_interval"), "0");

        final long lastUpdate = Preferences.peekInstance().getPrefs().getLong(
                Preferences.peekInstance().toProfileKey("update_time"), 0L);

        AlarmManagerReceiver.setAlarm(MainActivity.this, isAutomatic, ui, lastUpdate, false);
    }

	/**
	 * Starts a scan for the given service reference ("CURRENT" for the current one) and closes
	 * the activity unless transcoding keeps it open.
	 */
	public void handleDeepLink(String servicereference)
	{
		if (servicereference != null)
		{
			if ("CURRENT".equals(servicereference))
			{
				EpgManager emgr = EpgManager.getInstance(this);
				emgr.startScan((Service2) null, (Activity) this);

				// The screen stays open only when transcoding is on with behaviour 1; any other
				// setting closes it once the scan starts.
				if (Preferences.getInstance(this).getPrefs().getBoolean(Preferences.getInstance(this).toProfileKey("transcoding_enabled"), false)
						&& 1 == Preferences.getInstance(this).getInt("transcoding_behaviour", 0))
				{
				}
				else
					finish();
				return;
			}

			EpgManager emgr = EpgManager.getInstance(this);
			// A null group makes the lookup search for the reference without a bouquet.
			Service2 service = emgr.findServiceInBouquet((ServiceGroup) null, servicereference);
			emgr.startScan(service, this);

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
		// Subject and text are null, so the contact task starts with nothing filled in.
		TaskManager.getInstance(this).addTask(new ContactTask("Contact", BaseTask.TaskPriority.NORMAL_BEFORE, null, null, this));
	}

	public boolean wasHandled(Intent intent)
	{
		// handleIntent puts "Handled" on an intent it acts on. onResume passes getIntent again on
		// later resumes, and this check keeps those repeats from acting twice.
		return intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("Handled");
	}

	public void showSearchFragment(String searchText, int tab)
	{
		// tab -1 is stored as the pager's override together with a clear request, so the new
		// search starts empty.
		SearchPager.clearRequested = true;
		SearchPager.tabOverride = tab;

		try
		{

			// An open detail pane is collapsed first, so the search gets the whole width.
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

			drawerLayout.closeDrawers();
			// Search filters are reset for each new search; full-text search follows its setting.
			EpgSearchAdapter.filterTimers = false;
			EpgSearchAdapter.filterHighlight = false;
			EpgSearchAdapter.filterFuture = false;
			EpgSearchAdapter.filterMovies = Preferences.getDefault().getPrefs().getBoolean(Preferences.getDefault().toProfileKey("check_fulltext_search"), false);

			if (getSupportActionBar() != null)
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			SearchFragment ff = (SearchFragment) Fragment.instantiate(this, SearchFragment.class.getName());
			ff.setSearchText(searchText);
			currentFragment = ff;
			// The search page goes onto both the hand-kept stack and the framework back stack,
			// under the tag "SEARCH".
			fragmentStack.add((DreamFragment) ff);

			transaction.replace(R.id.fragmentContainer, ff, "SEARCH");
			transaction.addToBackStack(null);

			transaction.commit();

			if (getSupportActionBar() != null)
			{
				// The title shows the search text after the localized word for search.
				getSupportActionBar().setTitle(DreamFragment.mainActivity.getString(R.string.search) + ": " + searchText);
			}

			if (optionsMenu != null)
			{
				if (optionsMenu.findItem(R.id.menu_search_result) != null)
					optionsMenu.findItem(R.id.menu_search_result).collapseActionView();
			}

			// The drawer indicator turns off, so home acts as up and onOptionsItemSelected sends
			// it to goBack.
			drawerToggle.setDrawerIndicatorEnabled(false);

			invalidateOptionsMenu();
		}
		catch (Exception e)
		{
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
		// The reason parameter takes the interval slot in setAlarm; propertyChange passes
		// ALARM_CHANGED_INTERVAL's new value here.
		boolean updateEnabled = Preferences.getDefault().getPrefs().getBoolean(Preferences.getDefault().toProfileKey("check_dataupdate"), false);
		long updatePeriod = Preferences.getDefault().getPrefs().getLong(Preferences.getDefault().toProfileKey("update_time"), 0L);

		AlarmManagerReceiver.setAlarm(this, updateEnabled, reason, updatePeriod, false);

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
		// StopUpdateClickListener stops the running update; handleIntent opens this dialog for
		// DATAUPDATE while BackgroundService is updating.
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
			// Validation is strict only while idle. The premium prompt also needs: not debug mode,
			// a non-premium profile, the app last installed or updated more than 72 hours ago, and
			// a fixed cutoff date already passed. It cannot be cancelled.
			if (!isValidated(isIdle()))
			{
				EpgManager.getInstance(this);
				if (!EpgManager.debugMode && !EpgManager.getCurrentProfile().premium)
				{
					// 72 × 60 × 60 × 1000 = 259,200,000 ms, so an app updated 80 hours ago
					// qualifies and one updated 10 hours ago does not.
					if (this.getLastUpdateDate().getTime() < (new Date().getTime() - 72 * 60 * 60 * 1000))
					{
						SimpleDateFormat m_ISO8601Local = new SimpleDateFormat("dd.MM.yyyy");
						Date cutoffDate = m_ISO8601Local.parse("15.01.2017");

						if (new java.util.Date().after(cutoffDate))
						{
							PremiumDialog buyDialog = new PremiumDialog();
							buyDialog.activity = this;
							buyDialog.refreshPremiumState();

							try
							{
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

			// The rate dialog is offered once, after the launch count reaches 10, for builds that
			// are not single-tuner and not a particular store build; "rated" is stored before it
			// shows, so it never repeats.
			if (!EpgManager.getInstance(this).hasOneTuner() && !EpgManager.getInstance(this).isAmazonBuild())
			{
				try
				{
					if (Preferences.getInstance(this).getInt("count", 0) >= 10)
					{
						if (!Preferences.getInstance(this).getPrefs().getBoolean(Preferences.getInstance(this).toProfileKey("rated"), false))
						{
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

			// Single-tuner builds get the premium dialog once, remembered in "free_asked" and in
			// the static flag. Other builds get a notice if a given other package is installed.
			// The static flag limits both to once per process.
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
		// Fills one header row from a timer, or hides the row when the timer is null; a missing
		// row does nothing.
		if (navigationView == null || navigationView.findViewById(headerId) == null)
			return;

		if (name != null)
		{
			navigationView.findViewById(headerId).setVisibility(View.VISIBLE);
			String begin = "";
			if (name.beginDate != null)
			{
				// Timers starting today show a local time, such as "20:15 - service"; others show
				// day and month. The service name follows.
				if (EpgDatabase.dateFormat().format(new Date()).equals(EpgDatabase.dateFormat().format(name.beginDate)))
					begin = EpgDatabase.localTimeFormat().format(name.beginDate) + " - ";
				else
					begin = EpgDatabase.dayMonthFormat().format(name.beginDate) + " - ";
			}
			String dateInfo = begin + name.serviceName;
			TextView tv = (TextView) navigationView.findViewById(res);
			tv.setText(dateInfo);

			// The icon turns red once the timer has begun, and stays white before that.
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
		// The buy item shows only on single-tuner builds.
		MenuItem menuItem = menu.findItem(R.id.menu_buy);
		if (menuItem != null)
		{
			if (EpgManager.getInstance(this).hasOneTuner())
				menuItem.setVisible(true);
			else
				menuItem.setVisible(false);
		}

		menuItem = menu.findItem(R.id.menu_load);
		if (menuItem != null)
		{
			// The refresh item hides on the zap tab (8) and the remote tab (6) when their preview
			// setting is off; it shows on every other tab.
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
			// The debug item follows EpgManager's logging switch.
			menuItem.setVisible(EpgManager.isLogEnabled());
		}

		menuItem = menu.findItem(R.id.menu_timeline_bqs);
		if (menuItem != null)
		{
			// The bouquet and time items show only when the day selection bar is turned off, since
			// that bar offers the same choices; it is on by default, so they start hidden.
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
			// Both autotimer items follow the autotimer setting, which defaults to on.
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

		// Both search views get the same setup, whichever menu is inflated.
		if (menu.findItem(R.id.menu_search) != null)
		{
			searchItem = menu.findItem(R.id.menu_search);
			searchView = (SearchView) searchItem.getActionView();
			setupSearchView(searchView);
		}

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
		// Each tab has its list menu, and most switch to an event menu when a detail view is
		// current, updated for the selected event.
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
				// The sort item is made visible explicitly for the single EPG list.
				if (menuLocal != null)
				{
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

				// The search request sort item is hidden on the pager's first page. For example,
				// current item 0 hides it and current item 1 shows it.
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
			// Bouquets: detail page menu while a bouquet is open, list menu otherwise.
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





	public void setupSearchView(SearchView searchView){
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		
		if (searchView == null)
			EpgManager.log("ERROR: searchVIEW is null", false, false, false);
		else if (searchManager == null)
			EpgManager.log("ERROR: searchManager is null", false, false, false);
		else
		{
			try{					
				// Searchable info from this activity makes submitted queries return here as
				// ACTION_SEARCH, which onNewIntent handles.
				SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
				searchView.setSearchableInfo(info);
			}catch(Exception e)
			{
				EpgManager.logError("Searchview error 1", e);
			}
			
			try{
				searchView.setIconified(true);
				searchView.setIconifiedByDefault(true);
				String stringHex = "#ffffff";
				// The hint is wrapped in an HTML font tag so it shows white.
				searchView.setQueryHint(Html.fromHtml("<font color = " + stringHex + ">" + getString(R.string.search_hint) + "</font>"));
				// Searches started from the action bar open on pager tab 1 unless an override is
				// set.
				SearchPager.defaultTab = 1;
				
				searchView.setOnCloseListener(new SearchCloseListener(this));
			}catch(Exception e)
			{
				EpgManager.logError("Searchview error 2", e);
			}
			
			
			// Hack for positioning of dropdown
		    SearchView.SearchAutoComplete comp = (SearchView.SearchAutoComplete) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);

		    if (comp != null)
		    	try{
			    	// A layout listener on the dropdown anchor repositions the suggestions. The
			    	// cursor colour is set through reflection on TextView's private cursor field;
			    	// if that field does not exist the exception is ignored and the default cursor
			    	// stays.
			    	searchView.findViewById(comp.getDropDownAnchor()).addOnLayoutChangeListener(new DropDownLayoutListener(this, comp));

		            final Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
		            mCursorDrawableRes.setAccessible(true);
		            mCursorDrawableRes.set(comp, R.drawable.cursor_white);
		    	}catch(Exception e)
		    	{
			    	
		    	}
			
		}	
	}

    public static boolean onDestinationChosen(String[] pageTitles, DreamFragment currentFragment, MenuItem item){
        // pos is the index of the title equal to the item's title. With no match it ends at the
        // array length. Example: titles [A, B, C] and "B" give 1; "X" gives 3.
        int pos = 0;

        for (String s : pageTitles){
            if (s.equals(item.getTitle())){
                break;
            }
            pos++;
        }

        currentFragment.onPageChanged(pos);

        // Search request pages remember the chosen page index in a static field.
        if (currentFragment instanceof SearchRequestDetailFragment || currentFragment instanceof SearchRequestFragment)
            SearchRequestDetailFragment.pageIndex = pos;

        // Pager pages are refreshed from scratch; without a pager, a search request detail page
        // redraws its views instead.
        if (currentFragment.page != null){
            BasePagerAdapter baseAdapter = (BasePagerAdapter) currentFragment.page;
            baseAdapter.clearCache((Integer) null);
            baseAdapter.refreshView(true, true);
        }else{
            if (currentFragment instanceof SearchRequestDetailFragment)
                ((SearchRequestDetailFragment) currentFragment).updateViews();
        }

        // Refreshing is switched off after the page change, and false lets other menu handlers
        // run.
        currentFragment.setRefreshEnabled(false, "A");
        return false;
    }


    public void showAboutDialog(FragmentManager fragmentManager) {
        AboutDialog dialog = new AboutDialog();
        dialog.activity = this;

        // The about dialog is in premium mode for every build except single-tuner ones.
        dialog.premium = !EpgManager.getInstance(this).hasOneTuner();

        try {
            dialog.show(fragmentManager, "fragment_about_dialog");
        } catch (Exception e) {
        }
    }

    public void confirmPowerAction(String target, int powerAction){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());
        builder.setTitle(R.string.power_really_title);
        builder.setMessage(getResources().getString(R.string.power_really_msg) + " " + target);
        // PowerChangeListener runs the power action only after the user confirms.
        builder.setPositiveButton(R.string.yes, new PowerChangeListener(this, powerAction));
        builder.setNegativeButton(R.string.no, new NoOpDialogListener(this));
        AlertDialog alert = builder.create();

        try {
            alert.show();
        } catch (Exception e) {
        }
    }

    public DreamFragment resolveFragment(DreamFragment f){
        // Strict resolution: the list under a detail view is used only when it has selected
        // events.
        return resolveFragment(f, true);
    }

    public final DreamFragment resolveFragment(DreamFragment f, boolean strict){
        // Only a detail view in the expanded pane is redirected. A search request detail on top
        // keeps the detail view. Otherwise the top of the stack is used when it has an event list,
        // which must be non-empty in strict mode. Example: stack [TimerFragment] with two selected
        // timers turns the detail view into the TimerFragment.
        if (f instanceof EventDetailFragment){
            if (detailShown && MainActivity.fragmentStack.size() > 0){
                DreamFragment last = MainActivity.fragmentStack.get(MainActivity.fragmentStack.size()-1);

                if (last != null && last instanceof SearchRequestDetailFragment)
                    return f;

                if (last != null && last.getEvents() != null && (!strict || last.getEvents().size() > 0))
                    return last;
            }
        }

        return f;
    }

    public void handleIntent(Intent intent){
        EpgManager.log("handleWidgetIntent " + wasHandled(intent), false, false, false);

        // Each intent is acted on at most once, marked through the "Handled" extra.
        if (intent != null && !wasHandled(intent)){
            if ("INTENT_SALE".equals(intent.getAction())){
                intent.putExtra("Handled", true);
                openPremiumStore();
            }else if ("de.zenrotec.dreamepg.widget.EVENT_ID".equals(intent.getAction())) {
                    if (intent.getExtras() != null) {
                        intent.putExtra("Handled", true);

                        // Widget events are identified by service reference and start string; the
                        // matching event opens in a detail view.
                        String serviceRef = (String) intent.getExtras().get("de.zenrotec.dreamepg.widget.EVENT_SERVICEREF");
                        String start = (String) intent.getExtras().get("de.zenrotec.dreamepg.widget.EVENT_START");

                        if (serviceRef != null){
                            DreamFragment currentFragment = MainActivity.currentFragment;

                            // Before any tab fragment is shown, currentFragment is null and the
                            // tab's tagged fragment opens the detail.
                            if (currentFragment == null)
                                currentFragment = (DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag());

                            EpgManager epg = EpgManager.getInstance(this);
                            EpgEvent singleEvent = epg.database.getEvent(serviceRef, start);

                            if (singleEvent != null){
                                EpgManager.log("MainActivity.handleWidgetIntent Show event: " + singleEvent.getTitle() + " for date: " + start, false, false, false);
                                currentFragment.showDetailEpgView(this, singleEvent, null, null, false, false);
                            }else
                                EpgManager.log("MainActivity.handleWidgetIntent No Event found for " + start, false, false, false);
                        }
                    }
            } else if ("de.zenrotec.dreamepg.widget.STREAM_SERVICE".equals(intent.getAction())) {
                    if (intent.getExtras() != null) {
                        intent.putExtra("Handled", true);
                        EpgManager.log("MainActivity.handleWidgetIntent Stream", false, false, false);

                        // Stream widgets pass the service reference to handleDeepLink, which may
                        // close this activity.
                        handleDeepLink((String) intent.getExtras().get("de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF"));
                    }
            } else if ("DOWNLOAD".equals(intent.getAction())) {
                    if (intent.getExtras() != null) {
                        intent.putExtra("Handled", true);

                        // Show cancel dialog
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());

                        alertDialogBuilder.setTitle(R.string.cancel_download_title);
                        // StopServiceListener gets the intent so it can stop the download it
                        // describes.
                        alertDialogBuilder
                                .setMessage(R.string.cancel_download_msg)
                                .setPositiveButton(R.string.yes, new StopServiceListener(this, intent))
                                .setNegativeButton(R.string.no, null);

                        AlertDialog alertDialog = alertDialogBuilder.create();

                        try {
                            alertDialog.show();
                        } catch (Exception e) {
                        }
                    }
            } else if ("DOWNLOAD_OPEN".equals(intent.getAction())) {
                    if (intent.getExtras() != null) {
                        intent.putExtra("Handled", true);

                        try {
                            // Intent to open movie
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);

                            // The downloaded file opens through the stream starter. The event
                            // found by the intent's title supplies the service reference and URL;
                            // a failure is logged.
                            Uri uri = Uri.parse(intent.getExtras().getString("FILENAME"));
                            intent2.setDataAndType(uri, "video/*");

                            // Find event for downloaded file
                            String title2 = intent.getStringExtra(ExtraKeys.title);
                            String title3 = intent.getStringExtra(ExtraKeys.file);
                            EpgEvent eventz = EpgManager.getInstance(this).database.getEventByTitle(title2);

                            String svcRef = "";
                            String svcUrl = "";
                            if (eventz.getServiceRef() != null) {
                                svcRef = eventz.getServiceRef();
                                svcUrl = eventz.getEventUrl();
                            }

                            Enigma2Client.getInstance().startStream(intent2, this, title2, title3, svcRef, title3, eventz, false, null, svcUrl, false);
                        } catch (Exception e) {
                            EpgManager.log(e.getMessage(), false, false, false);
                        }
                    }
            } else if ("DATAUPDATE".equals(intent.getAction())) {
                    try {
                        // The cancel dialog appears only while a background update runs, but the
                        // intent is marked handled either way.
                        if (BackgroundService.isUpdating)
                            showCancelUpdateDialog();

                        intent.putExtra("Handled", true);
                    } catch (Exception e) {
                        EpgManager.log(e.getMessage(), false, false, false);
                    }
            } else if ("INTENT_SEARCHREQUEST".equals(intent.getAction())) {
                    try {
                        // Opens the search request tab (10) without clearing the stack, then shows
                        // the request named in "title", either in the detail page or as a new
                        // detail view.
                        DreamFragment currentFragment = navigateToPosition(10, 0, false);

                        if (currentFragment instanceof SearchRequestDetailFragment) {
                            // Find search request and bring up editor
                            EpgManager epg = EpgManager.getInstance(this);

                            SearchQuery query = epg.database.getSearchQuery(intent.getStringExtra("title"));

                            ((SearchRequestDetailFragment) currentFragment).setSearchQuery(query);
                            ((SearchRequestDetailFragment) currentFragment).updateViews();
                        } else if (currentFragment instanceof SearchRequestFragment) {
                            EpgManager.log("Search request intent title: " + intent.getStringExtra("title"), false, false, false);
                            EpgManager.log("Search request intent title2: " + intent.getStringExtra("title2"), false, false, false);
                            SearchQuery query = EpgManager.getInstance(this).database.getSearchQuery(intent.getStringExtra("title"));

                            if (query != null)
                                EpgManager.log("Search request found " + query.title2, false, false, false);

                            currentFragment.showDetailEpgView(this, query, null, null, true, false);
                        }

                        intent.putExtra("Handled", true);
                    } catch (Exception e) {
                        EpgManager.log(e.getMessage(), false, false, false);
                    }
            } else if ("INTENT_TIMER".equals(intent.getAction())) {
                   EpgManager.log("Timer intent", false, false, false);

                    if (intent.getExtras() != null) {
                        try {
                            // Show timer edit dialog
                            DreamFragment fragment = navigateToPosition(5, 0, false);

                            if (fragment instanceof TimerFragment) {
                                // Find timer and bring up editor
                                String timerID = "" + intent.getExtras().getInt("timerid");

                                EpgManager.log("Timer intent ID: " + timerID, false, false, false);

                                TimerItem timer = EpgManager.alarmTimers.get(Integer.valueOf(timerID));

                                // Find timer
                                if (timer == null)
                                    for (TimerItem alarm : EpgManager.getInstance(this).getTimers())
                                        if (String.valueOf(alarm.computeHash()).equals(timerID)) {
                                            EpgManager.log("Timer fallback found", false, false, false);
                                            timer = alarm;
                                            break;
                                        }

                                if (timer != null) {
                                    EpgEvent event = timer.toRecord();

                                    EpgManager.log("Timer event: " + event, false, false, false);

                                    fragment.showTimerEditor(this, false, event);
                                }
                            }

                            intent.putExtra("Handled", true);
                        } catch (Exception e) {
                            EpgManager.log(e.getMessage(), false, false, false);
                        }
                    }
            } else if ("INTENT_TIMER_HIDE".equals(intent.getAction())) {
                    EpgManager.log("Timer hide intent", false, false, false);

                    try {
                        // The notification id equals the timer id, so cancelling that id removes
                        // this timer's notification. Alarms are then updated and the activity
                        // closes.
                        String timerID = "" + intent.getExtras().getInt("timerid");

                        EpgManager.log("Timer hide id " + timerID, false, false, false);

                        TimerItem timer = EpgManager.alarmTimers.get(Integer.valueOf(timerID));

                        // Find timer
                        if (timer == null) {
                            EpgManager.log("Timer null, searching fallback: " + EpgManager.getInstance(this).getTimers().size() + "/" + timerID, false, false, false);

                            for (TimerItem alarm : EpgManager.getInstance(this).getTimers())
                                if (String.valueOf(alarm.computeHash()).equals(timerID)) {
                                    EpgManager.log("Timer fallback found", false, false, false);
                                    timer = alarm;
                                    break;
                                }
                        }

                        EpgManager.getInstance(this).addPendingChannel(timer);

                        if (timerID != null) {
                            EpgManager.log("Timer hide intent ID: " + timerID, false, false, false);

                            NotificationManager mNotificationManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                            mNotificationManager.cancel(Integer.parseInt(timerID));
                        }

                        EpgManager.getInstance(this).updateTimerAlarms(Integer.valueOf(Integer.parseInt(timerID)));

                        goBack();

                        intent.putExtra("Handled", true);
                        finish();

                    } catch (Exception e) {
                        EpgManager.log(e.getMessage(), false, false, false);
                    }
            }
        }
    }

    public void showDownloadDialog(final String filename, final long size){
        // A null file name shows nothing.
        if (filename == null)
            return;

        AlertDialog alert;
        try{
            // The receiver-relative download path carries the URL-encoded file name, unless file
            // download is disabled.
            if (!EpgManager.getInstance(this).isFileDownloadDisabled())
                downloadPath = "/file?action=download&file=" + Enigma2Client.urlEncode(filename);
            else
                downloadPath = "";

            // Reset to match the first destination, which the single-choice list checks first.
            downloadIndex = 0;
            // Without write permission no dialog is shown.
            if (!EpgManager.getInstance(this).checkWritePermission(this))
                return;

            // Let the user choose the download destination
            final String[] dirs = DownloadHelper.findDownloadDirs(getApplication().getPackageName(), getString(R.string.custom_download), getString(R.string.custom_downloadmanager));

            AlertDialog.Builder builder = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());
            builder.setTitle(getString(R.string.select_destination));
            builder.setNegativeButton(R.string.cancel, null);

            // FolderChoiceListener gets the destination list, file name and size;
            // SortOptionListener records the chosen position.
            builder.setPositiveButton(R.string.ok, new FolderChoiceListener(this, dirs, filename, size));
            builder.setSingleChoiceItems(dirs, 0, new SortOptionListener(this));
            alert = builder.create();
        }catch(Exception e)
        {
            EpgManager.log("Download exception: " + e.getMessage(), false, false, false);
            return;
        }

        try{
            alert.show();
        }catch (Exception e){
        }
    }

    public DreamFragment navigateToPosition(final int position, final long id, final boolean clearStack){
        /* updating the main content by replacing fragments */
        DreamFragment currentFragment = null;

        String text = "MainActivity.navigationItemSelected pos: " + position;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // A pane not marked as shown is forced to 0×0 so that no stale detail remains.
        if (findViewById(R.id.fragmentDetail) != null) {
            if (!detailShown) {
                FrameLayout l = (FrameLayout) findViewById(R.id.fragmentDetail);

                if (l != null) {
                    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, 0);

                    l.setLayoutParams(lParams);

                    if (findViewById(R.id.separatorview) != null) {
                        findViewById(R.id.separatorview).setVisibility(View.GONE);
                    }
                }
            }
        }

        // clearStack empties the stack, unless a timer editor is open.
        if ((MainActivity.currentFragment == null || !(MainActivity.currentFragment instanceof TimerListener)) && clearStack)
            fragmentStack.clear();

        try {
            currentFragment = MainActivity.currentFragment;

            // Selecting the current tab keeps its page, unless a search is showing. Otherwise the
            // tab switches: an open detail pane collapses, currentFragment is cleared and the new
            // tab's tagged fragment is looked up. Example: tab 4 to 5 looks up "TIMER".
            if ((currentTab == position) && (MainActivity.currentFragment == null || !(MainActivity.currentFragment instanceof SearchFragment))) {
                if (currentFragment == null)
                    currentFragment = (DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag());
            } else {
                if (MainActivity.currentFragment instanceof EventDetailFragment) {
                    String text2 = "MainActivity.navigationItemSelected pos: " + position + " FragmentEventDetail";

                    FrameLayout l = (FrameLayout) findViewById(R.id.fragmentDetail);

                    if (l != null) {
                        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, 0);

                        l.setLayoutParams(lParams);

                        if (findViewById(R.id.separatorview) != null)
                            findViewById(R.id.separatorview).setVisibility(View.GONE);

                        detailShown = false;
                    }
                }

                MainActivity.currentFragment = null;
                currentTab = position;

                currentFragment = (DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag());

                // Opening the timeline or magazine resets it to the present; every tab except the
                // overview clears the saved scroll positions.
                if (position == 2) {
                    DreamTimelineView.resetDate(this);
                }

                if (position == 3) {
                    DreamMagazineView.resetToNow();
                }

                if (position != 0) {
                    if (DreamFragment.scrollPositions != null)
                        DreamFragment.scrollPositions.clear();
                }
            }

            invalidateOptionsMenu();


            // Insert the fragment by replacing any existing fragment
            android.app.FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // A new instance is added under the tab's tag so later lookups find it; an existing
            // instance is replaced without a tag.
            if (currentFragment == null) {
                currentFragment = (DreamFragment) Fragment.instantiate(this, getFragmentClassName());

                transaction.replace(R.id.fragmentContainer, currentFragment, getFragmentTag());
                activeFragment = currentFragment;
            }else
            {
                transaction.replace(R.id.fragmentContainer, currentFragment);
                activeFragment = currentFragment;
            }

            transaction.commit();

            // The page's title goes to the action bar and the page is returned; after an error
            // null is returned.
            if (activeFragment instanceof DreamFragment){
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(((DreamFragment) activeFragment).getTitle());

                return (DreamFragment) activeFragment;
            }
        } catch (Exception e) {
            EpgManager.log("ERROR: In onNavigationItemSelected", false, false, false);
        }

        return null;
    }

    public int getPositionForClass(String clsName){
        // Inverse of getFragmentClassName. Search, detail and editor pages give -1, which
        // handleBack treats as not a tab.
        if (EpgNowFragment.class.getName().equals(clsName))
            return 0;
        else if (EpgSingleFragment.class.getName().equals(clsName))
            return 1;
        else if (TimelineFragment.class.getName().equals(clsName))
            return 2;
        else if(MoviesFragment.class.getName().equals(clsName))
            return 4;
        else if(RemoteControlFragment.class.getName().equals(clsName))
            return 6;
        else if (ZapFragment.class.getName().equals(clsName))
            return 8;
        else if (StreamFragment.class.getName().equals(clsName))
            return 9;
        else if (ScreenshotFragment.class.getName().equals(clsName))
            return 12;
        else if (MessageFragment.class.getName().equals(clsName))
            return 13;
        else if (DeviceInfoFragment.class.getName().equals(clsName))
            return 15;
        else if (NowPlayingFragment.class.getName().equals(clsName))
            return 7;
        else if (TimerFragment.class.getName().equals(clsName))
            return 5;
        else if (EpgMagazineFragment.class.getName().equals(clsName))
            return 3;
        else if (SearchRequestFragment.class.getName().equals(clsName))
            return 10;
        else if (BouquetListFragment.class.getName().equals(clsName))
            return 11;
        else if (SignalFragment.class.getName().equals(clsName))
            return 14;

        return -1;
    }

    public void scheduleDataUpdate(long datetime){
        // The datetime argument takes the last-update slot; the enabled flag and interval come
        // from the stored settings.
        Preferences sp = Preferences.peekInstance();
        String dateUpdateKey = sp.toProfileKey("check_dataupdate");
        boolean checkDataUpdate = sp.getPrefs().getBoolean(dateUpdateKey, false);
        sp = Preferences.peekInstance();
        String dateUpdateIntervalKey = sp.toProfileKey("update_interval");
        AlarmManagerReceiver.setAlarm(this, checkDataUpdate, sp.getPrefs().getString(dateUpdateIntervalKey, "0"), datetime, false);
    }

    public void showChangelog(int latestVersion, boolean fixTabs, boolean doPictures, boolean updateMac, boolean updateWebIf, boolean galleryNull,
                              boolean forceBouquetUpdate, boolean setDefaultDirectories) {
        EpgManager.log("SHOW CHANGELOG: " + latestVersion, false, false, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());

        // Store the device time zone once if none is set yet
        Preferences config = Preferences.getInstance(this);
        // The device time zone is stored once for all profiles when none is set.
        if (config.getPrefs().getString(config.toProfileKey("timezone"), "").length() == 0) {
            Preferences.peekInstance().putStringForAllProfiles("timezone", TimeZone.getDefault().getID());
        }

        // On API 23+ this checks picture-in-picture support through EpgManager.
        if (doPictures && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EpgManager.getInstance(this).isPipSupported(this);
        }

        if (fixTabs) {
            String tabIds = Preferences.getInstance(this).getPrefs().getString(Preferences.getInstance(this).toProfileKey(
                    "starttab"), "0");
            int selectedTab = Integer.parseInt(tabIds);
            // Start tabs were renumbered: 11 and 12 move up by 2, 13 and above by 3, and 10 or
            // lower stay. Example: 11 becomes 13 and 13 becomes 16.
            if (selectedTab > 10) {
                if (selectedTab > 12)
                    Preferences.getInstance(this).putProfileString("starttab", String.valueOf(selectedTab + 3));
                else
                    Preferences.getInstance(this).putProfileString("starttab", String.valueOf(selectedTab + 2));
            }
        }

        if (updateMac) {
            String mac = Preferences.getInstance(this).getPrefs().getString("MAC", "");
            String ip = Preferences.getInstance(this).getPrefs().getString("IP", "");

            // Global MAC and IP are copied to every profile only when both exist; device info is
            // then refreshed.
            if ((mac != null) && (mac.length() > 0) && (ip != null) && (ip.length() > 0)) {
                Preferences.getInstance(this).putStringForAllProfiles("MAC", mac);
                Preferences.getInstance(this).putStringForAllProfiles("IP", ip);
            }

            TaskManager.getInstance(this).addTask(new GenericTask("DeviceInfo", BaseTask.TaskPriority.NORMAL));
        }

        // Removes the stored web interface and layout size settings so they are detected or
        // defaulted again, then queues device info and duplicate-movie tasks.
        if (updateWebIf) {
            Preferences.peekInstance().removeProfileKey("webif");
            TaskManager.getInstance(this).addTask(new GenericTask("DeviceInfo", BaseTask.TaskPriority.NORMAL));
            Preferences.getInstance(this).removeProfileKey("timeline_font");
            Preferences.getInstance(this).removeProfileKey("magazine_font");
            Preferences.getInstance(this).removeProfileKey("magazine_height");
            Preferences.getInstance(this).removeProfileKey("magazine_width");
            Preferences.getInstance(this).removeProfileKey("timeline_height");
        }

        if (updateWebIf) {
            TaskManager.getInstance(this).addTask(new PlaceholderAction("Remove duplicate movies", BaseTask.TaskPriority.NORMAL));
        }

        if (forceBouquetUpdate) {
            TaskManager.getInstance(this).addTask(new BouquetDataTask("Bouquet update", BaseTask.TaskPriority.NORMAL_BEFORE, false));
        }

        if (setDefaultDirectories) {
            // Receiver mode is on when picons are used and FTP is not disabled. Movie, trash and
            // picon directories and FTP settings are then defaulted for every profile.
            Preferences.getInstance(this).putProfileBoolean("use_receiver", Preferences.getInstance(this).getPrefs().getBoolean(Preferences.getInstance(this).toProfileKey("check_usepicons"),
                    false) && !Preferences.getInstance(this).getPrefs().getBoolean(Preferences.getInstance(this).toProfileKey("ftp_disabled"), false));
            String ms = EpgManager.getInstance(this).getDefaultMovieLocation(Preferences.getInstance(this).getPrefs().getString(Preferences.getInstance(this).toProfileKey(
                    "edittext_movie_dir"), "/hdd/movie"));
            String logMs = "MovieDir: Set default to " + ms;

            Preferences.getInstance(this).putStringForAllProfiles("edittext_movie_dir", ms);
            Preferences.getInstance(this).putStringForAllProfiles("edittext_trash_dir", Preferences.getInstance(this).getPrefs().getString(Preferences.getInstance(this).toProfileKey(
                    "edittext_trash_dir"), "/media/hdd/movie/.Trash"));

            Preferences.getInstance(this).putStringForAllProfiles("edittext_picon_dir", "/usr/share/enigma2/picon");
            Preferences.getInstance(this).putStringForAllProfiles("edittext_user_ftp", "root");
            Preferences.getInstance(this).putStringForAllProfiles("edittext_password_ftp", "");

            Preferences.getInstance(this).putStringForAllProfiles("edittext_host_ftp", Preferences.getInstance(this).getPrefs().getString(Preferences.getInstance(this).toProfileKey(
                    "edittext_host_internal"), ""));
            Preferences.getInstance(this).putStringForAllProfiles("edittext_portftp", "21");

            // Without picons the user is offered an update; yes shows a progress dialog, turns
            // picons on and runs DatabaseResetTask.
            if (!Preferences.getInstance(this).getPrefs().getBoolean(Preferences.getInstance(this).toProfileKey("check_usepicons"), false)) {

                builder = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());
                builder.setTitle(R.string.picon_update_title);
                builder.setMessage(R.string.picon_update_msg);

                builder.setPositiveButton(R.string.yes,
                        (dialog, which) -> {
                            progressDialog = new UpdateProgressDialog(MainActivity.this, EpgManager.getInstance(MainActivity.this).getThemeResource());
                            progressDialog.setTitle(getString(R.string.please_wait));
                            progressDialog.setMessage(getString(R.string.update_picons_title));
                            progressDialog.setIndeterminate(false);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            try {
                                progressDialog.show();
                            } catch (Exception ex) {
                            }
                            Preferences.getInstance(MainActivity.this).putProfileBoolean("check_usepicons", true);
                            DatabaseResetTask task = new DatabaseResetTask(MainActivity.this, MainActivity.this, progressDialog);
                            task.execute(new String[0]);
                        });

                builder.setNegativeButton(R.string.no, null);

                Dialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (Exception ex) {
                }
            }
        }

        // Below 300, the builder gets a close button and an extra picon prompt for version 25; at
        // 300 and above the ChangeLog dialog opens.
        if (latestVersion < 300) {
            builder.setPositiveButton(R.string.close, new IdleClickListener(this));

            if (latestVersion == 25 && EpgManager.getInstance(this).useHdIcon()) {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());
                builder2.setTitle(R.string.xpicons_title);
                builder2.setMessage(R.string.xpicons_msg);

                builder2.setPositiveButton(R.string.yes, new PiconUpdateClickListener(this));
                builder2.setNegativeButton(R.string.no, new EmptyClickListener(this));
                Dialog dialog2 = builder2.create();
                try {
                    dialog2.show();
                } catch (Exception ex) {
                }
            }
        } else {
            ChangeLog changelogDialog = new ChangeLog(this);
            try {
                changelogDialog.create(this, true).show();
            } catch (Exception ex) {
            }
        }
    }

    public void sendWakeOnLan(Integer miscInt) {
        // Reads the profile's MAC and address. The stored IP, when set, overrides the internal
        // host.
        String mac = Preferences.getInstance(this).getStringForProfile("MAC", "", miscInt);
        String ip = Preferences.getInstance(this).getStringForProfile("edittext_host_internal", "", miscInt);

        if (Preferences.getInstance(this).getStringForProfile("IP", "", miscInt).length() > 0) {
            ip = Preferences.getInstance(this).getStringForProfile("IP", "", miscInt);
        }

        // The wake packet is sent only when both the MAC and the stored IP are present. Otherwise
        // device info is requested and the user is told that no MAC is known.
        if ((mac != null) && (mac.length() != 0) && (Preferences.getInstance(this).getStringForProfile("IP", "", miscInt).length() != 0))
            TaskManager.getInstance(this).addTask(new PowerCommandTask("Change power", BaseTask.TaskPriority.HIGH, mac, ip));
        else {
            TaskManager.getInstance(this).addTask(new GenericTask("DeviceInfo", BaseTask.TaskPriority.NORMAL));

            AlertDialog.Builder builder = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());
            builder.setMessage(getResources().getText(R.string.wol_no_mac));
            builder.setNeutralButton(R.string.ok, new DialogDismissListener(this));
            try {
                builder.show();
            } catch (Exception ex) {
            }
        }
    }

    public DreamFragment findCurrentFragment(boolean real) {
        // Resolves currentFragment, or the tab's tagged fragment when it is null; real selects
        // strict resolution.
        DreamFragment fragment = currentFragment;
        if (fragment != null)
            return resolveFragment(fragment, real);
        return resolveFragment((DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag()), real);
    }

    public void askDreamPlayerInstall() {
        // Asks once ("dreamplayer_asked") on API 21+, for builds without flag I, when the player
        // app is not installed under either package name.
        if (!Preferences.getInstance(this).getPrefs().getBoolean(Preferences.getInstance(this).toProfileKey("dreamplayer_asked"), false) && !EpgManager.getInstance(MainActivity.this).isFlagI()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !EpgManager.getInstance(MainActivity.this).isPackageInstalled("de.zenrotec.dreamepg.player")
                && !EpgManager.getInstance(MainActivity.this).isPackageInstalled("de.zenrotec.dreamepg.player.amazon")) {

            Preferences.getInstance(MainActivity.this).putProfileBoolean("dreamplayer_asked", true);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, EpgManager.getInstance(MainActivity.this).getAlertDialogTheme());
            builder.setTitle(R.string.player_not_installed_title);
            builder.setMessage(MessageFormat.format(getString(R.string.player_new), "dream Player"));
            builder.setPositiveButton(R.string.yes, new MainActivityClickListener(MainActivity.this));
            builder.setNegativeButton(R.string.buy_later, null);

            Dialog dialog = builder.create();
            try {
                dialog.show();
            } catch (Exception ex) {
            }
        }
    }

    public DreamFragment selectDrawerItem(final int itemId, boolean animate, boolean recurse) {
        // Entries 16–18 (settings, feedback, help) are actions: each closes the drawer and returns
        // null without changing the tab.
        if (itemId == 16) {

            Intent i = new Intent(MainActivity.this, getSettingsActivityClass());
            startActivity(i);
            drawerLayout.closeDrawers();
            return null;

        } else if (itemId == 17) {
            try {
                sendContactEvent();
            } catch (Exception ex) {
            }

            drawerLayout.closeDrawers();
            return null;
        } else if (itemId == 18) {

            try {
                String url = getResources().getString(R.string.help_link);
                if (EpgManager.getDefaultInstance().isFlagI())
                    url = getResources().getString(R.string.help_link_player);

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            } catch (Exception ex) {
            }

            drawerLayout.closeDrawers();
            return null;
        }

        // The previous tab is remembered, the drawer entry checked and every pending flag cleared
        // before switching.
        lastDrawerPosition = selectedTab;

        selectedTab = itemId;

        navigationView.setCheckedItem(tabToDrawerId(itemId));

        EpgNowFragment.reloadPending = false;
        EpgNowFragment.eventPending = false;
        TimelineFragment.pendingDetailView = false;
        EpgMagazineFragment.pendingDetail = false;
        SearchRequestFragment.reloadPending = false;
        TimerEditFragment.pendingFlag = false;
        AutoTimerEditFragment.isLoaded = false;
        EpgSingleFragment.pendingRefresh = false;
        SearchEditFragment.pendingEdit = false;

        getDrawerToggle().setDrawerIndicatorEnabled(true);

        drawerLayout.closeDrawers();

        // Without animation the switch happens now, with recurse as clearStack. With animation
        // only the tab and currentFragment are reset, a search page on top is dropped, and the
        // menu is rebuilt.
        if (!animate)
            return navigateToPosition(selectedTab, itemId, recurse);
        else {
            currentTab = selectedTab;
            currentFragment = null;

            if (getTopPage() != null) {
                popTopPage();
            }
            invalidateOptionsMenu();
        }
        return null;
    }

    public int tabToDrawerId(int tabId) {
        // Tab number to drawer entry, using the same numbering as getFragmentClassName; unknown
        // tabs give 0.
        switch (tabId) {
            case 0:
                return R.id.drawer_overview;
            case 1:
                return R.id.drawer_single;
            case 2:
                return R.id.drawer_timeline;
            case 3:
                return R.id.drawer_magazine;
            case 4:
                return R.id.drawer_movie;
            case 5:
                return R.id.drawer_timer;
            case 6:
                return R.id.drawer_control;
            case 7:
                return R.id.drawer_nowplaying;
            case 8:
                return R.id.drawer_zap;
            case 9:
                return R.id.drawer_stream;
            case 10:
                return R.id.drawer_searchrequest;
            case 11:
                return R.id.drawer_bouquet;
            case 12:
                return R.id.drawer_screenshot;
            case 13:
                return R.id.drawer_message;
            case 14:
                return R.id.drawer_signal;
            case 15:
                return R.id.drawer_info;
        }
        return 0;
    }

    public boolean allowFragmentSwitch(int itemId, DreamFragment topPage) {
        // Hook for subclasses: returning true makes onOptionsItemSelected skip its own handling of
        // the item.
        return false;
    }

    public int drawerIdToTab(int drawerId) {
        // Inverse of tabToDrawerId, plus 16–18 for the action entries; unknown ids fall back to
        // the overview (0).
        switch (drawerId) {
            case R.id.drawer_overview:
                return 0;
            case R.id.drawer_single:
                return 1;
            case R.id.drawer_timeline:
                return 2;
            case R.id.drawer_magazine:
                return 3;
            case R.id.drawer_movie:
                return 4;
            case R.id.drawer_timer:
                return 5;
            case R.id.drawer_control:
                return 6;
            case R.id.drawer_nowplaying:
                return 7;
            case R.id.drawer_zap:
                return 8;
            case R.id.drawer_stream:
                return 9;
            case R.id.drawer_searchrequest:
                return 10;
            case R.id.drawer_bouquet:
                return 11;
            case R.id.drawer_screenshot:
                return 12;
            case R.id.drawer_message:
                return 13;
            case R.id.drawer_signal:
                return 14;
            case R.id.drawer_info:
                return 15;
            case R.id.drawer_settings:
                return 16;
            case R.id.drawer_feedback:
                return 17;
            case R.id.drawer_help:
                return 18;
            default:
                return 0;
        }
    }

    public int getDrawerTabOffset() {
        // Extra header height in dp that updateHeaderLayout adds in every case; 0 here.
        return 0;
    }

    public int getLayoutResId() {
        // Layout that setupContent inflates; it must contain the toolbar, drawer, navigation view
        // and fragment container.
        return R.layout.activity_main;
    }

    public boolean hasDrawer() {
        // Passed to the data-policy dialog to say this screen has a drawer.
        return true;
    }
}
