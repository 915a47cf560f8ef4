package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import app.dream.core.AppConfig;
import app.listeners.DismissClickListener3;
import app.listeners.EmptyClickListener;
import app.listeners.IdleClickListener;
import app.listeners.MainActivityClickListener;
import app.listeners.PiconUpdateClickListener;
import app.autotimer.AutoTimerEditFragment;
import app.dream.core.changelog.ChangelogDialog;
import app.dialogs.BouquetSelectionSheet;
import app.dialogs.UpdateProgressDialog;
import app.enigma.web.EpgManager;
import app.backup.DreamFragment;
import app.epg.magazine.listeners.EpgMagazineFragment;
import app.epg.pager.EpgNowFragment;
import app.searchrequest.SearchEditFragment;
import app.searchrequest.SearchRequestFragment;
import app.epg.single.EpgSingleFragment;
import app.tasks.BaseTask;
import app.tasks.BouquetDataTask;
import app.tasks.GenericTask;
import app.tasks.PlaceholderAction;
import app.tasks.PowerCommandTask;
import app.tasks.TaskManager;
import app.epg.timeline.TimelineFragment;
import app.listeners2.TimerEditFragment;
import de.zenrotec.dreamepg.free.R;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity implements PropertyChangeListener {

    public static int selectedTab = 0;
    public static int lastDrawerPosition = -1;
    public static DreamFragment currentFragment;
    public static String currentTag = "";
    public static int currentTab;
    public static boolean detailShown = false;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;

    public MenuItem pendingMenuItem = null;
    public BouquetSelectionSheet buyDialog;
    public static ProgressDialog progressDialog = null;
    public static String currentTitle = "";

    public void showChangelog(int latestVersion, boolean fixTabs, boolean doPictures, boolean updateMac, boolean updateWebIf, boolean galleryNull,
                              boolean forceBouquetUpdate, boolean setDefaultDirectories) {
        EpgManager.log("SHOW CHANGELOG: " + latestVersion, false, false, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());

        // Store the device time zone once if none is set yet
        AppConfig config = AppConfig.getInstance(this);
        // An empty timezone in the current profile counts as unset. The device zone ID is then
        // written to all profiles, and an existing value is never overwritten.
        if (config.getPrefs().getString(config.toProfileKey("timezone"), "").length() == 0) {
            AppConfig.peekInstance().putStringForAllProfiles("timezone", TimeZone.getDefault().getID());
        }

        // The picture-in-picture check runs only on API 23 (M) and later.
        if (doPictures && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EpgManager.getInstance(this).isPipSupported(this);
        }

        if (fixTabs) {
            String tabIds = AppConfig.getInstance(this).getPrefs().getString(AppConfig.getInstance(this).toProfileKey(
                    "starttab"), "0");
            int selectedTab = Integer.parseInt(tabIds);
            // Starttab migration: stored tab numbers above 10 move up, 11 and 12 by two (12
            // becomes 14) and 13 or more by three (13 becomes 16). Values up to 10 stay. A
            // non-numeric stored value makes parseInt throw here.
            if (selectedTab > 10) {
                if (selectedTab > 12)
                    AppConfig.getInstance(this).putProfileString("starttab", String.valueOf(selectedTab + 3));
                else
                    AppConfig.getInstance(this).putProfileString("starttab", String.valueOf(selectedTab + 2));
            }
        }

        if (updateMac) {
            String mac = AppConfig.getInstance(this).getPrefs().getString("MAC", "");
            String ip = AppConfig.getInstance(this).getPrefs().getString("IP", "");

            // MAC and IP are copied to every profile only when both are non-empty. The DeviceInfo
            // task below is queued either way.
            if ((mac != null) && (mac.length() > 0) && (ip != null) && (ip.length() > 0)) {
                AppConfig.getInstance(this).putStringForAllProfiles("MAC", mac);
                AppConfig.getInstance(this).putStringForAllProfiles("IP", ip);
            }

            TaskManager.getInstance(this).addTask(new GenericTask("DeviceInfo", BaseTask.TaskPriority.NORMAL));
        }

        if (updateWebIf) {
            // Drops the stored webif and the timeline and magazine size and font keys from the
            // current profile, and queues a fresh DeviceInfo request.
            AppConfig.peekInstance().removeProfileKey("webif");
            TaskManager.getInstance(this).addTask(new GenericTask("DeviceInfo", BaseTask.TaskPriority.NORMAL));
            AppConfig.getInstance(this).removeProfileKey("timeline_font");
            AppConfig.getInstance(this).removeProfileKey("magazine_font");
            AppConfig.getInstance(this).removeProfileKey("magazine_height");
            AppConfig.getInstance(this).removeProfileKey("magazine_width");
            AppConfig.getInstance(this).removeProfileKey("timeline_height");
        }

        if (updateWebIf) {
            TaskManager.getInstance(this).addTask(new PlaceholderAction("Remove duplicate movies", BaseTask.TaskPriority.NORMAL));
        }

        if (forceBouquetUpdate) {
            TaskManager.getInstance(this).addTask(new BouquetDataTask("Bouquet update", BaseTask.TaskPriority.NORMAL_BEFORE, false));
        }

        if (setDefaultDirectories) {
            // use_receiver becomes true only when check_usepicons is set and ftp_disabled is not.
            // This reads check_usepicons before the picon prompt below can set it.
            AppConfig.getInstance(this).putProfileBoolean("use_receiver", AppConfig.getInstance(this).getPrefs().getBoolean(AppConfig.getInstance(this).toProfileKey("check_usepicons"),
                    false) && !AppConfig.getInstance(this).getPrefs().getBoolean(AppConfig.getInstance(this).toProfileKey("ftp_disabled"), false));
            // The movie directory keeps the current profile's value, "/hdd/movie" if unset, passed
            // through getMoviePath, and is then written to every profile.
            String ms = EpgManager.getInstance(this).getMoviePath(AppConfig.getInstance(this).getPrefs().getString(AppConfig.getInstance(this).toProfileKey(
                    "edittext_movie_dir"), "/hdd/movie"));
            String logMs = "MovieDir: Set default to " + ms;

            AppConfig.getInstance(this).putStringForAllProfiles("edittext_movie_dir", ms);
            AppConfig.getInstance(this).putStringForAllProfiles("edittext_trash_dir", AppConfig.getInstance(this).getPrefs().getString(AppConfig.getInstance(this).toProfileKey(
                    "edittext_trash_dir"), "/media/hdd/movie/.Trash"));

            AppConfig.getInstance(this).putStringForAllProfiles("edittext_picon_dir", "/usr/share/enigma2/picon");
            AppConfig.getInstance(this).putStringForAllProfiles("edittext_user_ftp", "root");
            AppConfig.getInstance(this).putStringForAllProfiles("edittext_password_ftp", "");

            // The FTP host starts as the internal host address, or an empty string if that is
            // unset.
            AppConfig.getInstance(this).putStringForAllProfiles("edittext_host_ftp", AppConfig.getInstance(this).getPrefs().getString(AppConfig.getInstance(this).toProfileKey(
                    "edittext_host_internal"), ""));
            AppConfig.getInstance(this).putStringForAllProfiles("edittext_portftp", "21");

            // The picon prompt is offered only when picons are not yet enabled for this profile.
            if (!AppConfig.getInstance(this).getPrefs().getBoolean(AppConfig.getInstance(this).toProfileKey("check_usepicons"), false)) {

                // This replaces the builder created at the top of the method, so any later call on
                // builder in this method acts on the picon prompt's builder.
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
                                // A failure to show the progress dialog is ignored so the reset
                                // still runs.
                                progressDialog.show();
                            } catch (Exception ex) {
                            }
                            // The flag is stored before the reset task starts, so the prompt below
                            // is not offered again even if the task fails.
                            AppConfig.getInstance(MainActivity.this).putProfileBoolean("check_usepicons", true);
                            // The task receives the static progressDialog and dismisses it when it
                            // finishes.
                            DatabaseResetTask task = new DatabaseResetTask(MainActivity.this, MainActivity.this, progressDialog);
                            // The task ignores its parameters, so an empty array is passed.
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

        // Versions below 300 use the short path. The xpicons prompt appears only for exactly 25,
        // and 300 or higher opens the full changelog dialog.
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
            ChangelogDialog changelogDialog = new ChangelogDialog(this);
            try {
                changelogDialog.create(this, true).show();
            } catch (Exception ex) {
            }
        }
    }

    public void sendWakeOnLan(Integer miscInt) {
        // The host address is the default. A non-empty stored IP for the same profile replaces it.
        String mac = AppConfig.getInstance(this).getStringForProfile("MAC", "", miscInt);
        String ip = AppConfig.getInstance(this).getStringForProfile("edittext_host_internal", "", miscInt);

        if (AppConfig.getInstance(this).getStringForProfile("IP", "", miscInt).length() > 0) {
            ip = AppConfig.getInstance(this).getStringForProfile("IP", "", miscInt);
        }

        // The power command is queued only when the profile has both a MAC and a stored IP.
        // Otherwise device info is requested and the user is told no MAC is known.
        if ((mac != null) && (mac.length() != 0) && (AppConfig.getInstance(this).getStringForProfile("IP", "", miscInt).length() != 0))
            TaskManager.getInstance(this).addTask(new PowerCommandTask("Change power", BaseTask.TaskPriority.HIGH, mac, ip));
        else {
            TaskManager.getInstance(this).addTask(new GenericTask("DeviceInfo", BaseTask.TaskPriority.NORMAL));

            AlertDialog.Builder builder = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());
            builder.setMessage(getResources().getText(R.string.wol_no_mac));
            builder.setNeutralButton(R.string.ok, new DismissClickListener3(this));
            try {
                builder.show();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The static currentFragment takes precedence. Only when it is null is the fragment looked up
     * by the current tag.
     */
    public DreamFragment findCurrentFragment(boolean real) {
        DreamFragment fragment = currentFragment;
        if (fragment != null)
            return resolveFragment(fragment, real);
        return resolveFragment((DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag()), real);
    }

    public void askDreamPlayerInstall() {
        // Asked at most once per profile, only on API 21 and later, and only when neither player
        // package is installed.
        if (!AppConfig.getInstance(this).getPrefs().getBoolean(AppConfig.getInstance(this).toProfileKey("dreamplayer_asked"), false) && !EpgManager.getInstance(MainActivity.this).isFlagI()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !EpgManager.getInstance(MainActivity.this).isPackageInstalled("de.zenrotec.dreamepg.player")
                && !EpgManager.getInstance(MainActivity.this).isPackageInstalled("de.zenrotec.dreamepg.player.amazon")) {

            // The flag is stored before showing the dialog, so a failed show is not retried.
            AppConfig.getInstance(MainActivity.this).putProfileBoolean("dreamplayer_asked", true);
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
        // Items 16, 17 and 18 (settings, feedback, help, as mapped in drawerIdToTab) perform an
        // action and return null. They do not change selectedTab.
        if (itemId == 16) {

            Intent i = new Intent(MainActivity.this, getSettingsActivityClass());
            startActivity(i);
            drawerLayout.b();
            return null;

        } else if (itemId == 17) {
            try {
                sendContactEvent();
            } catch (Exception ex) {
            }

            drawerLayout.b();
            return null;
        } else if (itemId == 18) {

            try {
                String url = getResources().getString(R.string.help_link);
                // When isFlagI holds, the player help link is opened instead.
                if (EpgManager.getDefaultInstance().isFlagI())
                    url = getResources().getString(R.string.help_link_player);

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            } catch (Exception ex) {
            }

            drawerLayout.b();
            return null;
        }

        // The previous tab is kept before selectedTab is overwritten.
        lastDrawerPosition = selectedTab;

        selectedTab = itemId;

        navigationView.setCheckedItem(tabToDrawerId(itemId));

        // Clear every screen's static pending flag so none carries over to the newly selected tab.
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

        drawerLayout.b();

        // Without animation the target fragment is created and returned. With animation only the
        // tab state is updated, the top page is popped and null is returned.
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

    /**
     * Inverse of drawerIdToTab for tabs 0 to 15. Any other value, including 16 to 18, yields 0.
     */
    public int tabToDrawerId(int tabId) {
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

    /**
     * Always false, whatever the arguments.
     */
    public boolean allowFragmentSwitch(int itemId, DreamFragment topPage) {
        return false;
    }

    /**
     * Unknown ids fall back to 0, the overview tab.
     */
    public int drawerIdToTab(int drawerId) {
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
        return 0;
    }

    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    public boolean hasDrawer() {
        return true;
    }

    /**
     * Clears and reloads the picons in the background, then dismisses the progress dialog.
     */
    class DatabaseResetTask extends AsyncTask<String, Void, Boolean> {
        public final MainActivity activity;
        public final Activity context;
        public final DialogInterface dialog;

        public DatabaseResetTask(Activity context, MainActivity activity, DialogInterface dialog) {
            this.activity = activity;
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        public Boolean doInBackground(String... params) {
            EpgManager.getInstance(this.context).deletePicons();
            EpgManager.getInstance(this.context).clearCaches();
            EpgManager.getInstance(this.context).updatePicons(true);
            // Always null, so onPostExecute receives null as success.
            return null;
        }

        @Override
        public void onPostExecute(Boolean success) {
            try {
                // Dismiss errors, such as the window being gone, are ignored so the activity's own
                // progress dialog is still dismissed.
                this.dialog.dismiss();
            } catch (Exception ex) {
            }

            this.activity.dismissProgressDialog();
        }
    }
}
