package de.zenrotec.dreamepg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.listeners.AppState;
import app.listeners.DrawerItemListener;
import app.listeners.MainDrawerToggle;
import app.listeners.Preferences;
import app.adapter.PowerStateSpinnerAdapter;
import app.autotimer.AutoTimerEditFragment;
import app.ui.detail.EventDetailFragment;
import app.backup.DreamFragment;
import app.epg.magazine.listeners.EpgMagazineFragment;
import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;
import app.movies.adapter.MoviesFragment;
import app.epg.pager.EpgNowFragment;
import app.searchrequest.SearchEditFragment;
import app.searchrequest.SearchFragment;
import app.searchrequest.SearchRequestFragment;
import app.epg.single.EpgSingleFragment;
import app.epg.timeline.TimelineFragment;
import app.listeners2.TimerEditFragment;
import app.listeners2.TimerFragment;
import app.listeners2.TimerListener;
import common.util.text.helpers.Strings;
import de.zenrotec.dreamepg.free.R;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Navigation state is static, so it outlives this instance and is shared across activity
 * recreation.
 */
public class MainActivity extends AppCompatActivity implements PropertyChangeListener {
    public static int currentTab;
    public static DreamFragment currentFragment;
    public static List<DreamFragment> fragmentStack = new ArrayList<DreamFragment>();
    public static boolean detailShown = false;
    public static int selectedTab = 0;
    public static String currentTag = "";
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public ActionBarDrawerToggle drawerToggle;
    public AppState fragmentFactory;
    public Menu optionsMenu;
    public MenuItem pendingMenuItem = null;
    public int downloadIndex;
    public boolean compactHeaderMode = false;

    /**
     * A null argument or missing navigation view leaves the header unchanged. 1 with a non-blank
     * power-state text shows that text in compact mode; anything else hides it.
     */
    public void updateNowPlaying(final Integer deviceOnline) {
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
                        // Compact mode is cleared only when the layout holding the now text
                        // exists.
                        compactHeaderMode = false;
                        navigationView.findViewById(R.id.layout_now).setVisibility(View.GONE);
                        // The timer title copies the current visibility of the timer layout.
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
            // No current screen and an empty stack: false reports the back press as unhandled.
            if ((currentFragment == null) && (fragmentStack.size() == 0)) {
                invalidateOptionsMenu();
                return false;
            }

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
            // Closing the detail pane on a tablet collapses it to 0x0 and turns the call into a
            // back navigation.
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

            // Popping the fragment already on screen would re-show it, so one more entry is taken.
            if ((dreamFragment != null) && (dreamFragment.equals(currentFragment))) {
                dreamFragment = popFragment(isBack);
            }

            // Skip searches in fragment stack
            if (currentFragment instanceof SearchFragment) {
                // Leaving a search skips every search stacked directly beneath it.
                while ((dreamFragment != null) && (dreamFragment instanceof SearchFragment)) {
                    dreamFragment = popFragment(isBack);
                }
            }

            // Reset all out of back
            EpgNowFragment.reloadPending = false;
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

            // With isBack the popped fragment is always discarded. Below API 16 the stack is
            // cleared and the start class is instantiated; on later versions dreamFragment becomes
            // null, so the fragment tagged with getFragmentTag() is looked up further down.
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

            if (dreamFragment == null) {
                dreamFragment = (DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag());

                if ((dreamFragment == null) && (currentFragment != null)
                        && (currentFragment instanceof SearchFragment)) {
                    dreamFragment = (DreamFragment) Fragment.instantiate(MainActivity.this,
                            getFragmentClassName());
                }

                // The tagged fragment is already showing, so nothing changes; the begun
                // transaction is left uncommitted.
                if ((currentFragment != null) && currentFragment.equals(dreamFragment)) {
                    return false;
                }
            }

            if (dreamFragment != null) {
                transaction.replace(R.id.fragmentContainer, dreamFragment);
                currentFragment = dreamFragment;
                transaction.commit();
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    if (currentFragment instanceof DreamFragment) {
                        getSupportActionBar().setTitle(currentFragment.getTitle());
                    }
                }
                if ((currentFragment instanceof EpgNowFragment) && (!isBack)) {
                    selectDrawerItem(0, true, false);
                }
                if (!(currentFragment instanceof EventDetailFragment) && !(currentFragment instanceof SearchFragment)) {
                    drawerToggle.setDrawerIndicatorEnabled(true);
                    drawerToggle.syncState();
                }

            } else {
                // Nothing to show: the empty transaction is committed and false reports the back
                // press as unhandled.
                transaction.commit();
                invalidateOptionsMenu();
                return false;
            }

            invalidateOptionsMenu();

            if ((currentFragment instanceof DreamFragment) && (getSupportActionBar() != null)) {
                getSupportActionBar().setTitle(currentFragment.getTitle());
            }

