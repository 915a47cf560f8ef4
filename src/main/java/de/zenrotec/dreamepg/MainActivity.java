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
import android.support.v7.app.AlertController;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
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
import app.base.BaseFragment;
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

/**
 * Main screen hosting the drawer and the page fragments. The static fields are shared by every
 * instance and outlive activity recreation, so values such as currentTag or downloadPath set by
 * one instance are read by later code paths.
 */
public class MainActivity extends AppCompatActivity implements PropertyChangeListener {

	public static int currentTab;
	public static BaseFragment currentFragment;
	public static String downloadPath;
	public static List<BaseFragment> fragmentStack = new ArrayList<>();
	public static ProgressDialog progressDialog = null;
	public static boolean detailShown = false;
	public static String currentTitle = "";
	public static int lastProfilePosition = 0;
	public static int downloadIndex = -1;
	public static boolean freeDialogShown = false;
	public static int selectedTab = 0;
	public static int startCount = 0;
	public static String currentTag = "";
	public static long downloadLength = 0L;
	public boolean timerActive;
	public boolean timer2Active;
	public boolean headerLoaded;
	public BouquetSelectionSheet bouquetSheet;
	public boolean drawerOpen;
	public Menu optionsMenu;
	public DrawerLayout drawerLayout;
	public ActionBarDrawerToggle drawerToggle;
	public int selectedNavigationItem;
	public AppState appState;
	public boolean searchPending;
	public NavigationView navigationView;
	public Spinner profileSpinner;
	public Fragment activeFragment = null;
	public MenuItem pendingMenuItem = null;
	public boolean keyboardShown = false;
	public boolean compactHeaderMode = false;

	public static DrawerLayout getDrawerLayout(MainActivity activity) {
		return activity.drawerLayout;
	}

	public static Spinner getProfileSpinner(MainActivity activity) {
		return activity.profileSpinner;
	}

	public static BouquetSelectionSheet getBouquetSheet(MainActivity activity) {
		return activity.bouquetSheet;
	}

	public static int getSelectedNavigationItem(MainActivity activity) {
		return activity.selectedNavigationItem;
	}

