/*
 * Runs a data update as an Android foreground service. Each start command shows a progress
 * notification and reads what to update, from the start intent or, for automatic updates, from
 * profile preferences. It then queues a chain of tasks on the shared TaskManager, passing them the
 * same builder that backs the foreground notification. The static isUpdating, totalProgress and
 * currentProgress fields expose the update state to other code in the process. On every exit path,
 * including a skipped update and a failed setup, the finally block reschedules through
 * AlarmManagerReceiver and queues a ServiceTask holding this service after the tasks that run
 * added.
 */
package de.zenrotec.dreamepg;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import app.listeners.Preferences;
import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;
import app.model2.ServiceGroup;
import app.tasks.AutotimerRefreshTask;
import app.tasks.BaseTask;
import app.tasks.BouquetDataTask;
import app.tasks.CoverUpdateTask;
import app.tasks.DataUpdateFinishedTask;
import app.tasks.EmptyAction;
import app.tasks.EmptyTask;
import app.tasks.FlaggedAction;
import app.tasks.IndexAction;
import app.tasks.MovieLinkAction;
import app.tasks.MovieUpdateAction;
import app.tasks.NotificationTask;
import app.tasks.PlaceholderTask;
import app.tasks.ProviderReloadTask;
import app.tasks.ServiceTask;
import app.tasks.NotificationTask2;
import app.tasks.TagsUpdateTask;
import app.tasks.TaskManager;
import app.tasks.TimerRefreshAction;
import app.database.EpgDatabase;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A started service with no binding: onBind returns null, so all input arrives as extras on the
 * start intent.
 */
public class BackgroundService extends Service
{

    /**
     * Static, so it is readable without a service reference. runDataUpdate sets it true at its
     * start; a skipped update and onDestroy set it false, while a normal run leaves it true after
     * queueing.
     */
    public static boolean isUpdating = false;
    /**
     * Sum of service counts over the groups selected for the EPG step, recomputed on each EPG run,
     * and passed to every NotificationTask as its maximum. Example: selected groups of 40 and 25
     * services give 65.
     */
    public static int totalProgress = 0;
    /**
     * Reset to 0 before the EPG tasks are queued; this class never advances it.
     */
    public static int currentProgress = 0;

    /**
     * Null until showForegroundNotification first builds it; every NotificationTask and
     * NotificationTask2 receives this same builder, and the EPG step changes its title and
     * progress range.
     */
    public NotificationCompat.Builder notificationBuilder;

    /**
     * Stops onCreate and onStartCommand from both building a notification on a first start;
     * onStartCommand clears it after runDataUpdate so the next start command builds a fresh one.
     */
    public boolean foregroundShown = false;

    public BackgroundService()
    {
    }

    /**
     * Wraps the base context with the language EpgManager loads, so getResources and getString in
     * this service use that language; a failure is only logged.
     */
    @Override
    public void attachBaseContext(Context base)
    {
        try
        {
            super.attachBaseContext(EpgManager.loadLanguage(base));
        }
        catch (Exception e)
        {
            EpgManager.logError("Exception in attachBaseContext", e);
        }
    }

    public void showForegroundNotification()
    {
        // Notification channels exist only from API 26 (O), so the channel is created only there;
        // this runs on every call, even when the notification is already shown.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            EpgManager.getInstance(this).createNotificationChannel(this);
        }

