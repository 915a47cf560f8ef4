package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import app.listeners.ActivityCleanupRunnable;
import app.listeners.ActivityRefreshRunnable;
import app.listeners.Preferences;
import app.listeners.ProfileAutoSwitcher;
import app.listeners.PropertyChangeRunnable;
import app.listeners.WaitDialogRunnable;
import app.epg.core.adapter.ProfileAdapter;
import app.autotimer.AutoTimerEditFragment;
import app.ui.detail.EventDetailFragment;
import app.enigma.web.EpgManager;
import app.epg.core.fragment.BaseFragment;
import app.epg.magazine.listeners.EpgMagazineFragment;
import app.model2.SnackbarMessage;
import app.movies.adapter.MoviesFragment;
import app.epg.pager.EpgNowFragment;
import app.searchrequest.SearchEditFragment;
import app.searchrequest.SearchRequestFragment;
import app.epg.single.EpgSingleFragment;
import app.tasks.BaseTask;
import app.tasks.SnackbarTask;
import app.tasks.TaskManager;
import app.epg.timeline.TimelineFragment;
import app.listeners2.TimerEditFragment;
import app.listeners2.TimerFragment;
import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds the refresh menu item while its action view replaces the icon; cleared when a refresh
 * ends, so a repeated end event does nothing.
 */
public class MainActivity extends AppCompatActivity implements PropertyChangeListener {

    public MenuItem pendingMenuItem = null;
    /**
     * Static, so it survives activity recreation; onSaveInstanceState scans it to find which list
     * screen lies under the current one.
     */
    public static List<BaseFragment> fragmentStack = new ArrayList<>();

    public static int currentTab;
    // Skips the refresh in the next onResume once
    public boolean headerLoaded;

    public static BaseFragment currentFragment;

    public NavigationView navigationView;

    public ActionBarDrawerToggle drawerToggle;

    public static ProgressDialog progressDialog = null;

    public Menu optionsMenu;

    public boolean drawerOpen;

    public static boolean detailShown = false;

    public static String pendingText = "";
    public static int selectedTab = 0;
    public static int pendingIndex = -1;
    public static String savedText = "";
    public ProfileAdapter profileAdapter;