	/**
	 * dismiss can throw if the window is already gone. The exception is ignored, so the
	 * view-settings notification still fires whenever a dialog existed.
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

	public void openPremiumStore() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.zenrotec.dreamepg.premium"));
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void showWakeOnLanDialog() {

		List<String> nets = Preferences.getInstance(this).getProfileNames();
		List<String> ueids = Preferences.getInstance(this).getProfileKeys();

		// With several profiles the user picks one. The listener receives the keys in the same
		// order as the names, so a clicked index maps to the key at that index.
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
			// With one profile, the first key is parsed as an int and used directly.
			sendWakeOnLan(Integer.valueOf(Integer.parseInt(ueids.get(selectedIndex))));
		}
	}

	// Removes a search page from the top of the stack
	public final SearchFragment popTopPage() {
		if (fragmentStack != null && fragmentStack.size() > 0) {
			if (fragmentStack.get(fragmentStack.size() - 1) instanceof SearchFragment) {
				fragmentStack.remove(fragmentStack.size() - 1);
			}
		}

		return null;
	}

	public void selectActiveProfileInSpinner() {
		try {
			if (profileSpinner != null) {
				// When dirty is set, which the setup wizard does, the last spinner entry is
				// selected. Otherwise the entry equal to the active profile name is selected.
				// startCount mirrors the chosen position.
				if (!Preferences.getInstance(this).dirty) {
					for (int i = 0; i < profileSpinner.getCount(); i++) {
						if (profileSpinner.getItemAtPosition(i).equals(Preferences.peekInstance().getActiveProfileName())) {
							profileSpinner.setSelection(i);
							startCount = i;
							break;
						}
					}
				} else {
					profileSpinner.setSelection(profileSpinner.getCount() - 1);
					startCount = profileSpinner.getCount() - 1;
				}
			}
		} catch (Exception e) {
			EpgManager.logError("Exception", e);
		}
	}

	public void scheduleUpdateAlarm() {
		// Update settings are read from profile-scoped keys. The defaults are disabled, interval
		// "0" and time 0.
		AlarmManagerReceiver.setupAlarm(this, Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_dataupdate"), false),
				Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("update_interval"), "0"),
				Preferences.peekInstance().getPrefs().getLong(Preferences.peekInstance().toProfileKey("update_time"), 0L), false);
	}

	public void showChangeProfileDialog() {
		int alertDialogTheme = EpgManager.getInstance(this).getAlertDialogTheme();
		// The dialog is assembled from AlertParams the same way AlertDialog.Builder.create does
		// it: cancelable flag, outside-touch cancel, then the listeners.
		AlertController.AlertParams p = new AlertController.AlertParams(new ContextThemeWrapper(this, AlertDialog.resolveDialogTheme(this, alertDialogTheme)));
		p.mTitle = p.mContext.getText(R.string.change_profile_title);

		List<String> nets = Preferences.getInstance(this).getProfileList(true);
		// The offline entry is appended after all profiles, so its index is always nets.size() -
		// 1.
		nets.add(getString(R.string.offline_title));

		if (getSupportActionBar() != null)
			getSupportActionBar().setSubtitle(null);

		// Clearing dirty here means selectActiveProfileInSpinner matches by profile name again
		// instead of jumping to the last entry.
		Preferences.getInstance(this).dirty = false;

		int selectedIndex = 0;
		Preferences tmp = Preferences.getInstance(this);
		String lastTitle = currentTitle;

		// selectedIndex counts the profiles listed before the one named currentTitle. For example,
		// names [A, B, C] with title "B" give 1, so key 1 becomes active. With no match it ends at
		// the list size, and the size check below skips the save. This relies on getProfileNames
		// and getProfileKeys being in the same order.
		for (String title : tmp.getProfileNames()) {
			if (lastTitle.equals(title)) {
				EpgManager.log("Profile active: " + lastTitle, false, false, false);
				break;
			}
			selectedIndex++;
		}
		if (tmp.getProfileKeys().size() > selectedIndex) {
			tmp.activeProfileId = Integer.valueOf(tmp.getProfileKeys().get(selectedIndex));

			SharedPreferences.Editor editor = Preferences.peekInstance().editPrefs();
			editor.putInt("active_profile", tmp.activeProfileId);
			// commit writes synchronously, so active_profile is stored before the PROFILE_CHANGED
			// listeners run.
			editor.commit();
		}

		EpgManager.getInstance(this).notifyListeners("PROFILE_CHANGED", currentTitle);

		CharSequence[] charSequence = nets.toArray(new CharSequence[nets.size()]);
		ProfileSelectListener listener = new ProfileSelectListener(this, charSequence, nets);
		p.mItems = charSequence;
		p.mOnClickListener = listener;

		try {
			AlertDialog dialog = new AlertDialog(p.mContext, alertDialogTheme);
			p.apply(dialog.mAlert);
			dialog.setCancelable(p.mCancelable);
			if (p.mCancelable) {
				dialog.setCanceledOnTouchOutside(true);
			}
			dialog.setOnCancelListener(p.mOnCancelListener);
			dialog.setOnDismissListener(p.mOnDismissListener);
			if (p.mOnKeyListener != null) {
				dialog.setOnKeyListener(p.mOnKeyListener);
			}
			dialog.show();
		} catch (Exception e) {
		}
	}

	public void showSetupWizard() {
		// Every listed flag is set for the active profile before the wizard opens. finish()
		// removes this screen so it is not left underneath the wizard.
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
		Preferences.getInstance(this).dirty = true;

		// Open wizard
		Intent intent = new Intent(this, WizardActivityMaterial.class);
		startActivity(intent);
		finish();
	}

	public void updateDrawerHeader() {

		try {
			int count = Preferences.getInstance(this).getProfileNames().size();

			// The profiles row appears only with two or more profiles.
			boolean hasProfiles = count > 1;
			if (navigationView != null && navigationView.findViewById(R.id.layout_navheader_top) != null) {
				TimerItem service = null;
				TimerItem service2 = null;
				boolean check_timer = Preferences.getInstance(this).getPrefs()
						.getBoolean(Preferences.getInstance(this).toProfileKey("check_timer_drawer"), !EpgManager.getInstance(this).isRestricted());

				if (check_timer)
					for (TimerItem timer : EpgManager.getInstance(this).getTimers()) {
						// Only timers that have not ended count. The first two in getTimers order
						// fill the two header slots, and the loop stops at the second.
						if (new java.util.Date().before(timer.endDate)) {
							if (service == null) {
								service = timer;
							} else {
								service2 = timer;
								break;
							}
						}
					}

				showNextEventInfo(service, R.id.textview_timer, R.id.icon_timer1, R.id.layout_timer);
				showNextEventInfo(service2, R.id.textview_timer2, R.id.icon_timer2, R.id.layout_timer2);

				// These flags must be set before updateHeaderLayout, which sizes the header from
				// them.
				timerActive = service != null;
				timer2Active = service2 != null;

				updateHeaderLayout();

				if (!hasProfiles)
					navigationView.findViewById(R.id.layout_profiles).setVisibility(View.GONE);
				else {

					navigationView.findViewById(R.id.layout_profiles).setVisibility(View.VISIBLE);

					// Spinner
					profileSpinner = (Spinner) navigationView.findViewById(R.id.spinner_profile);
					if (profileSpinner != null) {
						profileSpinner.setAdapter(new OfflineSpinnerAdapter(profileSpinner, MainActivity.this, R.layout.custom_spinner));
						selectActiveProfileInSpinner();
					}
					profileSpinner.setOnItemSelectedListener(new ProfileSpinnerListener(this));
				}
			}
			// The power spinner is set up even when the header view is absent, because it is
			// outside the header check.
			setupPowerSpinner();
		} catch (Exception e) {
			EpgManager.logError("Exception in updateDrawerHeader", e);
		}
	}

	public void updateHeaderLayout() {
		try {
			int dpTotal = getDrawerTabOffset();
			if (navigationView != null) {
				boolean hasProfiles = Preferences.getInstance(this).getProfileNames().size() > 1;
				// service2 is only assigned after service, so timer2Active implies timerActive.
				// That leaves three states: no timer, first timer only, or both.
				if (!timerActive && !timer2Active) {
					navigationView.findViewById(R.id.layout_timer_title).setVisibility(View.GONE);
					// Heights are in dp before conversion. The profiles row adds 30, one timer
					// adds 50 and a second timer adds 25 more. For example, an offset of 24 with
					// profiles and two timers gives 24 + 160 = 184 dp. Compact mode adds 20 only
					// when no timer is shown.
					int height = (compactHeaderMode ? 20 : 0) + dpTotal;
					navigationView.findViewById(R.id.layout_navheader_top).getLayoutParams().height = EpgManager.dpToPx(hasProfiles ? height + 85 : height + 55);
					((LinearLayout.LayoutParams) ((RelativeLayout) navigationView.findViewById(R.id.layout_profiles)).getLayoutParams()).setMargins(0, compactHeaderMode ? 0 : EpgManager.dpToPx(8), 0, 0);
				} else if (timerActive && !timer2Active) {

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

	public void setupPowerSpinner() {
		try {
			Spinner spinner = (Spinner) navigationView.findViewById(R.id.spinner_power);
			if (spinner != null) {

				PowerStateSpinnerAdapter psa = new PowerStateSpinnerAdapter(spinner, MainActivity.this, R.layout.custom_spinner, this);
				// The initial power state is read from the adapter before it is attached and is
				// then applied through updatePowerState.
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
			// Wraps the base context with the chosen language so resources load in that locale.
			super.attachBaseContext(EpgManager.loadLanguage(newBase));
		} catch (Exception e) {
			EpgManager.logError("Exception in attachBaseContext", e);
		}
	}

	public String getFragmentClassName() {
		// Maps tab indexes 0–15 to page classes. Any other index yields null.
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

	public BaseFragment getCurrentPage() {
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
			// Uses the package's last install or update time, and falls back to the current time
			// when the lookup fails.
			return new Date((getPackageManager().getPackageInfo(getPackageName(), 0)).lastUpdateTime);
		} catch (Exception e) {
		}

		return new Date();
	}

	public Menu getMenu() {
		return optionsMenu;
	}

	/**
	 * Returns the top page only when it is a search page. On an empty stack or any other page it
	 * returns null.
	 */
	public final SearchFragment getTopPage() {
		if (fragmentStack != null && fragmentStack.size() > 0) {
			BaseFragment fragment = fragmentStack.get(fragmentStack.size() - 1);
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

		super.onActivityResult(requestCode, resultCode, data);

		// The tree URI comes from the Storage Access Framework, available from API 21. currentTag,
		// downloadPath and downloadLength must already hold the pending download's values when the
		// picker returns, because they are read only here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			if (resultCode == Activity.RESULT_OK) {

				if (data != null) {
					try {
						// Get Uri from Storage Access Framework.
						Uri treeUri = data.getData();
						// Only the read and write grant bits may be passed to
						// takePersistableUriPermission. Persisting the grant keeps the folder
						// writable after a restart.
						final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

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
		// While a dialog is flagged open, back is swallowed so the page does not change underneath
		// it.
		if (EpgManager.dialogOpen) {
			EpgManager.log("Ignoring back on dialog open", false, false, false);
			return;
		}
		try {
			// When goBack has nothing left to undo, the app closes only if check_close_app is on,
			// which is the default. Otherwise it stays on the current page.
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
		// Keeps the drawer toggle icon in sync after rotation or other configuration changes.
		if (drawerToggle != null)
			drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		setupContent(savedInstance);

		String tag = "MainActivity.onCreate " + this;

		// The per-profile launch counter rises on every onCreate, including recreation after a
		// configuration change.
		Preferences.getInstance(this).putProfileInt("count", Preferences.getInstance(this).getProfileInt("count", 0).intValue() + 1);

		if (EpgManager.getInstance(this).screenOnRequested && !EpgManager.getInstance(this).isRestricted())
			EpgManager.getInstance(this).turnScreenOn(MainActivity.this);

		Preferences crashPrefs = Preferences.getInstance(getApplicationContext());
		// A crash log left by an earlier run is cleared before the dialog shows, so it is offered
		// only once. The local copy remains available for sending.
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

}