        // The first call in a start builds and posts the notification; later calls only log until
        // onStartCommand resets the flag.
        if (!foregroundShown)
        {
            foregroundShown = true;
            notificationBuilder = new NotificationCompat.Builder(this, "default");
            try
            {
                notificationBuilder.setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(getResources().getString(R.string.autoupdate_start_msg));
                notificationBuilder.setSmallIcon(R.drawable.ic_swap_vertical_circle_white_24dp);
                // In restricted mode the notification gets neither a tap target nor the cancel
                // button.
                if (!EpgManager.getInstance(this).isRestrictedMode())
                {
                    // The INTENTID extra stamps the intent with the current time in the database
                    // date-time format.
                    Intent notificationIntent = new Intent(this, getMainActivityClass());
                    notificationIntent.setAction("DATAUPDATE");
                    notificationIntent.putExtra("DATAUPDATE", true);
                    notificationIntent.putExtra("INTENTID", EpgDatabase.dbDateTime().format(new Date()));

                    // The main activity's declared parents go onto the back stack ahead of this
                    // intent.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addParentStack(getMainActivityClass());
                    stackBuilder.addNextIntent(notificationIntent);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and
                    // replaces its extras, so a newer INTENTID overwrites an older one.
                    PendingIntent cancelIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    // One PendingIntent serves as both the cancel action and the content tap.
                    notificationBuilder.addAction(R.drawable.ic_close_white_18dp, this.getString(R.string.cancel), cancelIntent);
                    notificationBuilder.setContentIntent(cancelIntent);
                }

                // Starts as a determinate bar at 0 of 100; the EPG step later changes the maximum
                // to totalProgress.
                notificationBuilder.setProgress(100, 0, false);
                Notification notification = notificationBuilder.build();
                notification.flags |= Notification.FLAG_NO_CLEAR;
                // If anything in this block throws, the error is logged and foregroundShown stays
                // true, so further calls in the same start do not retry.
                this.startForeground(1000, notification);
            }
            catch (Exception e)
            {
                EpgManager.logError("Backgroundservice showNotification error", e);
            }
        }
        else
        {
            EpgManager.log("Backgroundservice ignore foreground", false, false, false);
        }
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        EpgManager.log("BackgroundService onCreate", false, false, false);
        // Hands this service's resources, localized through attachBaseContext, to the client
        // singleton before any task is queued.
        Enigma2Client.getInstance().resources = getResources();

        showForegroundNotification();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Clears the shared flag however far the queued tasks got; stopForeground(true) also
            // removes the notification, and exceptions here are ignored.
            isUpdating = false;
            EpgManager.log("BackgroundService: Stop dataupdate", false, false, false);