            // After a forward pop to a screen other than the tagged one, the drawer selection
            // follows the class. A negative position means the class has no drawer entry.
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
            // Any exception is logged and reported as unhandled.
            Strings.logException(e, Strings.builder("ERROR in handleback:"), false, false, false);
            return false;
        }
        return true;
    }

    public boolean goBack() {
        return handleBack(false);
    }

    public boolean isFullFeatured() {
        return !EpgManager.getInstance(MainActivity.this).isFeatureRestricted();
    }

    @Override
    public void setTitle(final CharSequence title) {
        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    public void onCreate2(final Bundle savedState) {
        final Preferences prefs = Preferences.getInstance(MainActivity.this);
        prefs.getPrefs().getBoolean(prefs.toProfileKey("check_crash_report"), false);

        EpgManager.getInstance(MainActivity.this);
        EpgManager.addWindowFlag(MainActivity.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            EpgManager.getInstance(MainActivity.this).createNotificationChannel(MainActivity.this);
        }

        // The static current fragment may still reference a fragment from a previous instance.
        currentFragment = null;
        DreamFragment.appContext = MainActivity.this;

        EpgManager.getInstance(MainActivity.this).applyTheme(MainActivity.this);
        try {
            final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            fragmentFactory = new AppState();
            // Screen on/off broadcasts go to AppState; a registration failure is ignored so
            // startup continues.
            registerReceiver(fragmentFactory, filter);
        } catch (final Exception e) {
        }
        Enigma2Client.getInstance().resources = getResources();
        EpgManager.getInstance(MainActivity.this).addListener(MainActivity.this);
        // The layout must be set before the toolbar and drawer views below are looked up.
        setContentView(getLayoutResId());
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setTitle(null);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // navigationView is dereferenced without a null check, so the layout must contain
        // nav_view.
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setCheckedItem(tabToDrawerId(currentTab));
        navigationView.setNavigationItemSelectedListener(new DrawerItemListener(this));

        drawerToggle = new MainDrawerToggle(this, this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        EpgManager.getInstance(MainActivity.this).setRandomDate(MainActivity.this);

        final boolean prefsExist = checkSetupComplete();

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

        final boolean versionChangeCommons = versionChange350 || versionChange353 || versionChange400 || versionChange402 || versionChange405 || versionChange410b || versionChange420 || versionChange421 || versionChange440;

        // The commons term is not gated by isNewInstall, so versionChange500 can be true on a new
        // install. Every later step (510 to 540) is forced false when isNewInstall, and each
        // includes all earlier steps.
        final boolean versionChange500 = versionChangeCommons || (Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v500"), false) && !isNewInstall);

        final boolean versionChange510 = (versionChange500 || Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v510c"), false)) && !isNewInstall;

        final boolean versionChange520 = (versionChange500 || versionChange510 || Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v520"), false)) && !isNewInstall;

        final boolean versionChange530 = (versionChange500 || versionChange510 || versionChange520 || Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v530"), false) || Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v532"), false)) && !isNewInstall;

        final boolean versionChange540 = (versionChange500 || versionChange510 || versionChange520 || versionChange530 || Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v540"), false)) && !isNewInstall;

        // These four flags are inverted: they are true while the key has not yet been stored for
        // the profile.
        final boolean versionChange600 = !Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v600"), false);
        final boolean versionChange700 = !Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v700"), false);
        final boolean versionChange740 = !Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v740"), false);
        final boolean versionChange8e = !Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("v8e"), false);

        // A full update needs all of v600, v700 and v740 unset; the incremental one needs only
        // v700 and v740.
        final boolean fullUpdate = versionChange600 && versionChange740 && versionChange700;
        final boolean incrementalUpdate = versionChange700 && versionChange740;
        final boolean showChangelogV540 = versionChange540 && fullUpdate;
        final boolean showChangelogV500 = versionChange500 && fullUpdate;

        final boolean versionChange81 = !upToDate;

        if (prefsExist) {
            showStartupDialogs();
        }

        // Storing "v81" first stops the next launch from treating a fresh setup as an upgrade.
        if (!prefsExist) {
            Preferences.peekInstance().putProfileBoolean("v81", true);

            showSetupWizard();
        } else if (versionChange81) {
            // "v81" is stored only on this path or by the wizard, so in version group A this
            // upgrade branch runs again on every launch without showing a changelog.
            if (!EpgManager.getInstance(MainActivity.this).isVersionGroupA()) {
                Preferences.peekInstance().putProfileBoolean("v620", true);
                Preferences.peekInstance().putProfileBoolean("v81", true);
                Preferences.peekInstance().putProfileBoolean("autoBackup", true);

                showChangelog(800, versionChangeCommons, showChangelogV500, showChangelogV540, fullUpdate, incrementalUpdate, versionChange740, versionChange8e);
            }
        }

        if (prefsExist && !EpgManager.getInstance(MainActivity.this).isDataPolicyAccepted(MainActivity.this)) {
            EpgManager.getInstance(MainActivity.this).showDataDialog(MainActivity.this, hasDrawer());
        }

        // A saved tab wins over the "starttab" preference. That preference is parsed as an int, so
        // a non-numeric value throws NumberFormatException.
        if (savedState != null) {
            currentTab = savedState.getInt("tabIndex");
        } else {
            currentTab = Integer.parseInt(Preferences.getInstance(MainActivity.this).getPrefs()
                    .getString(Preferences.getInstance(MainActivity.this).toProfileKey("starttab"), "0"));
        }
        selectedTab = currentTab;
        navigationView.setCheckedItem(tabToDrawerId(currentTab));
        // selectedTab must be assigned before this call, which navigates to it.
        navigateToPosition(selectedTab, 0L, false);

        scheduleUpdateAlarm();
    }

    public boolean isValidated(final boolean strict) {
        try {
            if (!Preferences.getInstance(MainActivity.this).getPrefs()
                    .getBoolean(Preferences.getInstance(MainActivity.this).toProfileKey("validated"), false)) {
                EpgManager.getInstance(MainActivity.this);
                boolean validated = EpgManager.isInstalledFromStore(getApplication());

                // Non-strict mode stores "validated" without looking at the store check and
                // returns true. Strict mode stores it only when installed from the store and
                // returns false otherwise. An earlier stored flag, or any exception, yields true.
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

    /**
     * ACTION_CREATE_DOCUMENT needs API 19, so callers must check the version first.
     */
    @TargetApi(21)
    public void showDownloadDialog(final String title) {
        final int theme = EpgManager.getInstance(MainActivity.this).getAlertDialogTheme();

        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, theme);
        builder.setTitle(getText(R.string.custom_downloadmanager));
        builder.setMessage(getText(R.string.custom_downloadmanager_help));
        builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.setType("video/*");
                // The suggested file name is the last path segment, e.g. "movies/show.ts" becomes
                // "show.ts".
                intent.putExtra(Intent.EXTRA_TITLE, title.contains("/") ? title.substring(title.lastIndexOf("/") + 1) : title);
                // The chosen document comes back in onActivityResult with request code 43.
                startActivityForResult(intent, 43);
            }

        });
        // A failure to show the dialog is ignored.
        try {
            builder.show();
        } catch (final Exception e) {
        }
    }

    public Class getActivityClass() {
        return MainActivity.class;
    }

    public void restoreFragmentState(final DreamFragment fragment) {
        // A missing horizontal position falls back to 0.
        Long scrollX = fragment.getSelectedEvent().x;
        if (scrollX == null) {
            scrollX = new Long(0);
        }
        navigateToTime(fragment.getSelectedEvent().time, scrollX.longValue());
    }

    /**
     * Removes and returns the last element, the top of the stack; null when the stack is empty.
     */
    public final DreamFragment popFragment(final boolean isBack) {
        DreamFragment dreamFragment;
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

    /**
     * True only when a TimelineFragment is somewhere in the stack.
     */
    public final boolean isStackContainingDetail() {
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
        final boolean prefsExist = (Preferences.getInstance(MainActivity.this).getNoBackupPrefs() != null)
                && Preferences.getInstance(MainActivity.this).getNoBackupPrefs().getBoolean("setup_complete", false);

        // If the database is empty we should still wizard
        if (!prefsExist && Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("autoBackup"), false) == false
                && Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("setup_complete"), false) == true) {
            boolean empty;
            final Cursor c = EpgManager.getInstance(MainActivity.this).database.db.query("events", null, null, null, null, null, null);
            try {
                // If counting fails the table is treated as non-empty, so setup is still migrated
                // as complete.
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
                // commit() writes synchronously, so the flag is persisted before this method
                // returns true.
                edit.commit();
                return true;
            }
        }
        return prefsExist;
    }

    /**
     * With no stored values the interval defaults to "0" and the last update time to 0.
     */
    public void scheduleUpdates(final boolean isAutomatic) {
        final String ui = Preferences.peekInstance().getPrefs().getString(
                Preferences.peekInstance().toProfileKey("update_interval"), "0");

        final long lastUpdate = Preferences.peekInstance().getPrefs().getLong(
                Preferences.peekInstance().toProfileKey("update_time"), 0L);

        AlarmManagerReceiver.setAlarm(MainActivity.this, isAutomatic, ui, lastUpdate, false);
    }

    /**
     * Clears picon and cache data off the UI thread, then downloads picons again.
     */
    class DatabaseResetTask extends AsyncTask {

        public final Activity context;
        public final DialogInterface dialog;
        public final MainActivity activity;

        public DatabaseResetTask(final Activity context, final MainActivity activity,
                                 final DialogInterface dialog) {
            this.activity = activity;
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        public Object doInBackground(final Object... params) {
            EpgManager.getInstance(context).deletePicons();
            EpgManager.getInstance(context).clearCaches();
            EpgManager.getInstance(context).updatePicons(true);

            return null;
        }

        @Override
        public void onPostExecute(final Object result) {
            // A dismiss failure is ignored so the progress dialog is still closed.
            try {
                dialog.dismiss();
            } catch (final Exception e) {
            }

            activity.dismissProgressDialog();
        }
    }

}