    /**
     * Clears picons and caches, then fetches picons again. The order matters: updating before
     * deleting would remove the fresh files. The result is always null, so onPostExecute must not
     * read success.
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
            EpgManager.getInstance(context).deletePicons();
            EpgManager.getInstance(context).clearCaches();
            EpgManager.getInstance(context).updatePicons(true);
            return null;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            // Dismissing can throw if the dialog's window is already gone. That is ignored so the
            // progress dialog below still closes.
            try {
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
        // drawerOpen is true only between onResume and onPause; the profile toasts are shown only
        // while it is set.
        drawerOpen = false;
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (null != drawerToggle) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        EpgManager.log("MainActivity.onRestoreInstance " + this, false, false, false);
        super.onRestoreInstanceState(savedInstanceState);
        final FrameLayout fragmentDetail = (FrameLayout) findViewById(R.id.fragmentDetail);
        // Without a detail pane the layout is single-pane. detailShown is static and outlives the
        // old activity, so it is reset here.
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

        // When headerLoaded is set, this resume skips the header work and clears the flag, so only
        // one resume is skipped.
        if (!headerLoaded) {
            try {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setSubtitle(null);
                }

                // Cleared before scheduling so the PROFILE_CHANGED offline snackbar is not held
                // back by a stale check.
                ProfileAutoSwitcher.checkRunning = false;

                navigationView.setCheckedItem(tabToDrawerId(selectedTab));

                ProfileAutoSwitcher.getInstance(MainActivity.this).scheduleRepeating(1000);

                // Handle the launch intent
                handleIntent(getIntent());

                // With debug logging on, the setup wizard never appears.
                if (!EpgManager.debugLogging && !checkSetupComplete()) {
                    showSetupWizard();
                }
            } catch (final Exception e1) {
                // Any failure in the header work is logged and swallowed so the resume still
                // completes.
                EpgManager.log("onResume() Exception", false, false, false);
            }
        } else {
            headerLoaded = false;
        }

        // Runs on every resume, including the one whose header work is skipped.
        EpgManager.getInstance(this).checkTimeZoneChange();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String logMessage = "MainActivity.onSaveInstanceState " + this;
        // Reset first so only the EpgSingleFragment branch below leaves it set.
        EpgNowFragment.reloadPending = false;
        if (outState != null) {
            outState.putInt("tabIndex", currentTab);
            if (currentFragment != null) {

                // Scroll position is saved before any pending flags are set.
                currentFragment.savePageScroll();

                boolean stacked = false;
                // No stack scan is needed when the current screen is itself an EpgSingleFragment.
                if (!(currentFragment instanceof EpgSingleFragment)) {
                    if (fragmentStack != null) {
                        for (BaseFragment fragmentTmp : fragmentStack) {
                            if (fragmentTmp instanceof EpgSingleFragment) {
                                stacked = true;
                                break;
                            }
                        }
                    }
                }

                // Order matters: an EpgSingleFragment anywhere in the stack takes precedence over
                // every other screen. A detail view on top of it is stored for the single EPG to
                // reopen.
                if (stacked || currentFragment instanceof EpgSingleFragment) {
                    EpgNowFragment.reloadPending = true;
                    if (currentFragment instanceof EventDetailFragment) {
                        EpgSingleFragment.pendingRefresh = true;
                        EpgSingleFragment.pendingBouquet = currentFragment.getSelectedEvent();
                    }
                } else if (currentFragment instanceof TimerEditFragment) {
                    TimerEditFragment.pendingFlag = true;
                    ((TimerEditFragment) currentFragment).copyViewsToTimer();
                } else if (currentFragment instanceof AutoTimerEditFragment) {
                    AutoTimerEditFragment.isLoaded = true;
                    ((AutoTimerEditFragment) currentFragment).collectSettings();
                } else if (currentFragment instanceof SearchEditFragment) {
                    SearchEditFragment.pendingEdit = true;
                    ((SearchEditFragment) currentFragment).reset();
                } else {
                    boolean searchStack = false;

                    if (fragmentStack != null) {
                        for (BaseFragment fragmentTmp : fragmentStack) {
                            if (fragmentTmp instanceof EpgNowFragment) {
                                searchStack = true;
                                break;
                            }
                        }
                    }
                    // Branches are tried in order, and the first stack match wins. Example: with
                    // both EpgNowFragment and TimerFragment in the stack, only the EpgNowFragment
                    // flags are set.
                    if (searchStack) {
                        if (currentFragment instanceof EventDetailFragment) {
                            EpgNowFragment.pendingDetailView = true;
                            EpgNowFragment.pendingEvent = currentFragment.getSelectedEvent();
                        }
                    } else if (isStackContainingDetail() || currentFragment instanceof TimelineFragment) {
                        if (currentFragment instanceof EventDetailFragment) {
                            TimelineFragment.pendingDetailView = true;
                            TimelineFragment.pendingEvent = currentFragment.getSelectedEvent();
                        }
                    } else if (isStackContainingDetail() || currentFragment instanceof EpgMagazineFragment) {
                        if (currentFragment instanceof EventDetailFragment) {
                            EpgMagazineFragment.pendingDetailView = true;
                            EpgMagazineFragment.pendingEvent = currentFragment.getSelectedEvent();
                        }
                    } else {
                        searchStack = false;

                        if (fragmentStack != null) {
                            for (BaseFragment fragmentTmp : fragmentStack) {
                                if (fragmentTmp instanceof TimerFragment) {
                                    searchStack = true;
                                    break;
                                }
                            }
                        }

                        if (searchStack) {
                            if (currentFragment instanceof EventDetailFragment) {
                                TimerFragment.reloadFlag = true;
                                TimerFragment.pendingEvent = currentFragment.getSelectedEvent();
                            }
                        } else {
                            searchStack = false;
                            if (fragmentStack != null) {
                                for (BaseFragment fragmentTmp : fragmentStack) {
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
                                    for (BaseFragment fragmentTmp : fragmentStack) {
                                        if (fragmentTmp instanceof SearchRequestFragment) {
                                            searchStack = true;
                                            break;
                                        }
                                    }
                                }
                                if (searchStack) {
                                    // The reload flag is set only when the search request list is
                                    // itself on top, not a detail above it.
                                    if (currentFragment instanceof SearchRequestFragment) {
                                        SearchRequestFragment.reloadPending = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // With no remembered fragment, it is looked up by the tag of the current tab.
                // getFragmentTag returns null for tabs outside 0 to 15.
                currentFragment = (BaseFragment) getFragmentManager().findFragmentByTag(getFragmentTag());
                if (currentFragment instanceof TimelineFragment) {

                }
            }
        }
    }

    /**
     * Maps every tab index from 0 to 15 to a fragment tag. Any other value gives null.
     */
    public String getFragmentTag() {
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

    public boolean compactHeaderMode = false;
    public boolean isSearchPending = false;



    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // The four events that end a refresh are handled outside the chain below, so they are
        // still checked there, where none matches.
        if ("ERROR_OCCURED".equals(event.getPropertyName())
                || "REFRESH_FINISHED".equals(event.getPropertyName()) || "DATA_UPDATE_FINISHED".equals(event.getPropertyName())
                || "DATA_UPDATE_FINISH_OTHER".equals(event.getPropertyName())) {
            // Events may arrive off the main thread, so view changes are posted with
            // runOnUiThread.
            runOnUiThread(() -> {
                ((ProgressBar) findViewById(R.id.progress_bottom)).setVisibility(View.GONE);

                // Inform fragments
                if (getCurrentPage() != null) {
                    getCurrentPage().stopRefreshing();
                }

                // Stop the refresh animation
                if (pendingMenuItem != null) {
                    pendingMenuItem.collapseActionView();
                    pendingMenuItem.setActionView(null);
                    pendingMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    pendingMenuItem = null;
                }
            });
        }

        if ("ALARM_CHANGED_TIME".equals(event.getPropertyName())) {
            // The event value must be a Long, or the cast throws.
            scheduleDataUpdate((Long) event.getNewValue());

        } else if ("SHOW_PROFILE_SWITCH_DIALOG".equals(event.getPropertyName())) {
            runOnUiThread(new ActivityRefreshRunnable(this));
        } else if ("EPG_STREAMZAP_BOUQUET_SELECTED".equals(event.getPropertyName())) {
            runOnUiThread(new PropertyChangeRunnable(this, event));
        } else if ("TIME_FORMAT_CHANGED".equals(event.getPropertyName())) {
            EpgManager.getInstance(this).database.onTimeFormatChanged();

        } else if ("ALARM_CHANGED_INTERVAL".equals(event.getPropertyName())) {
            // The event value must be a String.
            scheduleUpdateAlarm((String) event.getNewValue());
        } else if ("ALARM_CHANGED_CHECK".equals(event.getPropertyName())) {
            // The event value must be a Boolean.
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
            updateDrawerHeader();
            setupPowerSpinner();
        } else if ("POWER_TASK_FINISHED".equals(event.getPropertyName())) {
            ProfileAutoSwitcher.getInstance(this).checkAutoSwitch();
        } else if ("RESTART_ACTIVITY".equals(event.getPropertyName())) {
            EpgManager.getInstance(this);
            EpgManager.restartApp(this);
        }
        else if ("SHOW_SNACKBAR".equals(event.getPropertyName())) {
            // A snackbar needs the current page's view to attach to, so it is dropped when no page
            // is shown. The random UUID gives each task a distinct name.
            if (getCurrentPage() != null) {
                final SnackbarMessage snackbarMessage = ((SnackbarMessage) event.getNewValue());
                TaskManager.getInstance(this).addTask(new SnackbarTask("Snackbar" + UUID
                        .randomUUID()
                        .toString(), BaseTask.TaskPriority.NORMAL, snackbarMessage.message, getCurrentPage()
                        .getView(), snackbarMessage.actionText, snackbarMessage.actionEvent));
            }
        } else if ("SNACKBAR_ACTION_TIMER".equals(event.getPropertyName())) {
            selectDrawerItem(getPositionForClass(TimerFragment.class.getName()), false, false);
        } else if ("SNACKBAR_ACTION_OFFLINE".equals(event.getPropertyName())) {
            // The compact header is turned off before the profile dialog opens.
            compactHeaderMode = false;
            showChangeProfileDialog();
        }
        else if ("PROFILE_CHANGE_REQUESTED".equals(event.getPropertyName())) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(R.string.switching_profile);
            }
        }
        else if ("DRAWER_ITEM_CLICKED".equals(event.getPropertyName())) {
            // The event value must be an Integer; the cast unboxes it.
            selectDrawerItem((int) event.getNewValue(), true, true);
        }
        else if ("PROFILE_SEARCHING".equals(event.getPropertyName())) {
            runOnUiThread(() -> {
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

            // This toast shows only while a cover search runs and the activity is resumed.
            if (EpgManager.coverSearchRunning && drawerOpen) {
                final String text = event.getNewValue() != null ? "Profile changed: " + event.getNewValue()
                        : "Profile activated";
                try {
                    Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
                } catch (final Exception e1) {
                    // NOOP
                }
            }

            // A dirty preference is shown as offline. isSearchPending lets the no-connection
            // snackbar post only once until a later PROFILE_CHANGED takes a non-dirty branch. It
            // is also held back while the auto switcher check runs.
            if (Preferences.getInstance(this).dirty) {
                runOnUiThread(() -> {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setSubtitle(getString(R.string.offline) + " (" + Preferences.getInstance(this).getActiveProfileName() + ")");
                    }
                    if (getString(R.string.offline).equals(event.getNewValue()) && !isSearchPending && !ProfileAutoSwitcher.checkRunning) {
                        isSearchPending = true;
                        // The snackbar action sends SNACKBAR_ACTION_OFFLINE, which opens the
                        // profile dialog.
                        EpgManager.getInstance(this).notifyListeners("SHOW_SNACKBAR", new SnackbarMessage(getString(R.string.snack_no_connection), getString(R.string.snackbar_action_offline), "SNACKBAR_ACTION_OFFLINE"));
                    }
                    selectActiveProfileInSpinner();
                });
            } else {
                // Profile id 0 shows no subtitle. Every other id shows the profile name.
                if (Preferences.getInstance(this).activeProfileId == 0) {
                    isSearchPending = false;
                    runOnUiThread(() -> {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setSubtitle(null);
                        }
                        selectActiveProfileInSpinner();
                    });
                } else {
                    isSearchPending = false;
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
            invalidateOptionsMenu();
        }
        else if ("START_DATA_UPDATE".equals(event.getPropertyName())) {
            runOnUiThread(() -> {
                // The event value is the step count. The bar starts determinate at 0 of that many
                // steps.
                Integer max = (Integer) event.getNewValue();
                ProgressBar progressBar = ((ProgressBar) findViewById(R.id.progress_bottom));
                progressBar.setIndeterminate(false);
                progressBar.setMax(max);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);

                // Moves the bar above sibling views so it stays visible.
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
            runOnUiThread(() -> {
                ProgressBar progressBar = ((ProgressBar) findViewById(R.id.progress_bottom));
                // Updates started elsewhere give no count, so the bar is indeterminate.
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
            runOnUiThread(() -> {
                ProgressBar progressBar = ((ProgressBar) findViewById(R.id.progress_bottom));
                // Service updates give no count in the event; totals are read from
                // BackgroundService's static fields.
                progressBar.setMax(BackgroundService.totalProgress);
                progressBar.setProgress(BackgroundService.currentProgress);
                progressBar.setVisibility(View.VISIBLE);
            });
        }
        else if ("PROGRESS_MOVIE_START".equals(event.getPropertyName())) {
            runOnUiThread(() -> {
                ProgressBar progressBar = ((ProgressBar) findViewById(R.id.progress_bottom));
                // The START event sets the maximum, and the matching COUNT events report how many
                // items are done. Example: a start of 40, then a count of 10, fills a quarter of
                // the bar.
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
}