            stopForeground(true);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Runs all the task setup on the thread that delivers onStartCommand, the main thread; the
     * work itself is only queued. START_NOT_STICKY means the system does not recreate the service
     * after killing it.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId)
    {
        EpgManager.log("BackgroundService - onStartCommand()", false, false, false);
        showForegroundNotification();
        this.runDataUpdate(intent);
        // Lets the next start command, while this instance is still alive, build a new builder and
        // notification.
        foregroundShown = false;
        return START_NOT_STICKY;
    }

    /**
     * Public and non-final, so a subclass can point both the notification target and its parent
     * stack at another activity.
     */
    public Class<?> getMainActivityClass()
    {
        return MainActivity.class;
    }

    /**
     * Decides what to update and queues the tasks in a fixed order. It needs notificationBuilder
     * to be set, which showForegroundNotification does unless building failed. Flag precedence:
     * intent extras first, defaulting to the automatic-update state; for automatic updates the
     * profile preferences then replace them.
     */
    public void runDataUpdate(Intent intent)
    {
        BackgroundService.isUpdating = true;

        boolean isAutoUpdate = false;

        boolean doZapBeforeToInitialService = false;
        boolean doZapBeforeToCurrentService = false;
        boolean doWakeup = false;
        // standby and isConnected default to true and are replaced from the STANDBY and CONNECTED
        // extras.
        boolean standby = true;
        boolean isConnected = true;

        TaskManager tm;
        BaseTask task;

        // This try has no catch of its own, so its finally runs even after the early return for a
        // skipped update.
        try
        {
            EpgManager.logMessage("BackgroundService: Start dataupdate");
            // Cleared at the start; in this method only a skipped automatic update sets it again.
            Preferences.getInstance(this).putProfileBoolean("lastUpdateFailed", false);
            EpgManager.getInstance(this).checkAutoUpdate(BackgroundService.this, false);

            try
            {
                // zap_before holds a string code. "3" selects zapping to the initial service and
                // "7" to the current one on any update. "2" and "6" below do the same only for
                // automatic updates, and "4" only in standby.
                doZapBeforeToInitialService = "3".equals(Preferences.getInstance(BackgroundService.this).getProfileString("zap_before", "0"));
                doZapBeforeToCurrentService = "7".equals(Preferences.getInstance(BackgroundService.this).getProfileString("zap_before", "0"));

                // AUTO_UPDATE is read as a string and compared to "true"; if it is absent, the
                // update counts as manual.
                isAutoUpdate = "true".equals(intent.getStringExtra("AUTO_UPDATE"));

                // When an extra is absent, each content flag falls back to the automatic state, so
                // a manual start without extras selects no content except movie locations when
                // check_autoupdatedirs is on; covers default to off either way.
                boolean updateBouquet = intent.getBooleanExtra("UPDATE_BOUQUETS", isAutoUpdate);
                boolean updateTimer = intent.getBooleanExtra("UPDATE_TIMER", isAutoUpdate);
                boolean updateEpg = intent.getBooleanExtra("UPDATE_EPG", isAutoUpdate);
                boolean updateCover = intent.getBooleanExtra("UPDATE_COVER", false);
                boolean updateMovies = intent.getBooleanExtra("UPDATE_MOVIES", isAutoUpdate && !EpgManager.getInstance(this).isRestrictedMode());
                boolean updateMoviesLocations = intent.getBooleanExtra("UPDATE_MOVIELOCATIONS", isAutoUpdate && !EpgManager.getInstance(this).isRestrictedMode()) ||
                        Preferences.peekInstance().getProfileBoolean("check_autoupdatedirs", false);
                boolean updateMovieLink = intent.getBooleanExtra("UPDATE_MOVIELINK", isAutoUpdate && !EpgManager.getInstance(this).isRestrictedMode());
                boolean updateTags = intent.getBooleanExtra("UPDATE_TAGS", isAutoUpdate && !EpgManager.getInstance(this).isRestrictedMode());
                boolean updateProvider = intent.getBooleanExtra("UPDATE_PROVIDER", isAutoUpdate && !EpgManager.getInstance(this).isRestrictedMode());
                standby = intent.getBooleanExtra("STANDBY", true);
                isConnected = intent.getBooleanExtra("CONNECTED", true);
                // Profile ids arrive as decimal strings; Integer.valueOf throws
                // NumberFormatException on anything else, which the catch at the end turns into a
                // Failed status.
                String initialProfileId = intent.getStringExtra("PROFILE_BEFORE");
                String useProfileId = intent.getStringExtra("PROFILE_USED");

                EpgManager.logMessage("BackgroundService isConnected: " + isConnected);

                // Cleared so an error text from a previous run does not carry into this one.
                Preferences.getInstance(BackgroundService.this).putProfileString("updateError", "");

                // The profile switch comes before the getProfile reads below, so those reads run
                // with the chosen profile active.
                if (isAutoUpdate && useProfileId != null && useProfileId.length() > 0)
                {
                    EpgManager.logMessage("Setting profile to use for autoupdate to: " + Integer.valueOf(useProfileId));
                    Preferences.getInstance(BackgroundService.this).setActiveProfile(Integer.valueOf(useProfileId));
                }

                // For automatic updates the stored selection replaces the extras; UPDATE_MOVIELINK
                // is not overridden here and keeps its extra or automatic default.
                if (isAutoUpdate)
                {
                    updateTimer = Preferences.getInstance(BackgroundService.this).getProfileBoolean("DATAUPDATE_CONTENT_TIMER", true);
                    updateBouquet = Preferences.getInstance(BackgroundService.this).getProfileBoolean("DATAUPDATE_CONTENT_BOUQUETS", true);
                    updateEpg = Preferences.getInstance(BackgroundService.this).getProfileBoolean("DATAUPDATE_CONTENT_EPG", true);
                    updateCover = Preferences.getInstance(BackgroundService.this).getProfileBoolean("DATAUPDATE_CONTENT_COVER", false);
                    updateMovies = Preferences.getInstance(BackgroundService.this).getProfileBoolean("DATAUPDATE_CONTENT_MOVIES", !EpgManager.getInstance(this).isRestrictedMode());
                    updateMoviesLocations = Preferences.getInstance(BackgroundService.this).getProfileBoolean("DATAUPDATE_CONTENT_MOVIELOCATIONS", false) ||
                            Preferences.peekInstance().getProfileBoolean("check_autoupdatedirs", false);
                    updateTags = Preferences.getInstance(BackgroundService.this).getProfileBoolean("DATAUPDATE_CONTENT_TAGS", !EpgManager.getInstance(this).isRestrictedMode());
                    updateProvider = Preferences.getInstance(BackgroundService.this).getProfileBoolean("DATAUPDATE_CONTENT_PROVIDER", false);
                }

                Preferences.getInstance(BackgroundService.this).putProfileString("updateStatus", "Started");
                Preferences.getInstance(BackgroundService.this).putProfileString("updateStatusStart", EpgDatabase.weekdayDateTimeFormat().format(new Date()));

                if (!doZapBeforeToInitialService && isAutoUpdate)
                    doZapBeforeToInitialService = "2".equals(Preferences.getInstance(BackgroundService.this).getProfileString("zap_before", "0"));

                if (!doZapBeforeToCurrentService && isAutoUpdate)
                    doZapBeforeToCurrentService = "6".equals(Preferences.getInstance(BackgroundService.this).getProfileString("zap_before", "0"));

                // Code "4" applies only when the STANDBY extra is true, and never in restricted
                // mode.
                if (!doZapBeforeToInitialService && standby)
                    doZapBeforeToInitialService = "4".equals(Preferences.getInstance(BackgroundService.this).getProfileString("zap_before", "0")) && !EpgManager.getInstance(this).isRestrictedMode();

                // A resumed automatic update never zaps; the finally block resets resumedUpdate.
                if (isAutoUpdate && Preferences.getInstance(BackgroundService.this).getProfileBoolean("resumedUpdate", false))
                {
                    EpgManager.logMessage("Ignoring zap before because resumed update");
                    doZapBeforeToCurrentService = false;
                    doZapBeforeToInitialService = false;
                }

                // With an automatic update and the dirty flag set, the active profile goes back to
                // 0 and the flag is cleared. Then, if check_autoupdate_onlystandard is on (default
                // true) and the active profile is not 0, the update is marked skipped and
                // isConnected is cleared. Example: PROFILE_USED "2" without the dirty flag ends as
                // Skipped (Profile).
                if (isConnected)
                {
                    try
                    {
                        if (isAutoUpdate && (Preferences.getInstance(BackgroundService.this).isDirty() || !isConnected))
                        {
                            EpgManager.logMessage("Ignoring Offline state Offline: " + Preferences.getInstance(BackgroundService.this).isDirty());
                            Preferences.getInstance(BackgroundService.this).setActiveProfile(0);
                            Preferences.getInstance(BackgroundService.this).setDirty(false);
                        }

                        if (isAutoUpdate && Preferences.getInstance(BackgroundService.this).getProfileBoolean("check_autoupdate_onlystandard", true) &&
                                Preferences.getInstance(BackgroundService.this).getActiveProfileId() != 0)
                        {
                            EpgManager.logMessage("Skipping autoupdate because not connected to default profile: " +
                                    Preferences.getInstance(BackgroundService.this).getActiveProfileId() + " Offline: " + Preferences.getInstance(BackgroundService.this).isDirty());
                            // The user is not connected to the default profile so skip the
                            // update
                            if (Preferences.getInstance(BackgroundService.this).isDirty())
                                Preferences.getInstance(BackgroundService.this).putProfileString("updateStatus", "Skipped (Offline)");
                            else
                                Preferences.getInstance(BackgroundService.this).putProfileString("updateStatus", "Skipped (Profile)");
                            isConnected = false;
                        }
                    } catch (Exception e)
                    {
                        // The update still goes on after a failed profile check
                        Preferences.getInstance(BackgroundService.this).putProfileString("updateStatus", "Failed");
                        Preferences.getInstance(BackgroundService.this).putProfileString("updateError", e.getMessage());
                    }
                }

                // A skipped update still queues a DataUpdateFinishedTask, with doWakeup false and
                // profile -1, and tells EpgManager; the return then runs the finally block.
                if (!isConnected)
                {
                    EpgManager.logMessage("Not connected to receiver. Skipping update.");
                    tm = TaskManager.getInstance(BackgroundService.this);
                    // The task name ends with the current epoch milliseconds.
                    task = new DataUpdateFinishedTask("DATA_UPDATE_FINISHED " + new Date().getTime(), BaseTask.TaskPriority.BACKGROUND, false, -1);
                    tm.addTask(task);
                    EpgManager.getInstance(BackgroundService.this).onUpdateSkipped();
                    if (isAutoUpdate)
                        Preferences.getInstance(BackgroundService.this).putProfileBoolean("lastUpdateFailed", true);
                    BackgroundService.isUpdating = false;
                    return;
                }
                else
                // we have a valid connection to the receiver
                {
                    // Wakes the receiver only when zapping to the initial service is selected and
                    // it is in standby. doWakeup records success and goes to the EPG tasks and the
                    // finishing task; a failure leaves it false and stores the message in
                    // updateError.
                    if (doZapBeforeToInitialService && standby)
                    {
                        try
                        {
                            Enigma2Client.getInstance().setPowerState(Enigma2Client.PowerCommand.WAKEUP);
                            doWakeup = true;
                        }
                        catch (Exception e)
                        {
                            Preferences.getInstance(BackgroundService.this).putProfileString("updateError", e.getMessage());
                        }
                    }

                    tm = TaskManager.getInstance(BackgroundService.this);
                    // Status steps (NotificationTask2) are interleaved with the work tasks and
                    // queued whatever content is selected, except the timer step; their values
                    // rise 10, 20, 50, 70, 80, 90, 95, 100 down the sequence.
                    task = new NotificationTask2("Status Update 1", BaseTask.TaskPriority.BACKGROUND, getString(R.string.update_bq), notificationBuilder, 10);
                    tm.addTask(task);

                    // Restricted mode always refreshes bouquets, whatever the flag says.
                    if (updateBouquet || EpgManager.getInstance(BackgroundService.this).isRestrictedMode())
                    {
                        tm.addTask(new BouquetDataTask("Bouquet Update", BaseTask.TaskPriority.BACKGROUND, false));
                    }

                    task = new NotificationTask2("Status Update 2", BaseTask.TaskPriority.BACKGROUND, this.getString(R.string.update_channels), notificationBuilder, 20);
                    tm.addTask(task);

                    if (updateEpg)
                    {
                        List<String> epgDetailsList = new ArrayList<String>();

                        // For manual updates the list stays empty, so only groups named by a true
                        // boolean extra are selected.
                        if (isAutoUpdate)
                        {
                            // A comma-separated list of group display names or "ALL"; a comma
                            // inside a name is restored after the split, so "News,Film#31#Series"
                            // gives ["News", "Film,Series"].
                            String epgDetailsString = Preferences.getInstance(this).getProfileString("DATAUPDATE_CONTENT_EPG_DETAILS", "ALL");
                            String epgDetails[] = epgDetailsString.split(",");

                            // Commas inside bouquet names are stored as "#31#"
                            for (String ed : epgDetails)
                                epgDetailsList.add(ed.replace("#31#", ","));
                        }

                        List<ServiceGroup> groups = EpgManager.getInstance(BackgroundService.this).getBouquets();

                        int totalProgressNew = 0;

                        for (ServiceGroup sg : groups)
                        {
                            String groupDisplayName = sg.getDisplayName();

                            // A group counts if the intent has a true boolean extra keyed by its
                            // display name, the list contains that name, or the list contains ALL.
                            // The second loop uses the same test, so the total matches the groups
                            // actually queued.
                            if (intent.getBooleanExtra(groupDisplayName, false) || epgDetailsList.indexOf(sg.getDisplayName()) >= 0
                                    || epgDetailsList.indexOf("ALL") >= 0)
                            {
                                totalProgressNew += sg.getServices().size();
                            }
                        }

                        // Example: ALL with groups of 40 and 25 services gives totalProgress 65,
                        // and the bar is reset to 0 of 65.
                        currentProgress = 0;
                        totalProgress = totalProgressNew;
                        EpgManager.getInstance(BackgroundService.this).notifyListeners("START_DATA_UPDATE", totalProgress);
                        notificationBuilder.setContentTitle(this.getString(R.string.update_channels));
                        notificationBuilder.setProgress(totalProgress, 0, false);

                        // Passed unchanged to every NotificationTask: 20 in restricted mode,
                        // otherwise -1.
                        int maxTaskCount = -1;
                        if (EpgManager.getInstance(BackgroundService.this).isRestrictedMode())
                            maxTaskCount = 20;

                        for (ServiceGroup sg : groups)
                        {
                            // The static counter is reset at the start of every group, including
                            // groups that are not selected.
                            TaskManager.taskCounter = 0;

                            String groupDisplayName = sg.getDisplayName();

                            if (intent.getBooleanExtra(groupDisplayName, false) || epgDetailsList.indexOf(sg.getDisplayName()) >= 0
                                    || epgDetailsList.indexOf("ALL") >= 0)
                            {
                                tm.addTask(new NotificationTask("EPG Update " + sg.getDisplayName(), BaseTask.TaskPriority.BACKGROUND,
                                        sg, doZapBeforeToInitialService, doZapBeforeToCurrentService, doWakeup, notificationBuilder, totalProgress, maxTaskCount));
                            }
                        }

                        // Queued after all the per-group EPG tasks.
                        tm.addTask(new PlaceholderTask("Widget Refresh Trigger", BaseTask.TaskPriority.BACKGROUND));
                    }

                    // The timer status step is left out when EpgManager hides timer status.
                    if (!EpgManager.getInstance(BackgroundService.this).isTimerStatusHidden())
                    {
                        task = new NotificationTask2("Status Update 3", BaseTask.TaskPriority.BACKGROUND, this.getString(R.string.update_timer), notificationBuilder, 50);
                        tm.addTask(task);
                    }

                    // Written while the tasks are being queued, so it records when queuing began,
                    // not how the tasks end.
                    if (isAutoUpdate)
                        Preferences.getInstance(BackgroundService.this).putProfileString("last_autoupdate", EpgDatabase.dbDateTime().format(new Date()));

                    // Timer cleanup is queued only for automatic updates with check_timercleanup
                    // on.
                    if (isAutoUpdate && Preferences.peekInstance().getProfileBoolean("check_timercleanup", false))
                    {
                        tm.addTask(new EmptyAction("Timer Cleanup", BaseTask.TaskPriority.BACKGROUND));
                    }

                    if (updateTimer)
                    {
                        tm.addTask(new TimerRefreshAction("Timer Update", BaseTask.TaskPriority.BACKGROUND));

                        // AutoTimer refresh defaults to on, but is queued only together with the
                        // timer update.
                        if (Preferences.peekInstance().getProfileBoolean("check_autotimer", true))
                        {
                            tm.addTask(new AutotimerRefreshTask("AutoTimer Update", BaseTask.TaskPriority.BACKGROUND));
                        }
                    }

                    task = new NotificationTask2("Status Update 4", BaseTask.TaskPriority.BACKGROUND, this.getString(R.string.update_recordings), notificationBuilder, 70);
                    tm.addTask(task);

                    if (isAutoUpdate)
                    {
                        tm.addTask(new IndexAction("Notification stop auto update", BaseTask.TaskPriority.BACKGROUND, 222, "", "", true));
                    }

                    // NO_MOVIES_UPDATE blocks both movie steps, even when check_autoupdatedirs
                    // forced movie locations on.
                    if (updateMoviesLocations && !intent.getBooleanExtra("NO_MOVIES_UPDATE", false))
                    {
                        tm.addTask(new FlaggedAction("Movie Locations Update", BaseTask.TaskPriority.BACKGROUND, true));
                    }

                    if (updateMovies && !intent.getBooleanExtra("NO_MOVIES_UPDATE", false))
                        tm.addTask(new MovieUpdateAction("Movie Update", BaseTask.TaskPriority.BACKGROUND, null, true));


                    task = new NotificationTask2("Status Update 5", BaseTask.TaskPriority.BACKGROUND, this.getString(R.string.update_tags), notificationBuilder, 80);
                    tm.addTask(task);
                    if (updateTags)
                    {
                        tm.addTask(new TagsUpdateTask("Tags Update", BaseTask.TaskPriority.BACKGROUND));
                    }

                    task = new NotificationTask2("Status Update 6", BaseTask.TaskPriority.BACKGROUND, this.getString(R.string.update_cover), notificationBuilder, 90);
                    tm.addTask(task);
                    if (updateCover)
                        tm.addTask(new CoverUpdateTask("Cover Update", BaseTask.TaskPriority.BACKGROUND));

                    task = new NotificationTask2("Status Update 8", BaseTask.TaskPriority.BACKGROUND, this.getString(R.string.update_recordings), notificationBuilder, 95);
                    tm.addTask(task);

                    if (updateMovieLink)
                    {
                        // Two derived flags: updateTimer||updateMovies and
                        // updateEpg||updateMovies. A manual start with only UPDATE_MOVIELINK true
                        // passes false, false.
                        tm.addTask(new MovieLinkAction("Movie Link", BaseTask.TaskPriority.BACKGROUND, updateTimer || updateMovies, updateEpg || updateMovies, false));
                    }

                    task = new NotificationTask2("Status Update 9", BaseTask.TaskPriority.BACKGROUND, this.getString(R.string.update_complete), notificationBuilder, 100);
                    tm.addTask(task);

                    if (updateProvider)
                    {
                        tm.addTask(new ProviderReloadTask("Provider Update", BaseTask.TaskPriority.BACKGROUND));
                    }

                    // -1 stands for no initial profile; a non-empty PROFILE_BEFORE is parsed and
                    // handed to the finishing task.
                    int initialProfileIdInt = -1;
                    if (initialProfileId != null && initialProfileId.length() > 0)
                        initialProfileIdInt = Integer.valueOf(initialProfileId);

                    tm.addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED " + new Date().getTime(), BaseTask.TaskPriority.BACKGROUND, doWakeup, initialProfileIdInt));

                    // A movie_freespace value of "-1" turns the free-space check off, and
                    // restricted mode never queues it; it is the only task here with NORMAL rather
                    // than BACKGROUND priority.
                    if (!(Preferences.peekInstance().getProfileString("movie_freespace", "10").equals("-1")) && !EpgManager.getInstance(this).isRestrictedMode())
                    {
                        tm.addTask(new EmptyTask("FreeSpaceCheck", BaseTask.TaskPriority.NORMAL));
                    }
                }

            }
            catch (Exception e)
            {
                // Queuing stops at the point of failure: tasks already added stay queued, and the
                // status and error text record the exception message.
                EpgManager.logMessage(e.getMessage());
                Preferences.getInstance(BackgroundService.this).putProfileString("updateStatus", "Failed");
                Preferences.getInstance(BackgroundService.this).putProfileString("updateError", e.getMessage());
            }
        }
        finally
        {
            // Runs on every exit: hand the update settings to AlarmManagerReceiver and queue the service stop
            AlarmManagerReceiver.setAlarm(BackgroundService.this, Preferences.getInstance(BackgroundService.this).getProfileBoolean("check_dataupdate", false), Preferences.peekInstance().getProfileString("update_interval", "0"),
                    Preferences.getInstance(BackgroundService.this).getProfileLong("update_time", 0L), isAutoUpdate);
            tm = TaskManager.getInstance(BackgroundService.this);
            // The ServiceTask receives this service instance and is added after every task this
            // run queued.
            task = new ServiceTask("Stop Service " + new Date().getTime(), BaseTask.TaskPriority.BACKGROUND, BackgroundService.this);
            tm.addTask(task);
            // Cleared on every exit, so the next automatic update zaps as configured again.
            Preferences.getInstance(BackgroundService.this).putProfileBoolean("resumedUpdate", false);
        }
    }

}
