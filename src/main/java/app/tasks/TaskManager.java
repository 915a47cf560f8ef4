/*
 * Queues background jobs and runs them off the main thread. The static executeTask dispatcher maps
 * each task type to calls on EpgManager, Enigma2Client, Preferences and the database. addTask
 * sorts a task by its priority into one of five lists (pending, move, custom, snackbar, parallel),
 * or runs it at once. Each list is drained by its own AsyncTask runner, and its start method will
 * not launch a second runner while that list's running flag is set. When a runner finishes, its
 * onPostExecute clears the flag and calls the start method again. Most queued tasks then fire
 * TASK_COMPLETED_DO_AFTER through EpgManager, which returns to propertyChange here to run the
 * task's follow-up.
 */
package app.tasks;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.listeners.DownloadHelper;
import app.listeners.Preferences;

import app.enigma.web.EpgManager;
import app.enigma.web.Enigma2Client;
import app.database.EpgDatabase;
import app.backup.DreamFragment;
import app.listeners2.TimerItem;
import app.model2.EpgEvent;
import app.model2.FileEntry;
import app.model2.NetworkInfo2;
import app.model2.RecentList;
import app.model2.ServiceGroup;
import app.model2.Service2;
import app.model2.ProgressInfo;
import app.model2.StorageInfo;

import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.DownloadService;
import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.widget.prime.PrimeWidgetProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager implements PropertyChangeListener {

    /**
     * Runs one task on a pool thread outside every queue, so it starts at once instead of waiting
     * behind pending work, and then hands the task back to the manager on the main thread for its
     * completion hooks.
     */
    private static class HighPriorityTask extends AsyncTask<Void, Void, Void> {

        public final TaskManager manager;
        public final List<BaseTask> completedTasks = new ArrayList<>();
        public final BaseTask task;

        public HighPriorityTask(final TaskManager manager, final BaseTask task) {
            this.manager = manager;
            this.task = task;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        public Void doInBackground(final Void... params) {
            // The manager's activity and context are read when the background thread starts, not
            // when the task was added, so a getInstance call in between changes which ones the
            // task sees.
            TaskManager.executeTask(this.task, this.manager.context, this.manager.activity, true, this.manager);
            // completedTasks only ever holds this one task, which onPostExecute passes on.
            this.completedTasks.add(this.task);

            return null;
        }

        @Override
        public void onPostExecute(final Void result) {
            // Unlike the queue runners, this path fires no TASK_COMPLETED_DO_AFTER event;
            // onHighPriorityFinished calls the task's execute and onFinished hooks directly
            // instead.
            this.manager.onHighPriorityFinished(this, this.task, this.completedTasks);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        public void onPreExecute() {
        }

    }

    /**
     * Drains moveTasks one task at a time on a single background thread until the list is empty,
     * and announces each finished task. startMoveTasks keeps the instance in moveRunner so
     * cancelDownloads can cancel it.
     */
    private static class MoveTaskRunner extends AsyncTask<Void, Void, Void> {

        public final TaskManager manager;

        public final List<BaseTask> completedTasks = new ArrayList<BaseTask>();

        public MoveTaskRunner(final TaskManager manager) {
            this.manager = manager;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        public Void doInBackground(final Void... params) {
            // Run pending tasks
            while (this.manager.moveTasks.size() > 0) {
                // The head is read but not removed before it runs, so while it executes it is
                // still counted by countTasksOfType, which feeds the "remaining" figure in copy
                // and move notifications.
                final BaseTask task = this.manager.moveTasks.get(0);
                TaskManager.executeTask(task, this.manager.context, this.manager.activity, true, this.manager);
                this.completedTasks.add(task);
                // Removal is by name rather than by index 0, so the entry taken out is the first
                // one named like the task that just ran, not simply whatever entry is now at the
                // head.
                for (int i = 0; i < this.manager.moveTasks.size(); i++) {
                    final BaseTask taskItem = this.manager.moveTasks.get(i);
                    if (taskItem.name.equals(task.name)) {
                        this.manager.moveTasks.remove(i);
                        break;
                    }
                }
                // The activity is preferred for the EpgManager lookup, with the manager's context
                // as the fallback. The event reaches propertyChange, which runs the task's
                // follow-up.
                if (this.manager.activity != null) {
                    EpgManager.getInstance(this.manager.activity).notifyListeners("TASK_COMPLETED_DO_AFTER", task);
                } else {
                    EpgManager.getInstance(this.manager.context).notifyListeners("TASK_COMPLETED_DO_AFTER", task);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(final Void result) {
            // The manager clears moveRunning and restarts the runner if tasks were added after the
            // loop last saw the list empty.
            this.manager.onMoveRunnerFinished(this, this.completedTasks);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        public void onPreExecute() {
        }

    }

    /**
     * Same drain-one-at-a-time pattern as the move runner, but for customTasks. startCustomTasks
     * gives it a private executor and keeps no reference to it, so cancelDownloads cannot reach
     * it.
     */
    private static class CustomTaskRunner extends AsyncTask<Void, Void, Void> {

        public final TaskManager manager;

        public final List<BaseTask> completedTasks = new ArrayList<BaseTask>();

        public CustomTaskRunner(final TaskManager manager) {
            this.manager = manager;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        public Void doInBackground(final Void... params) {
            // Run pending tasks
            while (this.manager.customTasks.size() > 0) {
                final BaseTask task = this.manager.customTasks.get(0);
                TaskManager.executeTask(task, this.manager.context, this.manager.activity, true, this.manager);
                this.completedTasks.add(task);
                for (int i = 0; i < this.manager.customTasks.size(); i++) {
                    final BaseTask taskItem = this.manager.customTasks.get(i);
                    if (taskItem.name.equals(task.name)) {
                        this.manager.customTasks.remove(i);
                        break;
                    }
                }
                if (this.manager.activity != null) {
                    EpgManager.getInstance(this.manager.activity).notifyListeners("TASK_COMPLETED_DO_AFTER", task);
                } else {
                    EpgManager.getInstance(this.manager.context).notifyListeners("TASK_COMPLETED_DO_AFTER", task);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(final Void result) {
            this.manager.onCustomRunnerFinished(this, this.completedTasks);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        public void onPreExecute() {
        }

    }

    /**
     * Drains snackbarTasks one at a time without firing TASK_COMPLETED_DO_AFTER, so snackbar tasks
     * get no follow-up through propertyChange. Between tasks it coordinates through the static
     * busy flag.
     */
    private static class SnackbarTaskRunner extends AsyncTask<Void, Void, Void> {

        public final TaskManager manager;

        public final List<BaseTask> completedTasks = new ArrayList<BaseTask>();

        public SnackbarTaskRunner(final TaskManager manager) {
            this.manager = manager;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        public Void doInBackground(final Void... params) {
            // Run pending tasks (one at a time)
            while (this.manager.snackbarTasks.size() > 0) {
                // Polls the static busy flag every 500 ms and then claims it before running the
                // head task. InterruptedException is swallowed, so an interrupt does not end the
                // wait.
                while (TaskManager.busy)
                    try {
                        Thread.sleep(500);
                    } catch (final InterruptedException e) {
                    }
                TaskManager.busy = true;

                final BaseTask task = this.manager.snackbarTasks.get(0);
                TaskManager.executeTask(task, this.manager.context, this.manager.activity, true, this.manager);
                this.completedTasks.add(task);
                for (int i = 0; i < this.manager.snackbarTasks.size(); i++) {
                    final BaseTask taskItem = this.manager.snackbarTasks.get(i);
                    if (taskItem.name.equals(task.name)) {
                        this.manager.snackbarTasks.remove(i);
                        break;
                    }
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(final Void result) {
            this.manager.onSnackbarRunnerFinished(this, this.completedTasks);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        public void onPreExecute() {
        }

    }

    /**
     * Runs a single task from the parallel queue on its own executor. It reports back to the
     * owning ParallelTaskRunner on the main thread, which drops it from the in-flight list and
     * announces it.
     */
    private static class ParallelSubTask extends AsyncTask<Void, Void, Void> {

        public final BaseTask task;
        public final Activity activity;
        public final ParallelTaskRunner runner;

        public ParallelSubTask(final ParallelTaskRunner runner, final BaseTask task, final Activity activity) {
            super();

            this.task = task;
            this.activity = activity;
            this.runner = runner;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        public Void doInBackground(final Void... params) {
            EpgManager.log("Taskmanager: UpdateAsyncParallelInnerTask: Execute 1", false, false, false);
            // The activity captured at construction serves as both context and activity, and no
            // manager is passed.
            TaskManager.executeTask(this.task, this.activity, this.activity, true, null);
            EpgManager.log("Taskmanager: UpdateAsyncParallelInnerTask: Execute 2", false, false, false);

            return null;
        }

        @Override
        public void onPostExecute(final Void result) {
            // onPostExecute runs on the main thread, so subTasks shrinks there while the runner's
            // background loop reads its size.
            this.runner.onSubTaskCompleted(this.task, this);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        public void onPreExecute() {
        }

    }

    /**
     * Feeds parallelTasks to ParallelSubTask instances and keeps at most two of them running at
     * once. It does this by polling the in-flight list, and it removes each task from the queue
     * once the throttle lets it go.
     */
    private static class ParallelTaskRunner extends AsyncTask<Void, Void, Void> {

        public final TaskManager manager;

        public final List<BaseTask> completedTasks = new ArrayList<BaseTask>();
        /**
         * A copy-on-write list, because entries are added on the runner's background thread and
         * removed on the main thread while the throttle loop keeps reading the size.
         */
        public List<ParallelSubTask> subTasks = new CopyOnWriteArrayList<ParallelSubTask>();

        public ParallelTaskRunner(final TaskManager manager) {
            this.manager = manager;
        }

        /**
         * Runs on the main thread via ParallelSubTask.onPostExecute; each finished sub task is
         * announced with TASK_COMPLETED_DO_AFTER like tasks from the serial runners.
         */
        public void onSubTaskCompleted(final BaseTask task, final ParallelSubTask parallelTaskInner) {
            EpgManager.log("Taskmanager: onParallelTaskCompleted", false, false, false);
            this.subTasks.remove(parallelTaskInner);
            this.completedTasks.add(task);
            if (this.manager.activity != null) {
                EpgManager.getInstance(this.manager.activity).notifyListeners("TASK_COMPLETED_DO_AFTER", task);
            } else {
                EpgManager.getInstance(this.manager.context).notifyListeners("TASK_COMPLETED_DO_AFTER", task);
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        public Void doInBackground(final Void... params) {
            // Run pending tasks
            while (this.manager.parallelTasks.size() > 0) {
                final BaseTask task = this.manager.parallelTasks.get(0);
                final ParallelSubTask asyncTask = new ParallelSubTask(this, task, this.manager.activity);
                this.subTasks.add(asyncTask);
                // A fresh executor per sub task; shutdown right after submitting lets the
                // submitted job finish but accepts no more, so its thread ends once the job is
                // done.
                final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 3, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(3, true));
                asyncTask.executeOnExecutor(executor);
                executor.shutdown();

                // Wait while two parallel tasks are still running
                while (this.subTasks.size() >= 2) {
                    EpgManager.log("Waiting for parallel task queue size " + this.subTasks.size(), false, false, false);
                    try {
                        Thread.sleep(1000);
                    } catch (final InterruptedException e) {
                    }
                }

                // The started task leaves parallelTasks only after the throttle clears, and it is
                // removed by name like in the serial runners.
                for (int i = 0; i < this.manager.parallelTasks.size(); i++) {
                    final BaseTask taskItem = this.manager.parallelTasks.get(i);
                    if (taskItem.name.equals(task.name)) {
                        this.manager.parallelTasks.remove(i);
                        break;
                    }
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(final Void result) {
            // This can run while the last started sub task is still busy, because the loop only
            // waits while two are in flight; that sub task still reports through
            // onSubTaskCompleted.
            this.manager.onParallelRunnerFinished(this, this.completedTasks);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        public void onPreExecute() {
        }

    }

    /**
     * Drains pendingTasks, the main ordered queue, one task at a time on a private executor,
     * announcing each task after it is removed.
     */
    private static class TaskRunner extends AsyncTask<Void, Void, Void> {

        public final TaskManager manager;

        public final List<BaseTask> completedTasks = new ArrayList<>();

        public TaskRunner(final TaskManager manager) {
            this.manager = manager;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        public Void doInBackground(final Void... params) {
            // Any exception escaping the loop ends this drain silently. onTaskRunnerFinished then
            // starts a new runner if tasks are still pending.
            try {

                // Run pending tasks
                while (this.manager.pendingTasks.size() > 0) {
                    final BaseTask task = this.manager.pendingTasks.get(0);
                    TaskManager.executeTask(task, this.manager.context, this.manager.activity, true, this.manager);
                    this.completedTasks.add(task);
                    for (int i = 0; i < this.manager.pendingTasks.size(); i++) {
                        final BaseTask taskItem = this.manager.pendingTasks.get(i);
                        if (taskItem.name.equals(task.name)) {
                            this.manager.pendingTasks.remove(i);
                            break;
                        }
                    }
                    if (this.manager.activity != null) {
                        EpgManager.getInstance(this.manager.activity).notifyListeners("TASK_COMPLETED_DO_AFTER", task);
                    } else {
                        EpgManager.getInstance(this.manager.context).notifyListeners("TASK_COMPLETED_DO_AFTER", task);
                    }
                }

            } catch (final Exception e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(final Void result) {
            this.manager.onTaskRunnerFinished(this, this.completedTasks);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        public void onPreExecute() {
        }

    }

    /**
     * Shared singleton handed out by both getInstance overloads.
     */
    public static TaskManager instance;
    /**
     * Created lazily by showNotification or the NotificationTask2 branch. cancelNotification does
     * nothing while it is still null, and updateNotification swallows the failure.
     */
    public static NotificationManager notificationManager;
    /**
     * Source of notification ids for copy, move and download notifications; each such task bumps
     * it and keeps its own copy for the later update.
     */
    public static int notificationCounter;
    /**
     * Gate checked by SnackbarTaskRunner before each task; both constructors reset it to false.
     */
    public static boolean busy;
    /**
     * Increases by one for each channel queued by the NotificationTask branch and is passed into
     * the NotificationTask2 it creates.
     */
    public static int taskCounter;
    /**
     * Ordered queue for normal, NORMAL_BEFORE and BACKGROUND tasks. Copy-on-write lets addTask
     * insert from the caller's thread while TaskRunner reads and removes on its background thread.
     */
    public final CopyOnWriteArrayList<BaseTask> pendingTasks = new CopyOnWriteArrayList<>();
    /**
     * Each of these lists feeds exactly one runner type; only pendingTasks is checked for
     * duplicate names in addTask.
     */
    public final CopyOnWriteArrayList<BaseTask> moveTasks = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<BaseTask> customTasks = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<BaseTask> snackbarTasks = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<BaseTask> parallelTasks = new CopyOnWriteArrayList<>();

    /**
     * Creates the singleton on first use and always replaces its activity with the one given. The
     * context is only set here when the instance is created by this call.
     */
    public static TaskManager getInstance(final Activity activity) {
        if (instance == null)
            instance = new TaskManager(activity);
        instance.activity = activity;
        return instance;
    }

    /**
     * Like the activity overload, but it replaces only the context and leaves any stored activity
     * in place.
     */
    public static TaskManager getInstance(final Context context) {
        if (instance == null)
            instance = new TaskManager(context);
        instance.context = context;
        return instance;
    }

    /**
     * Runs one task synchronously on the calling thread by taking the first instanceof branch that
     * matches, so a subclass tested after one of its parent types never reaches its own branch.
     * Most branches store the outcome with setFinished and the client's last error with setDetail
     * for the task's completion hooks. The manager parameter is used only by the EmptyContextTask
     * branch. Exceptions are logged and the duration is always logged.
     */
    public static void executeTask(final BaseTask task, final Context context, final Activity activity, final boolean force, final TaskManager manager) {
        final long start = new Date().getTime();

        // Execute sync
        try {
            // A restart announces a single-service update and does not advance
            // BackgroundService.currentProgress; otherwise the progress counter goes up by one
            // before the update is announced.
            if (task instanceof DataUpdateTask) {
                if (((DataUpdateTask) task).isRestart()) {
                    EpgManager.getInstance(context).notifyListeners("DATA_UPDATE_START_SERVICE_SINGLE", ((DataUpdateTask) task).getSource());
                } else {
                    BackgroundService.currentProgress++;
                    EpgManager.getInstance(context).notifyListeners("DATA_UPDATE_START_SERVICE", ((DataUpdateTask) task).getSource());
                }
                task.setFinished(EpgManager.getInstance(context).updateEventList(task.getName(), ((DataUpdateTask) task).getSource(),
                        ((DataUpdateTask) task).isSilent(), ((DataUpdateTask) task).isShowResult(), force, ((DataUpdateTask) task).isBackground(),
                        ((DataUpdateTask) task).isRestart()));
            } else if (task instanceof BouquetDataTask) {
                // The EPG is updated for the current custom profile before the cached bouquets are
                // cleared.
                final int currentprofile = Preferences.getInstance(activity).getCustomProfileId();
                EpgManager.getInstance(context).updateEpg(currentprofile, ((BouquetDataTask) task).isSilent(), ((BouquetDataTask) task).isChanged());
                EpgManager.getInstance(context).clearBouquets();
            } else if (task instanceof BouquetUpdateTask) {
                final int currentprofile = Preferences.getInstance(activity).getCustomProfileId();
                EpgManager.getInstance(context).refreshBouquets(currentprofile, ((BouquetUpdateTask) task).getBouquet());
            } else if (task instanceof DataUpdateFinishedTask) {
                // Records the finish time, formatted with the database's weekday format, and sets
                // the status string to OK.
                Preferences.getInstance(activity).putProfileString("updateStatusEnd",
                        EpgDatabase.weekdayDateTimeFormat().format(new Date()));
                Preferences.getInstance(activity).putProfileString("updateStatus", "OK");
            } else if (task instanceof BouquetTask) {
                // Events for the bouquet are loaded before EPG_NOW_PLAYING_AVAILABLE is sent with
                // its display name.
                EpgManager.getInstance(context).loadBouquetEvents(((BouquetTask) task).getBouquetItem());
                EpgManager.getInstance(context).notifyListeners("EPG_NOW_PLAYING_AVAILABLE",
                        ((BouquetTask) task).getBouquetItem().getDisplayName());
            } else if (task instanceof PlainTask) {
                EpgManager.getInstance(context).executeSearchRequests(null, context);
            } else if (task instanceof StandbyTask) {
                // A set flag means full cleanup: a 5 s pause, then timers, EPG data and a vacuum
                // with 1 s gaps. Exceptions are swallowed, so the steps after a failing one are
                // skipped but DATABASE_CLEANUP_COMPLETE is still sent.
                if (((StandbyTask) task).getFlag()) {
                    try {
                        Thread.sleep(5000);
                        EpgManager.getInstance(activity).getDatabase().deleteTimerData();
                        Thread.sleep(1000);
                        EpgManager.getInstance(activity).getDatabase().deleteEpgData();
                        Thread.sleep(1000);
                        EpgManager.getInstance(activity).getDatabase().vacuum();
                    } catch (final Exception e) {
                    }

                    EpgManager.getInstance(activity).notifyListeners("DATABASE_CLEANUP_COMPLETE", null);
                } else {
                    // An unset flag only trims old EPG data and sends no notification.
                    EpgManager.getInstance(activity).getDatabase().deleteOldEpgData();
                }
            } else if (task instanceof EpgUpdateTask) {
                final ServiceGroup epgService = ((EpgUpdateTask) task).getEpgItem();
                EpgManager.logMessage("EPGNowNext for " + epgService.getDisplayName());
                // Text for events without details, from the activity, else the context, else an
                // empty string.
                final String noDetails = activity != null ? activity.getString(R.string.no_details)
                        : context != null ? context.getString(R.string.no_details) : "";
                final List<EpgEvent> resultList = Enigma2Client.getInstance().getEpgNowNext(epgService);
                if (resultList != null) {
                    EpgManager.logMessage("EPGNowNext size " + resultList.size() + " for " + epgService.getDisplayName());
                    for (final EpgEvent event : resultList) {
                        final String serviceRef = event.getServiceRef();
                        // Events whose service reference names an alternatives group take the
                        // reference of the matching channel; those with no matching channel keep
                        // their own reference.
                        if (serviceRef != null && serviceRef.contains("alternatives")) {
                            final Service2 channel = EpgManager.getInstance(context).findChannel(serviceRef);
                            if (channel != null)
                                event.setServiceRef(channel.getServiceRef());
                        }
                    }
                    EpgManager.logMessage("EPGNowNext save for " + epgService.getDisplayName());
                    // The last argument is true whenever a sync or a background sync is running.
                    EpgManager.getInstance(context).getDatabase().saveEventsNow(resultList, epgService, noDetails,
                            EpgManager.getInstance(context).isSyncRunning() || EpgManager.getInstance(context).isBackgroundSync() ? true : false);
                    EpgManager.logMessage("EPGNowNext propertychange for " + epgService.getDisplayName());
                    EpgManager.getInstance(context).notifyListeners("EVENTLIST_NOW_NEXT", epgService);
                } else {
                    EpgManager.logMessage("Empty resultlist for " + epgService.getDisplayName());
                }
            } else if (task instanceof PlaceholderAction) {
                // Marks locations as enabled based on the current movie directory.
                EpgManager.getInstance(context).getDatabase().setLocationsEnabled(EpgManager.getInstance(context).getMovieDirectory(false));
            } else if (task instanceof NoopTask) {
                // Waits 200 ms, then reports a finished search with 0 as the value.
                Thread.sleep(200);
                EpgManager.getInstance(activity).notifyListeners("SEARCH_COMPLETED", 0);
            } else if (task instanceof FlaggedAction) {
                try {
                    EpgManager.getInstance(context).notifyListeners("DATA_UPDATE_START_OTHER", context.getString(R.string.movielocations));
                    // Element 0 of the playlist tree array is the list of file entries; the
                    // DescribedAction branch also reads element 1 as a list of path strings.
                    final List<FileEntry> entries = (List<FileEntry>) EpgManager.getInstance(context).buildPlaylistTree(false)[0];
                    // Only the result of the last scanned location decides whether listeners are notified
                    boolean locationsAdded = false;
                    for (final FileEntry entry : entries) {
                        // For an expanded entry, every directory among its leaves is scanned. For
                        // a collapsed entry, only the entry itself is scanned, and only if it is a
                        // directory.
                        if (entry.isExpanded()) {
                            for (final FileEntry child : entry.collectLeaves(entry)) {
                                if (child.isDirectory())
                                    locationsAdded = EpgManager.getInstance(context).updateLocations(child.getPath()) > 0;
                            }
                        } else if (entry.isDirectory()) {
                            locationsAdded = EpgManager.getInstance(context).updateLocations(entry.getPath()) > 0;
                        }
                    }
                    if (locationsAdded) {
                        EpgManager.getInstance(context).notifyListeners("LOCATIONS_ADDED", null);
                        EpgManager.getInstance(context).notifyListeners("MOVIE_LOCATION_CURSOR_REFRESH", null);
                    }
                } catch (final Exception e) {
                    EpgManager.logError("Exception", e);
                }
            } else if (task instanceof MovieUpdateAction) {
                // The status text is sent and a 300 ms pause follows before the movie work starts.
                EpgManager.getInstance(context).notifyListeners("DATA_UPDATE_START_OTHER", context.getString(R.string.upd_movies));
                Thread.sleep(300);
                // A forced update rescans all movie locations; otherwise only the task's own path
                // is listed. The force argument is passed on in both cases.
                if (((MovieUpdateAction) task).isForced())
                    EpgManager.getInstance(context).updateMovieLocations(force);
                else
                    EpgManager.getInstance(context).fetchMovieList(((MovieUpdateAction) task).getPath(), force);
            } else if (task instanceof PlayerTask) {
                // A task without a player item asks for signal data with a null list.
                final List<Service2> services = ((PlayerTask) task).getPlayerItem() != null
                        ? Collections.singletonList(((PlayerTask) task).getPlayerItem()) : null;
                final List<ProgressInfo> info = Enigma2Client.getInstance().getSignal(services);
                // Only a reply with exactly one entry is announced; null, empty or longer replies
                // are dropped silently.
                if ((info != null) && (info.size() == 1))
                    EpgManager.getInstance(activity).notifyListeners("SIGNAL_INFO_AVAILABLE", info.get(0));
            } else if (task instanceof EmptyAction) {
                // The receiver cleans up its timers first, then old timers are removed from the
                // local database, and the change is announced.
                Enigma2Client.getInstance().cleanupTimers();
                EpgManager.getInstance(activity).getDatabase().deleteOldTimers();
                EpgManager.getInstance(activity).notifyListeners("TIMER_FINISHED_DELETED", null);
            } else if (task instanceof SnackMessageTask) {
                // On success a background bouquet refresh is queued through the singleton. On
                // failure the client's error message becomes the task detail. Several later
                // bouquet branches follow the same pattern.
                if (Enigma2Client.getInstance().addBouquet(((SnackMessageTask) task).getLabel(), ((SnackMessageTask) task).isEnabled())) {
                    getInstance(activity).addTask(new BouquetDataTask("Bouquet update svc", BaseTask.TaskPriority.BACKGROUND, true));
                    task.setFinished(true);
                } else {
                    task.setFinished(false);
                    task.setDetail(Enigma2Client.getInstance().getErrorMessage());
                }
            } else if (task instanceof ProviderReloadTask) {
                // saveProviders replaces the profile's whole provider table, so TV and radio
                // providers are stored together.
                final List<Service2> providers = Enigma2Client.getInstance().getProviders(false);
                final List<Service2> radioProviders = Enigma2Client.getInstance().getProviders(true);
                // If either list comes back null the radio providers are not merged, and a null TV
                // list is passed on to saveProviders as null.
                if (providers != null && radioProviders != null)
                    providers.addAll(radioProviders);
                EpgManager.getInstance(context).getDatabase().saveProviders(providers,
                        Preferences.getInstance(activity).getCustomProfileId());
            } else if (task instanceof DeletedSnackTask) {
                if (Enigma2Client.getInstance().removeBouquet(((DeletedSnackTask) task).getKey(), ((DeletedSnackTask) task).isNotRadio())) {
                    getInstance(activity).addTask(new BouquetDataTask("Bouquet update svc", BaseTask.TaskPriority.BACKGROUND, true));
                    task.setFinished(true);
                } else {
                    task.setFinished(false);
                    task.setDetail(Enigma2Client.getInstance().getErrorMessage());
                }
            } else if (task instanceof ServiceTask2) {
                // The local service row is deleted and the bouquets reloaded only after the
                // receiver confirms the removal, so a failed call leaves local data untouched.
                if (Enigma2Client.getInstance().removeService(((ServiceTask2) task).getTitle(), ((ServiceTask2) task).getReference(),
                        ((ServiceTask2) task).isNotRadio())) {
                    task.setFinished(true);
                    EpgManager.getInstance(activity).getDatabase().deleteService(((ServiceTask2) task).getNumber(),
                            ((ServiceTask2) task).getReference(), Preferences.getInstance(activity).getCustomProfileId());
                    EpgManager.getInstance(activity).notifyListeners("BOUQUET_SERVICE_LIST_CHANGED", null);
                    EpgManager.getInstance(activity).reloadBouquets();
                } else {
                    task.setFinished(false);
                    task.setDetail(Enigma2Client.getInstance().getErrorMessage());
                }
            } else if (task instanceof ContactTask) {
                final ContactTask contactTask = ((ContactTask) task);
                Activity finalActivity = activity;
                // An activity carried by the task itself takes precedence over the one passed in.
                if (contactTask.getActivity() != null) {
                    finalActivity = contactTask.getActivity();
                }
                // An already-sent task goes straight to the mail chooser, with the task's service
                // name as the body.
                if (contactTask.isSent()) {
                    sendSupportEmail(contactTask, finalActivity, contactTask.getServiceName());
                } else {
                    Activity finalActivity1 = finalActivity;
                    // The dialog is built on the UI thread because executeTask runs on a
                    // background thread; ContactSendListener receives the text field and the task
                    // so it can send what the user typed.
                    finalActivity1.runOnUiThread(() -> {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(finalActivity1);

                        final View layout = finalActivity1.getLayoutInflater().inflate(R.layout.fragment_dialog_contactsupport, null);
                        builder.setView(layout);
                        final EditText editText = layout.findViewById(R.id.editTextSupportText);

                        builder.setTitle(R.string.contact_support_title_dialog);
                        builder.setMessage(R.string.contact_support_title);
                        builder.setPositiveButton(R.string.contact_support_send, new ContactSendListener(editText, finalActivity1, contactTask));
                        builder.setNegativeButton(R.string.cancel, new CancelClickListener());

                        final AlertDialog dialog = builder.create();
                        // show can throw when the activity is no longer able to display windows,
                        // and the error is swallowed without feedback.
                        try {
                            dialog.show();
                        } catch (final Exception e) {
                        }
                    });
                }
            } else if (task instanceof BouquetEditorAction) {
                if (Enigma2Client.getInstance().addMarkerToBouquet(((BouquetEditorAction) task).getBouquet(), ((BouquetEditorAction) task).getPath(),
                        ((BouquetEditorAction) task).getName2())) {
                    task.setFinished(true);
                    getInstance(activity).addTask(new BouquetDataTask("Bouquet update", BaseTask.TaskPriority.BACKGROUND, true));
                } else {
                    task.setFinished(false);
                    task.setDetail(Enigma2Client.getInstance().getErrorMessage());
                }
            } else if (task instanceof BouquetSaveTask) {
                if (Enigma2Client.getInstance().renameService(((BouquetSaveTask) task).getRef(), ((BouquetSaveTask) task).getTitle(),
                        ((BouquetSaveTask) task).getType(), ((BouquetSaveTask) task).getFileName(), ((BouquetSaveTask) task).isEnabled())) {
                    task.setFinished(true);
                    // With no title the whole bouquet is renamed and a bouquet refresh is queued.
                    // With a title, only the entry at the given position gets the new title, and
                    // the service list is told to redraw.
                    if (((BouquetSaveTask) task).getTitle() == null) {
                        EpgManager.getInstance(activity).getDatabase().renameBouquet(((BouquetSaveTask) task).getType(),
                                ((BouquetSaveTask) task).getRef(), Preferences.getInstance(activity).getCustomProfileId());
                        EpgManager.getInstance(activity).notifyListeners("BOUQUET_DATA_AVAILABLE", null);
                        getInstance(activity).addTask(new BouquetDataTask("Bouquet update", BaseTask.TaskPriority.BACKGROUND, true));
                    } else {
                        EpgManager.getInstance(activity).getDatabase().updateBouquetTitle(((BouquetSaveTask) task).getType(),
                                ((BouquetSaveTask) task).getPosition(), ((BouquetSaveTask) task).getRef(),
                                Preferences.getInstance(activity).getCustomProfileId());
                        EpgManager.getInstance(activity).notifyListeners("BOUQUET_SERVICE_LIST_CHANGED", null);
                    }
                } else {
                    task.setFinished(false);
                    task.setDetail(Enigma2Client.getInstance().getErrorMessage());
                }
            } else if (task instanceof ChannelEntryTask) {
                // The local order is changed only after the receiver accepts the move, and a
                // background bouquet refresh follows.
                if (Enigma2Client.getInstance().moveBouquet(((ChannelEntryTask) task).getName(),
                        ((ChannelEntryTask) task).getIndex(), ((ChannelEntryTask) task).isEnabled())) {
                    task.setFinished(true);
                    EpgManager.getInstance(activity).getDatabase().moveBouquet(((ChannelEntryTask) task).getChannel(),
                            ((ChannelEntryTask) task).getIndex(), Preferences.getInstance(activity).getCustomProfileId());
                    getInstance(activity).addTask(new BouquetDataTask("Bouquet update", BaseTask.TaskPriority.BACKGROUND, true));
                } else {
                    task.setFinished(false);
                    task.setDetail(Enigma2Client.getInstance().getErrorMessage());
                }
            } else if (task instanceof ChannelTask) {
                // Moves a service within a channel on the receiver first, then mirrors the move in
                // the local database for the current profile.
                if (Enigma2Client.getInstance().moveService(((ChannelTask) task).getChannel().getServiceRef(),
                        ((ChannelTask) task).getService().getServiceRef(), ((ChannelTask) task).getIndex(),
                        ((ChannelTask) task).isEnabled())) {
                    task.setFinished(true);
                    EpgManager.getInstance(activity).getDatabase().moveService(((ChannelTask) task).getService(),
                            ((ChannelTask) task).getChannel(), ((ChannelTask) task).getIndex(),
                            Preferences.getInstance(activity).getCustomProfileId());
                    EpgManager.getInstance(activity).notifyListeners("BOUQUET_SERVICE_LIST_CHANGED", null);
                } else {
                    task.setFinished(false);
                    task.setDetail(Enigma2Client.getInstance().getErrorMessage());
                }
            } else if (task instanceof BouquetEditorTask) {
                // After adding the service, the list is asked to scroll down with the value 10 and
                // a bouquet refresh is queued.
                if (Enigma2Client.getInstance().addServiceToBouquet(((BouquetEditorTask) task).getTitle(),
                        ((BouquetEditorTask) task).getSubtitle(), null, ((BouquetEditorTask) task).isNotRadio())) {
                    task.setFinished(true);
                    EpgManager.getInstance(activity).notifyListeners("BOUQUET_SERVICE_LIST_SCROLL_DOWN", 10);
                    getInstance(activity).addTask(new BouquetDataTask("Bouquet update", BaseTask.TaskPriority.BACKGROUND, true));
                } else {
                    task.setFinished(false);
                    task.setDetail(Enigma2Client.getInstance().getErrorMessage());
                }
            } else if (task instanceof NotificationTask) {
                // Queues status and EPG update tasks for every channel of the bouquet file's
                // service reference; a null result queues nothing.
                final List<Service2> foundChannels = EpgManager.getInstance(context)
                        .findBouquetChannels(((NotificationTask) task).getFile().getServiceRef());
                if (foundChannels != null) {
                    int cnt = 0;
                    for (final Service2 channel : foundChannels) {
                        // Both task names embed the channel's event URL, so addTask skips a
                        // channel whose tasks are still pending under the same names.
                        getInstance(context).addTask(new NotificationTask2("Status Update EPG_" + channel.getEventUrl(),
                                BaseTask.TaskPriority.NORMAL, channel.getEventUrl(),
                                ((NotificationTask) task).getNotificationBuilder(), taskCounter));
                        getInstance(context).addTask(new DataUpdateTask("EPG_" + channel.getEventUrl(),
                                BaseTask.TaskPriority.NORMAL, channel, ((NotificationTask) task).isSilent(),
                                ((NotificationTask) task).isOngoing(), ((NotificationTask) task).isBackground(), false, false));
                        cnt++;
                        taskCounter++;
                        // With a progress limit above 0, the loop breaks once cnt exceeds it: a
                        // limit of 3 queues channels until cnt reaches 4, so four channels are
                        // queued. A limit of 0 or less queues all channels.
                        if (((NotificationTask) task).getProgress() > 0)
                            if (cnt > ((NotificationTask) task).getProgress())
                                break;
                    }
                    // A fixed name, so a second search request is not queued while one is still
                    // pending.
                    TaskManager.getInstance(context).addTask(new PlainTask("SearchRequest", BaseTask.TaskPriority.NORMAL));

                    if (((NotificationTask) task).isSilent()) {
                        // Silent runs also queue a zap to the first channel found.
                        getInstance(context).addTask(new ZapAction("Zap", BaseTask.TaskPriority.NORMAL, foundChannels.get(0)));
                    }
                }
            } else if (task instanceof SnackbarTask) {
                final SnackbarTask snackbarTask = (SnackbarTask) task;
                // The snackbar is shown on the UI thread, so this branch needs a non-null
                // activity.
                activity.runOnUiThread(new SnackbarRunnable(snackbarTask, activity));
            } else if (task instanceof EmptyContextTask) {
                // cancelAll runs first, dropping pending tasks other than ServiceTask and sending
                // DATA_UPDATE_FINISHED. The bouquets and locations are then reloaded for the
                // current profile, and every view is told its data changed before the
                // profile-switch event is sent last.
                manager.cancelAll();
                EpgManager.getInstance(activity).clearBouquets();
                EpgManager.getInstance(activity).getBouquetsByType(Preferences.getInstance(activity).getCustomProfileId());
                EpgManager.getInstance(activity).notifyListeners("BOUQUET_DATA_CHANGED", null);
                EpgManager.getInstance(activity).loadLocations(false, false, null);
                EpgManager.getInstance(activity).notifyListeners("LOCATIONS_CHANGED", null);
                EpgManager.getInstance(activity).notifyListeners("MOVIE_DATA_AVAILABLE", null);
                EpgManager.getInstance(activity).notifyListeners("TIMER_DATA_AVAILABLE", null);
                EpgManager.getInstance(activity).notifyListeners("AUTOTIMER_DATA_AVAILABLE", null);
                DreamFragment.reloadBouquet = true;
                EpgManager.getInstance(activity).notifyListeners("PROFILE_CHANGED_RECEIVERSWITCH", null);
            } else if (task instanceof TimerRefreshAction) {
                // The status text is shown only for a first load and only when EpgManager is not
                // in quiet update mode.
                if (!((TimerRefreshAction) task).loaded && !EpgManager.getInstance(activity).isQuietUpdate())
                    EpgManager.getInstance(context).notifyListeners("DATA_UPDATE_START_OTHER",
                            context.getString(R.string.upd_timer));
                // force takes effect only when the timers were not loaded yet; an already loaded
                // task passes false as the first argument.
                task.setFinished(
                        EpgManager.getInstance(context).updateTimerList(force && !((TimerRefreshAction) task).loaded, ((TimerRefreshAction) task).loaded));
            } else if (task instanceof MovieLinkAction) {
                // The two flags are independent: one updates EPG movie flags for the given path
                // and name, the other refreshes timer movie flags, and a task can do both.
                if (((MovieLinkAction) task).isVisible())
                    EpgManager.getInstance(context).getDatabase().updateEpgMovieFlags(((MovieLinkAction) task).getPath(),
                            ((MovieLinkAction) task).getName4());
                if (((MovieLinkAction) task).isEnabled())
                    EpgManager.getInstance(context).getDatabase().updateTimerMovieFlags();
            } else if (task instanceof PlayUrlTask) {
                // The detail is set from the client even when playback succeeds.
                task.setFinished(Enigma2Client.getInstance().playStream(((PlayUrlTask) task).getUrl(), ((PlayUrlTask) task).getTitle(), activity));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof TagsUpdateTask) {
                EpgManager.getInstance(context).notifyListeners("DATA_UPDATE_START_OTHER", context.getString(R.string.upd_tags));
                EpgManager.getInstance(context).updateTags();
            } else if (task instanceof GenericTask) {
                // The connection result, which may be null, is sent as the event value.
                EpgManager.getInstance(context).notifyListeners("DEVICE_INFO_AVAILABLE", Enigma2Client.getInstance().connectWithSettings());
            } else if (task instanceof PlaceholderTask) {
                // Asks the widget provider to refresh its widgets by broadcasting its refresh
                // action.
                final Intent intent = new Intent(context, PrimeWidgetProvider.class);
                intent.setAction("de.zenrotec.dreamepg.widget.prime.REFRESH_WIDGETS");
                context.sendBroadcast(intent);
            } else if (task instanceof AutotimerRefreshTask) {
                task.setFinished(EpgManager.getInstance(context).updateAutotimers(force));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof MovieDeleteTask) {
                task.setFinished(EpgManager.getInstance(context).moveFile(activity, ((MovieDeleteTask) task).getSourcePath(),
                        ((MovieDeleteTask) task).getMovieName(), force));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof MovieRenameAction) {
                task.setFinished(Enigma2Client.getInstance().updateMovie(((MovieRenameAction) task).getPath(),
                        ((MovieRenameAction) task).getOldPath(), ((MovieRenameAction) task).getOldName(),
                        ((MovieRenameAction) task).getNewName(), null, false, false));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof MovieTagsAction) {
                task.setFinished(Enigma2Client.getInstance().updateMovie(((MovieTagsAction) task).getPath(),
                        ((MovieTagsAction) task).getName3(), null, null, ((MovieTagsAction) task).getTags(),
                        ((MovieTagsAction) task).isAdded(), ((MovieTagsAction) task).isRemoved()));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof ParseAutotimerTask) {
                final String response = Enigma2Client.getInstance().parseAutotimer();
                task.setFinished(response != null);
                task.setDetail(response);
            } else if (task instanceof MovieMoveTask) {
                // Each move gets a new notification id, copied into counter so the final update
                // targets the same notification.
                notificationCounter++;
                final int counter = notificationCounter;
                final String movieTitle = ((MovieMoveTask) task).getMovie().getDisplayName();
                // The count includes this task, because runners remove a task only after it
                // finishes. With three moves queued, the first notification reads "(3 remaining)";
                // when one is left the suffix is dropped.
                int remaining = countTasksOfType(activity, MovieMoveTask.class.toString());
                final String remainingText = remaining > 1 ? " (" + remaining + " " + activity.getString(R.string.remaining) + ")" : "";
                final String titleText = activity.getString(R.string.move_file_title) + remainingText;
                final NotificationCompat.Builder builder = showNotification(activity, counter, titleText, movieTitle,
                        R.drawable.ic_input_white_18dp, false, false, activity, false);
                // The move runs synchronously; afterwards the same notification is updated with
                // success or failure text and a check or cross icon.
                task.setFinished(Enigma2Client.getInstance().moveFile(((MovieMoveTask) task).getSourcePath(),
                        ((MovieMoveTask) task).getMovieName(), ((MovieMoveTask) task).getFileSize()));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
                final String finalText = activity.getString(R.string.move_file_success) + ": " + movieTitle;
                updateNotification(builder, counter,
                        !task.isFinished() ? activity.getString(R.string.move_file_failed) + ": " + movieTitle : finalText, movieTitle,
                        task.isFinished() ? R.drawable.ic_check_white_24dp : R.drawable.ic_close_white_24dp);

            } else if (task instanceof MovieCopyTask) {
                notificationCounter++;
                final int counter = notificationCounter;
                final String fileText = ((MovieCopyTask) task).getMovie().getDisplayName();
                int remaining = countTasksOfType(activity, MovieCopyTask.class.toString());
                final String remainingText = remaining > 1 ? " (" + remaining + " " + activity.getString(R.string.remaining) + ")" : "";
                final NotificationCompat.Builder builder = showNotification(activity, counter,
                        activity.getString(R.string.copy_file_title) + remainingText, fileText,
                        R.drawable.ic_content_copy_white_24dp, false, false, activity, false);
                task.setFinished(Enigma2Client.getInstance().copyWithRetry(((MovieCopyTask) task).getSourcePath(),
                        ((MovieCopyTask) task).getMovieName(), ((MovieCopyTask) task).getFileSize()));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
                final String finalText = activity.getString(R.string.copy_file_success) + ": " + fileText;
                updateNotification(builder, counter,
                        !task.isFinished() ? activity.getString(R.string.copy_file_failed) + ": " + fileText : finalText, fileText,
                        task.isFinished() ? R.drawable.ic_check_white_24dp : R.drawable.ic_close_white_24dp);
            } else if (task instanceof TagsTask) {
                task.setFinished(Enigma2Client.getInstance().syncMovieTags(((TagsTask) task).getTags()));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
                getInstance(activity).addTask(new TagsUpdateTask("Update tags", BaseTask.TaskPriority.NORMAL));
            } else if (task instanceof PowerCommandTask) {
                // A non-empty MAC address sends a wake-on-LAN command with an empty detail;
                // otherwise the result comes from EpgManager.isTimerActive.
                if (((PowerCommandTask) task).getMacAddress() != null && ((PowerCommandTask) task).getMacAddress().length() > 0) {
                    task.setFinished(Enigma2Client.getInstance().sendWakeOnLan(((PowerCommandTask) task).getCommand(),
                            ((PowerCommandTask) task).getMacAddress()));
                    task.setDetail("");
                } else {
                    task.setFinished(EpgManager.getInstance(context).isTimerActive(((PowerCommandTask) task).getResult()));
                    task.setDetail(Enigma2Client.getInstance().getErrorMessage());
                }
            } else if (task instanceof FolderCreateTask) {
                task.setFinished(EpgManager.getInstance(context).createFolder(((FolderCreateTask) task).getPath(),
                        ((FolderCreateTask) task).getFolderName(), force));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof BlankAction) {
                EpgManager.getInstance(context).notifyListeners("VPS_CHECK", Enigma2Client.getInstance().updateVpsOpenWebif(activity));
            } else if (task instanceof CoverUpdateTask) {
                EpgManager.getInstance(context).notifyListeners("DATA_UPDATE_START_OTHER", context.getString(R.string.upd_cover));
                EpgManager.getInstance(context).searchCovers(true);
            } else if (task instanceof TextTask) {
                EpgManager.getInstance(context).getDatabase().addSearchHistory(((TextTask) task).getText());
            } else if (task instanceof RemoteButtonTask) {
                task.setFinished(EpgManager.getInstance(context).sendRemoteCommand(context, ((RemoteButtonTask) task).getRemote(),
                        ((RemoteButtonTask) task).isFlagged(), ((RemoteButtonTask) task).getRemoteName()));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof ZapAction) {
                task.setFinished(EpgManager.getInstance(context).zapToService(((ZapAction) task).getService(), ((ZapAction) task).isWakeUpRequested()));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof SendMessageTask) {
                task.setFinished(EpgManager.getInstance(context).checkLocation(((SendMessageTask) task).getMessage(),
                        ((SendMessageTask) task).getPort(), ((SendMessageTask) task).getTimeout()));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof PlayStreamTask) {
                task.setFinished(EpgManager.getInstance(context).ensureBoxAwake(((PlayStreamTask) task).getStream().getPath()));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof StreamFailedTask) {
                task.setFinished(EpgManager.getInstance(context).playMovie(((StreamFailedTask) task).getMoviePath(), activity,
                        ((StreamFailedTask) task).isTranscoding(), ((StreamFailedTask) task).getTitle(), ((StreamFailedTask) task).getServiceInfo()));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof StreamTask) {
                // Without an external player or casting, playback goes through
                // EpgManager.scanTimers; otherwise the stream player is started directly and the
                // task always counts as successful.
                if (!EpgManager.getInstance(activity).isExternalPlayerSet() && !EpgManager.getInstance(activity).isCastEnabled()) {
                    final boolean result = EpgManager.getInstance(context).scanTimers(((StreamTask) task).getStream(), activity,
                            ((StreamTask) task).isStarted(), ((StreamTask) task).getNowPlaying());
                    task.setFinished(result);
                    task.setDetail(Enigma2Client.getInstance().getErrorMessage());
                } else {
                    EpgManager.getInstance(context).startStreamPlayer(((StreamTask) task).getStream(), activity, ((StreamTask) task).getNowPlaying());
                    task.setFinished(true);
                    task.setDetail("");
                }
            } else if (task instanceof AndroidTvStreamTask) {
                task.setFinished(EpgManager.getInstance(context).sendToAndroidTv(((AndroidTvStreamTask) task).getStream(), activity,
                        ((AndroidTvStreamTask) task).getChannelName(), ((AndroidTvStreamTask) task).getUrl(),
                        ((AndroidTvStreamTask) task).getServiceInfo()));
            } else if (task instanceof TaskMessage) {
                EpgManager.getInstance(context).searchEvents(((TaskMessage) task).getMessage());
            } else if (task instanceof DescribedAction) {
                try {
                    // Prunes stored locations that no longer exist on the receiver. Trace: stored
                    // paths "/a" and "/b", FTP listing of "/a" gives "/a" and "/a/x", so "/b" is
                    // deleted and 1 is sent with the event.
                    if (((DescribedAction) task).isVisible()) {
                        final Object[] lists = EpgManager.getInstance(context).buildPlaylistTree(false);
                        final List<FileEntry> dbItems = (List<FileEntry>) lists[0];
                        final List<String> existingItems = (List<String>) lists[1];
                        final List<String> filteredItems = new ArrayList<>();
                        final List<String> deleteItems = new ArrayList<>();
                        for (final FileEntry entry : dbItems) {
                            // Symlinks are not followed unless enabled, and subdirectories are
                            // included unless disabled.
                            final RecentList list = Enigma2Client.getInstance().getFtpLocations(entry.getPath(),
                                    Preferences.getInstance(context).getProfileBoolean("follow_symlinks", false),
                                    Preferences.getInstance(context).getProfileBoolean("include_subdirs", true));
                            // When a listing fails, the entry's own path is kept, so it is not
                            // deleted on this pass.
                            if (list != null)
                                filteredItems.addAll(list.getItems());
                            else
                                filteredItems.add(entry.getPath());
                        }
                        for (final String item : existingItems) {
                            if (!filteredItems.contains(item))
                                deleteItems.add(item);

                        }

                        if (deleteItems.size() > 0) {
                            EpgManager.logMessage("Deleting " + deleteItems.size() + " locations.");
                            EpgManager.getInstance(context).getDatabase().deleteLocationsByTitle(deleteItems);
                        }

                        EpgManager.getInstance(context).notifyListeners("LOCATIONS_FOLDER_DELETE_FINISHED", deleteItems.size());
                    } else {
                        // Otherwise all locations are dropped first when the enabled flag is set,
                        // then the task's description is scanned as a location and
                        // EpgManager.counter is reported.
                        if (((DescribedAction) task).isEnabled()) {
                            EpgManager.getInstance(context).getDatabase().deleteAllLocations();
                        }
                        EpgManager.getInstance(context).updateLocations(((DescribedAction) task).getDescription());
                        EpgManager.getInstance(context).notifyListeners("LOCATIONS_FOLDER_FINISHED", EpgManager.counter);
                    }
                } catch (final Exception e1) {
                    // Any failure still sends LOCATIONS_FOLDER_FINISHED, with a null value, so
                    // listeners waiting for it are released.
                    EpgManager.getInstance(context).notifyListeners("LOCATIONS_FOLDER_FINISHED", null);
                }
            } else if (task instanceof SimpleAction) {
                EpgManager.getInstance(context).notifyListeners("LOCATIONS_CHANGED", null);
            } else if (task instanceof TimerAddTask) {
                // Both timer-add branches use the same client call; TimerAddAction converts its
                // entry with toRecord first.
                task.setFinished(Enigma2Client.getInstance().sendTimer(((TimerAddTask) task).getTimer(), context, null, false, false));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof TimerAddAction) {
                task.setFinished(Enigma2Client.getInstance().sendTimer(((TimerAddAction) task).getTimerEntry().toRecord(), context, null, false, false));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof IndexedAction) {
                final int index = ((IndexedAction) task).getIndex();
                final int viewHeight = EpgManager.getInstance(activity).getViewHeight(true, null, null);
                // Width of a 16:9 image at half the view height, at most Full HD
                int maxWidth = (int) (viewHeight / 2.0 * (16.0 / 9.0));
                if (maxWidth > 1920)
                    maxWidth = 1920;
                // Trace: a view height of 1200 gives 600 × 16/9 = 1066 after truncation, so an
                // index of 1500 becomes 1066, while 800 is kept. Heights above 2160 hit the 1920
                // cap.
                final int actualIndex = index > maxWidth ? maxWidth : index;
                EpgManager.getInstance(context).notifyListeners("ACTIVE_SCREENSHOT",
                        Enigma2Client.getInstance().getScreenshot(((IndexedAction) task).isEnabled(), ((IndexedAction) task).isVisible(), actualIndex, 1));
            } else if (task instanceof NoopAction) {
                final String serviceRef = EpgManager.getInstance(context).getActiveService(false);
                final Service2 channel = EpgManager.getInstance(context).findServiceByRef(serviceRef);
                final EpgEvent info;
                // A known service reads the now-playing event from the database. An unknown
                // reference is treated as a recording and looked up by title.
                if (channel != null) {
                    EpgManager.logMessage("Active service: " + channel.getEventUrl());
                    info = EpgManager.getInstance(context).getDatabase().getNowPlayingEvent(channel.getServiceRef(), serviceRef,
                            context.getString(R.string.no_details));
                } else {
                    EpgManager.logMessage("Active service empty: " + serviceRef);
                    info = EpgManager.getInstance(context).getDatabase().getMovieByTitle(serviceRef);
                }
                EpgManager.getInstance(context).notifyListeners("ACTIVE_EVENT_INFORMATION", info);

            } else if (task instanceof TimerChangedAction) {
                final TimerChangedAction timerTask = (TimerChangedAction) task;
                final boolean ret = Enigma2Client.getInstance().saveTimer(timerTask.getTimer(), timerTask.getOriginalTimer(), context);
                task.setFinished(ret);
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof AddAutotimerTask) {
                final AddAutotimerTask timerTask = (AddAutotimerTask) task;
                final boolean ret = Enigma2Client.getInstance().saveAutoTimer(timerTask.getAutotimer(), null, context);
                task.setFinished(ret);
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof ChangeAutotimerTask) {
                final ChangeAutotimerTask timerTask = (ChangeAutotimerTask) task;
                final boolean ret = Enigma2Client.getInstance().saveAutoTimer(timerTask.getNewTimer(), timerTask.getOldTimer(), context);
                task.setFinished(ret);
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof TimerDeleteAction) {
                final TimerItem deletionTimer = EpgManager.getInstance(context).findTimerForEvent(((TimerDeleteAction) task).getTimer());
                // A timer that is already disabled locally counts as deleted without contacting
                // the receiver, and the detail is left unchanged.
                if (deletionTimer != null && deletionTimer.isDisabled()) {
                    task.setFinished(true);
                } else {
                    task.setFinished(Enigma2Client.getInstance().deleteTimer(((TimerDeleteAction) task).getTimer()));
                    task.setDetail(Enigma2Client.getInstance().getErrorMessage());
                }
            } else if (task instanceof DeleteAutotimerTask) {
                task.setFinished(Enigma2Client.getInstance().removeAutotimer(((DeleteAutotimerTask) task).getAutotimer()));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof MovieDeleteAction) {
                task.setFinished(Enigma2Client.getInstance().deleteRecording(((MovieDeleteAction) task).getPath()));
                task.setDetail(Enigma2Client.getInstance().getErrorMessage());
            } else if (task instanceof EventAction) {
                // The trash directory listing is refreshed before the delete dialog is shown.
                EpgManager.getInstance(context).fetchMovieList(EpgManager.getInstance(activity).getTrashDir(true), true);
                EpgManager.getInstance(context).showDeleteMoviesDialog(activity, ((EventAction) task).getEvent());
            } else if (task instanceof PendingAction) {
                // Shows an ongoing notification with a progress bar. The task's index is the
                // notification id, which an IndexAction with the same index can later cancel.
                showNotification(activity == null ? context : activity, ((PendingAction) task).getIndex(), ((PendingAction) task).getName(),
                        ((PendingAction) task).getPath(), R.drawable.ic_swap_vertical_circle_white_24dp, false, false, activity, true);
            } else if (task instanceof IndexAction) {
                cancelNotification(((IndexAction) task).getIndex());
            } else if (task instanceof ServiceTask) {
                // Removes the service from the foreground state along with its notification.
                EpgManager.logMessage("BackgroundService: stop notification");
                ((ServiceTask) task).getService().stopForeground(true);
            } else if (task instanceof FreeSpaceTask) {
                // The connection result is stored on the task; success means a non-null result.
                final NetworkInfo2 info = Enigma2Client.getInstance().connectWithSettings();
                ((FreeSpaceTask) task).setSpaceInfo(info);
                task.setFinished(info != null);
            } else if (task instanceof EmptyTask) {
                // The threshold comes from a profile preference with "10" as default; a
                // non-numeric value throws NumberFormatException, which the outer handler logs, so
                // the task is not marked finished.
                final Integer diskSpace = Integer.valueOf(Preferences.peekInstance().getProfileString("movie_freespace", "10"));
                final NetworkInfo2 info = Enigma2Client.getInstance().connectWithSettings();
                if (info != null && info.getDisks() != null) {
                    // Each disk below the threshold gets its own notification with consecutive ids
                    // from this starting value, so several low disks show separately.
                    int counter = 1892;
                    for (final StorageInfo disk : info.getDisks()) {
                        // A disk is reported when its size in GB is below the threshold.
                        if (disk.getSizeGb() < diskSpace) {
                            final int mNotificationId = counter;
                            final Intent resultIntent = new Intent(activity, MainActivity.class);
                            final PendingIntent resultPendingIntent = PendingIntent.getActivity(activity, 0, resultIntent, 0);
                            final Notification n = new NotificationCompat.Builder(activity, "default")
                                    .setContentTitle(activity.getString(R.string.outofdiskspace))
                                    .setContentText(disk.getLabel() + " " + disk.getSize() + " / " + disk.getName())
                                    .setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setContentIntent(resultPendingIntent).build();
                            final NotificationManager notificationManager = (NotificationManager) activity
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.notify(mNotificationId, n);
                            counter++;
                        }
                    }
                }
                // Reached only after the check completes, whether or not any disk was reported.
                task.setFinished(true);
            } else if (task instanceof NotificationTask2) {
                try {
                    // The status text is also stored as the profile's update status, using the
                    // activity if present or else the context.
                    Preferences.getInstance(activity == null ? context : activity).putProfileString("updateStatus",
                            ((NotificationTask2) task).getText());
                    final NotificationCompat.Builder builder = ((NotificationTask2) task).getBuilder();
                    // A determinate bar out of 100 filled to the task's progress value.
                    builder.setProgress(100, ((NotificationTask2) task).getProgress(), false);
                    builder.setContentText(((NotificationTask2) task).getText());
                    // Created lazily; "notification" is the value of Context.NOTIFICATION_SERVICE.
                    if (notificationManager == null)
                        notificationManager = (NotificationManager) context.getSystemService("notification");
                    // Always the same id, so each status update replaces the previous one instead
                    // of stacking.
                    notificationManager.notify(1000, builder.build());
                } catch (final Exception e) {
                }
            } else if (task instanceof FileDownloadTask) {
                // Clears the flag that cancelDownloads sets, before a new download starts.
                EpgManager.forceSync = false;
                // The direct-write path bumps the counter again below and uses that value as its
                // id; the service path passes the value after this single increment as ID.
                notificationCounter++;
                if (((FileDownloadTask) task).getOutputUri() != null) {
                    // Acquire locks
                    EpgManager.getInstance(context).acquireWakeLocks(context, true, true);
                    try {
                        EpgManager.forceSync = false;
                        // Opening the target URI goes through the activity's content resolver, so
                        // this path needs an activity.
                        final OutputStream output = activity.getContentResolver().openOutputStream(((FileDownloadTask) task).getOutputUri());
                        notificationCounter++;
                        final int counter = notificationCounter;
                        final String fileText = ((FileDownloadTask) task).getFileName();
                        // Only the last path segment is shown: "movies/a.ts" becomes "a.ts", and a
                        // null name stays null.
                        final String shortenedText = fileText != null && fileText.contains("/") ? fileText.substring(fileText.lastIndexOf("/") + 1)
                                : fileText;
                        final NotificationCompat.Builder builder = showNotification(activity, counter,
                                activity.getString(R.string.downloading_file), shortenedText, R.drawable.ic_save_white_24dp, false, true, activity,
                                true);
                        // The helper streams into the opened output and reports failure through
                        // the static DownloadHelper.lastError, which is read right afterwards.
                        task.setFinished(new DownloadHelper().download(activity, ((FileDownloadTask) task).getUrl(), null,
                                ((FileDownloadTask) task).getFileName(), builder, notificationManager, counter, ((FileDownloadTask) task).getSize(), output));
                        task.setDetail(DownloadHelper.lastError);
                        final int icon = task.isFinished() ? R.drawable.ic_check_white_24dp : R.drawable.ic_close_white_24dp;
                        final String title = activity.getString(R.string.download_ok_title) + ": " + ((FileDownloadTask) task).getFileName();
                        final String finalTitle = !task.isFinished() ? activity.getString(R.string.download_failed_title)
                                + ": " + ((FileDownloadTask) task).getFileName() + " - " + DownloadHelper.lastError : title;
                        final String downloadUri = ((FileDownloadTask) task).getDirectory() + ((FileDownloadTask) task).getFileName();
                        updateNotification(builder, counter, finalTitle, ((FileDownloadTask) task).getFileName(), icon);
                        // A failed download also opens an error dialog on the UI thread with the
                        // combined failure text.
                        if (!task.isFinished())
                            activity.runOnUiThread(new DownloadFailedDialog(activity, finalTitle));
                    } catch (final Exception e) {
                        EpgManager.logError("DownloadFileTaskService", e);
                    } finally {
                        // Release locks
                        EpgManager.getInstance(context).releaseLocks();
                    }
                } else {
                    // Let the download service do the work
                    final Intent intent = new Intent(context, getMainActivityClass(activity));
                    // Without an output URI the download is handed to the download service; size
                    // and id are sent as strings built by concatenation.
                    intent.putExtra("URI", ((FileDownloadTask) task).getUrl());
                    intent.putExtra("DIRECTORY", ((FileDownloadTask) task).getDirectory());
                    intent.putExtra("FILENAME", ((FileDownloadTask) task).getFileName());
                    intent.putExtra("SIZE", "" + ((FileDownloadTask) task).getSize());
                    intent.putExtra("ID", "" + notificationCounter);
                    EpgManager.getInstance(activity).startServiceCompat(activity, intent);
                }
            } else if (task instanceof DownloadTask) {
                // Acquire locks
                EpgManager.getInstance(context).acquireWakeLocks(context, true, true);
                // Unlike the previous branch, there is no local catch: the finally releases the
                // wake locks and the exception goes on to the outer handler.
                try {
                    EpgManager.forceSync = false;
                    notificationCounter++;
                    final int counter = notificationCounter;
                    final String fileText = ((DownloadTask) task).getLabel();
                    final String shortenedText = fileText != null && fileText.contains("/") ? fileText.substring(fileText.lastIndexOf("/") + 1)
                            : fileText;
                    final NotificationCompat.Builder builder = showNotification(activity, counter,
                            activity.getString(R.string.downloading_file), shortenedText, R.drawable.ic_save_white_24dp, false, true, activity,
                            true);
                    task.setFinished(new DownloadHelper().download(activity, ((DownloadTask) task).getId(), ((DownloadTask) task).getPath(),
                            ((DownloadTask) task).getLabel(), builder, notificationManager, counter, ((DownloadTask) task).getSize(), null));
                    task.setDetail(DownloadHelper.lastError);
                    final int icon = task.isFinished() ? R.drawable.ic_check_white_24dp : R.drawable.ic_close_white_24dp;
                    final String title = activity.getString(R.string.download_ok_title) + ": " + ((DownloadTask) task).getLabel();
                    final String finalTitle = !task.isFinished() ? activity.getString(R.string.download_failed_title)
                            + ": " + ((DownloadTask) task).getLabel() + " - " + DownloadHelper.lastError : title;
                    final String downloadUri = ((DownloadTask) task).getPath() + ((DownloadTask) task).getLabel();
                    updateNotification(builder, counter, finalTitle, ((DownloadTask) task).getLabel(), icon);
                    if (!task.isFinished())
                        activity.runOnUiThread(new DownloadErrorDialog(activity, finalTitle));

                } finally {
                    // Release locks
                    EpgManager.getInstance(context).releaseLocks();
                }
            }

        } catch (final Exception e) {
            EpgManager.logError("Executing task failed: " + task.getName(), e);
        } finally {
            // The duration is logged in whole seconds, so 1999 ms is logged as 1.
            final long end = new Date().getTime();
            final long secs = (end - start) / 1000;
            EpgManager.logMessage("Executing task finished: " + task.getName() + " [Duration: " + secs + "]");
        }

    }

    /**
     * Replaced on every getInstance call, so runners and callbacks use whichever activity or
     * context was set last.
     */
    public Activity activity;
    public Context context;
    /**
     * Each flag allows only one runner per queue: it is set before launching and cleared in the
     * matching on…Finished callback.
     */
    public boolean runningTasks = false;
    public boolean moveRunning = false;
    public boolean parallelRunning = false;
    public boolean customRunning = false;
    public boolean snackbarRunning = false;

    /**
     * Kept so cancelDownloads can cancel the move runner; the parallel runner is stored the same
     * way.
     */
    public MoveTaskRunner moveRunner;
    public ParallelTaskRunner parallelRunner;

    /**
     * Using the activity as the context too means both fields are set from the start. Registering
     * as an EpgManager listener is what lets TASK_COMPLETED_DO_AFTER events reach propertyChange.
     */
    public TaskManager(final Activity activity) {
        super();
        this.activity = activity;
        this.context = activity;
        busy = false;
        EpgManager.getInstance(this.activity).addListener(this);
    }

    /**
     * A context-only manager has no activity, so follow-ups run through onFinished(context) and
     * the high-priority path logs that the activity is missing.
     */
    public TaskManager(final Context context) {
        super();
        this.context = context;
        busy = false;
        EpgManager.getInstance(this.context).addListener(this);
    }

    /**
     * Only pendingTasks is pruned; move, custom, snackbar and parallel queues and any running task
     * are left alone.
     */
    public void cancelAll() {
        EpgManager.log("Taskmanager: Cancelling all", false, false, false);
        // Walking backwards keeps the remaining indexes valid while entries are removed.
        // ServiceTask entries are always kept.
        for (int i = this.pendingTasks.size() - 1; i >= 0; i--)
            if (!(this.pendingTasks.get(i) instanceof ServiceTask))
                this.pendingTasks.remove(i);
        EpgManager.getInstance(this.context).notifyListeners("DATA_UPDATE_FINISHED", null);
    }

    /**
     * Stops move-queue work: raises forceSync, cancels the running move runner with interruption,
     * and drops all queued move tasks.
     */
    public void cancelDownloads() {
        EpgManager.log("Taskmanager: Cancelling downloads", false, false, false);
        try {
            EpgManager.forceSync = true;
            if (this.moveRunner != null) {
                this.moveRunning = false;
                this.moveRunner.cancel(true);
            }
        } catch (final Exception e) {
        }
        this.moveTasks.clear();
    }

    /**
     * Restarting here picks up custom tasks added after the runner last found its list empty but
     * before the flag was cleared.
     */
    public void onCustomRunnerFinished(final CustomTaskRunner runner, final List<BaseTask> completedTasks) {
        EpgManager.log("Taskmanager: Stopped processing background custom tasks", false, false, false);
        this.customRunning = false;
        this.startCustomTasks();
    }

    public void onMoveRunnerFinished(final MoveTaskRunner runner, final List<BaseTask> completedTasks) {
        EpgManager.log("Taskmanager: Stopped processing background move tasks", false, false, false);
        this.moveRunning = false;
        this.startMoveTasks();
    }

    public final void onParallelRunnerFinished(final ParallelTaskRunner runner, final List<BaseTask> completedTasks) {
        EpgManager.log("Taskmanager: Stopped processing background parallel tasks", false, false, false);
        this.parallelRunning = false;
        this.startParallelTasks();
    }

    public void onSnackbarRunnerFinished(final SnackbarTaskRunner runner, final List<BaseTask> completedTasks) {
        EpgManager.log("Taskmanager: Stopped processing snackbar tasks", false, false, false);
        this.snackbarRunning = false;
        this.startSnackbarTasks();
    }

    public void onTaskRunnerFinished(final TaskRunner runner, final List<BaseTask> completedTasks) {
        EpgManager.log("Taskmanager: Stopped processing tasks", false, false, false);
        this.runningTasks = false;
        this.startTasks();
    }

    /**
     * Returns at once while a custom runner is active or when nothing is queued.
     */
    public final void startCustomTasks() {
        if (this.customRunning)
            return;
        else if (this.customTasks.size() > 0) {
            this.customRunning = true;
            EpgManager.log("Taskmanager: Start processing background custom tasks", false, false, false);
            // Each start creates a private executor and shuts it down right after submitting, so
            // the runner's thread ends when the drain does.
            final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(2, true));
            new CustomTaskRunner(this).executeOnExecutor(executor);
            executor.shutdown();
        }
    }

    public final void startMoveTasks() {
        if (this.moveRunning)
            return;
        else if (this.moveTasks.size() > 0) {
            this.moveRunning = true;
            EpgManager.log("Taskmanager: Start processing background move tasks", false, false, false);
            this.moveRunner = new MoveTaskRunner(this);
            // Move and parallel runners use AsyncTask's shared thread pool and are kept in fields,
            // unlike the custom, snackbar and main runners.
            this.moveRunner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public final void startParallelTasks() {
        if (this.parallelRunning)
            return;
        else if (this.parallelTasks.size() > 0) {
            this.parallelRunning = true;
            EpgManager.log("Taskmanager: Start processing background parallel tasks", false, false, false);
            this.parallelRunner = new ParallelTaskRunner(this);
            this.parallelRunner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public final void startSnackbarTasks() {
        if (this.snackbarRunning)
            return;
        else if (this.snackbarTasks.size() > 0) {
            this.snackbarRunning = true;
            EpgManager.log("Taskmanager: Start processing snackbar tasks", false, false, false);
            final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(2, true));
            new SnackbarTaskRunner(this).executeOnExecutor(executor);
            executor.shutdown();
        }
    }

    /**
     * Starts the main TaskRunner when pendingTasks has entries and no runner is active; called at
     * the end of most addTask paths.
     */
    public final void startTasks() {
        if (this.runningTasks)
            return;
        else if (this.pendingTasks.size() > 0) {
            this.runningTasks = true;
            EpgManager.log("Taskmanager: Start processing tasks", false, false, false);
            final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(2, true));
            new TaskRunner(this).executeOnExecutor(executor);
            executor.shutdown();
        }
    }

    /**
     * Reacts only to TASK_COMPLETED_DO_AFTER, whose new value must be the finished BaseTask. The
     * event comes from runner threads, so with an activity the follow-up is moved to the UI
     * thread; with only a context, onFinished runs on the thread that fired the event.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        if ("TASK_COMPLETED_DO_AFTER".equals(event.getPropertyName()))
            if (this.activity != null) {
                // TaskRefreshRunner receives the manager and the finished task.
                this.activity.runOnUiThread(new TaskRefreshRunner(this, (BaseTask) event.getNewValue()));
            } else if (this.context != null) {
                ((BaseTask) event.getNewValue()).onFinished(this.context);
            }

    }

    /**
     * Routes a task by type and priority. Snackbar tasks and the BACKGROUND_PARALLEL priority get
     * their own queues; HIGH runs at once; REALTIME is refused with a log line. BACKGROUND
     * appends, NORMAL_BEFORE goes first, and other priorities are inserted by the rule below. Any
     * exception is logged and the task is dropped.
     */
    public void addTask(final BaseTask task) {
        try {
            // Ignore tasks that are already pending
            for (final BaseTask element : this.pendingTasks)
                if (element.name.equals(task.name)) {
                    return;
                }

            // This path does not return, so startTasks also runs afterwards; it only starts the
            // main runner if tasks are pending.
            if (task instanceof SnackbarTask) {
                EpgManager.log("TaskManager: Executing snackbar task " + task.name, false, false, false);
                this.snackbarTasks.add(task);
                this.startSnackbarTasks();
            } else if (BaseTask.TaskPriority.REALTIME.equals(task.priority)) {
                EpgManager.log("ERROR: TaskManager: Use executeRealTimeTask", false, false, false);
            } else if (BaseTask.TaskPriority.HIGH.equals(task.priority)) {
                EpgManager.log("TaskManager: Executing high prio task " + task.name, false, false, false);
                // High-priority tasks never enter a list, so they are neither counted by
                // countTasksOfType nor removable by removeTaskByName.
                new HighPriorityTask(this, task).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            } else if (BaseTask.TaskPriority.BACKGROUND_MOVE.equals(task.priority)) {
                EpgManager.log("TaskManager: Executing background move task " + task.name, false, false, false);
                this.moveTasks.add(task);
                this.startMoveTasks();
                return;
            } else if (BaseTask.TaskPriority.BACKGROUND_CUSTOM.equals(task.priority)) {
                EpgManager.log("TaskManager: Executing background custom task " + task.name, false, false, false);
                this.customTasks.add(task);
                this.startCustomTasks();
                return;
            } else if (BaseTask.TaskPriority.BACKGROUND.equals(task.priority)) {
                EpgManager.log(
                        "Taskmanager: Adding task " + task.name + " at position " + (this.pendingTasks.size() + 1) + " (LAST) with prio " + task.priority,
                        false, false, false);
                this.pendingTasks.add(task);
            } else if (BaseTask.TaskPriority.NORMAL_BEFORE.equals(task.priority)) {
                EpgManager.log("Taskmanager: Adding task " + task.name + " at FIRST position with prio " + task.priority, false, false, false);
                // Put ahead of everything pending, including a task the runner is executing at
                // index 0, which is why runners remove by name.
                this.pendingTasks.add(0, task);
            } else if (BaseTask.TaskPriority.BACKGROUND_PARALLEL.equals(task.priority)) {
                EpgManager.log("Taskmanager: Adding parallel task " + task.name + " at position " + (this.pendingTasks.size() + 1) + " with prio "
                        + task.priority, false, false, false);
                this.parallelTasks.add(task);
                this.startParallelTasks();
            } else {
                // Inserted before the first pending task whose priority is not NORMAL, else
                // appended. Trace: pending [NORMAL a, BACKGROUND b, NORMAL c] plus NORMAL d gives
                // [a, d, b, c], so such tasks go ahead of background work.
                boolean isAdded = false;
                int position = this.pendingTasks.size();
                for (int u = 0; u < this.pendingTasks.size(); u++)
                    if (this.pendingTasks.size() > u) {
                        if (BaseTask.TaskPriority.NORMAL.equals(this.pendingTasks.get(u).priority)) {
                            // Skip past the tasks with normal priority
                        } else {
                            position = u;
                            EpgManager.log("Taskmanager: Adding task " + task.name + " at position " + position + " with prio " + task.priority, false, false,
                                    false);
                            this.pendingTasks.add(position, task);
                            isAdded = true;
                            break;
                        }
                    }

                if (!isAdded) {
                    EpgManager.log("Taskmanager: Adding task " + task.name + " at position " + (this.pendingTasks.size() + 1) + " (LAST2) with prio "
                            + task.priority, false, false, false);
                    this.pendingTasks.add(task);

                }

            }

            // Also reached by snackbar, realtime, parallel and list-based additions, so a new task
            // never leaves the main queue idle while it has entries.
            this.startTasks();
        } catch (final Exception e) {
            EpgManager.log("Exception adding tasks", false, false, false);
        }
    }

    /**
     * The Handler is bound to the calling thread's Looper, so this must be called from a thread
     * with one, typically the main thread; the delay is in milliseconds.
     */
    public void addTaskDelayed(final BaseTask task, final int delay) {
        new Handler().postDelayed(new DelayedTaskRunner(this, task), delay);
    }

    /**
     * The completion path for high-priority tasks: execute runs with the activity and onFinished
     * with the context. A missing one is logged and skipped, while the other still runs.
     */
    public void onHighPriorityFinished(final HighPriorityTask task, final BaseTask originalTask, final List<BaseTask> completedTasks) {
        EpgManager.log("Taskmanager: Stopped high prio task " + originalTask.name, false, false, false);
        for (final BaseTask item : completedTasks) {
            // completedTasks only ever holds the single high-priority task.
            if (this.activity != null)
                item.execute(this.activity);
            else
                EpgManager.log("ERROR: doAfterTask. activity is empty", false, false, false);
            if (this.context != null)
                item.onFinished(this.context);
            else
                EpgManager.log("ERROR: doAfterTask. context is empty", false, false, false);
        }
    }

    /**
     * Removes at most one entry with the name from pendingTasks and one from moveTasks. Iterating
     * a copy-on-write list over a snapshot allows removal inside the loop.
     */
    public void removeTaskByName(final String name) {
        for (final BaseTask item : this.pendingTasks)
            if (name.equals(item.name)) {
                this.pendingTasks.remove(item);
                break;
            }

        for (final BaseTask item : this.moveTasks)
            if (name.equals(item.name)) {
                this.moveTasks.remove(item);
                break;
            }

    }

    /**
     * Does nothing if no notification has been shown yet, because the manager is created lazily.
     */
    public static void cancelNotification(final int counter) {
        try {
            if (notificationManager == null)
                return;
            notificationManager.cancel(counter);
        } catch (final Exception e) {
        }
    }

    /**
     * Compares Class.toString() text, for example "class app.tasks.MovieMoveTask", against the
     * entries of moveTasks and pendingTasks only. Calling it also resets the singleton's activity
     * through getInstance.
     */
    public static int countTasksOfType(final Activity activity, final String name) {
        final TaskManager manager = getInstance(activity);
        int counter = 0;
        for (int u = 0; u < manager.moveTasks.size(); u++)
            if (manager.moveTasks.get(u).getClass().toString().equals(name))
                counter++;

        for (int u = 0; u < manager.pendingTasks.size(); u++)
            if (manager.pendingTasks.get(u).getClass().toString().equals(name))
                counter++;

        return counter;
    }

    /**
     * MainActivity chooses its own download service class; any other activity gets
     * DownloadService.
     */
    public static Class<?> getMainActivityClass(final Activity activity) {
        if (activity instanceof MainActivity)
            return ((MainActivity) activity).getDownloadServiceClass();
        else
            return DownloadService.class;
    }

    /**
     * Opens a mail chooser addressed to support with app details in the subject, the typed text
     * plus the task's service name in the body, and the task's file attached if present. All
     * failures are swallowed.
     */
    public static void sendSupportEmail(final ContactTask contactTask, final Activity activity, final String body) {
        try {
            final Intent sendToIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null));
            // Starts as the task's serviceRef; if reading the app name or version fails, the
            // subject stays that bare value.
            String subject = contactTask.serviceRef;
            try {
                String appInfo = activity.getString(R.string.app_name) + " "
                        + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName + " "
                        + activity.getResources().getString(R.string.app_type);
                // A build marker reported by EpgManager is appended to the app info.
                if (EpgManager.getInstance(activity).isAmazonBuild())
                    appInfo = appInfo + " (Amazon)";
                if (subject != null)
                    subject = appInfo + " " + subject;
                else
                    subject = appInfo;
            } catch (final Exception e) {

            }
            sendToIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            final String autoBody = contactTask.serviceName;

            // Trace: body "Help" and service name "X" give "Help\nX"; a null service name leaves
            // "Help\n".
            final String bodyText = body + "\n" + (autoBody != null ? autoBody : "");
            sendToIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
            final File file = contactTask.file;
            if (file != null)
                sendToIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            EpgManager.log("Sending to support: " + bodyText, false, false, false);
            activity.startActivity(Intent.createChooser(sendToIntent, activity.getString(R.string.menu_support)));
        } catch (final Exception e2) {
        }
    }

    /**
     * Creates and posts a notification under the given id and returns its builder for later
     * updates by updateNotification. Null is returned if anything fails, and updateNotification
     * then swallows the resulting error.
     */
    public static NotificationCompat.Builder showNotification(final Context context, final int counter, final String title, final String fileText,
            final int icon, final boolean autoCancel, final boolean isDownload, final Activity activity, final boolean addProgress) {
        try {
            if (notificationManager == null)
                notificationManager = (NotificationManager) context.getSystemService("notification");
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
            builder.setContentTitle(title).setContentText(fileText).setSmallIcon(icon);
            builder.setTicker(title);
            builder.setAutoCancel(autoCancel);
            // Download notifications open the main activity with DOWNLOAD, ID and a timestamp
            // extra, through a back stack built from the activity's parent chain.
            if (isDownload) {
                final Intent resultIntent = new Intent(context,
                        activity instanceof MainActivity ? ((MainActivity) activity).getActivityClass() : MainActivity.class);
                resultIntent.putExtra("DOWNLOAD", isDownload);
                resultIntent.putExtra("ID", counter);
                // The timestamp uses the database date-time format with that format's time zone
                // and locale.
                final org.apache.commons.lang3.time.FastDateFormat dateFormat = EpgDatabase.dbDateTime();
                final Date date = new Date();
                final org.apache.commons.lang3.time.FastDateFormat printer = dateFormat;
                final Calendar calendar = Calendar.getInstance(printer.getTimeZone(), printer.getLocale());
                calendar.setTime(date);
                resultIntent.putExtra("INTENTID", printer.format(calendar));
                resultIntent.setAction("DOWNLOAD");

                final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(activity instanceof MainActivity ? ((MainActivity) activity).getActivityClass() : MainActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                // Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent that
                // already exists is reused with the newest extras.
                final PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(resultPendingIntent);
            }

            // A determinate bar out of 100 starting at 0 when progress will be reported, otherwise
            // an indeterminate bar.
            if (addProgress) {
                builder.setProgress(100, 0, false);
            } else {
                builder.setProgress(0, 0, true);
            }
            notificationManager.notify(counter, builder.build());
            return builder;
        } catch (final Exception e4) {
            EpgManager.logError("Exception startNotification", e4);
            return null;
        }
    }

    /**
     * Turns a progress notification into its final state under the same id. It needs the static
     * manager from an earlier showNotification, and every failure is swallowed.
     */
    public static void updateNotification(final NotificationCompat.Builder mBuilder, final int counter, final String title, final String fileText,
            final int icon) {
        try {
            // Zero maximum and indeterminate false removes the progress bar.
            mBuilder.setProgress(0, 0, false);
            mBuilder.setContentTitle(title).setContentText(fileText);
            mBuilder.setSmallIcon(icon);
            mBuilder.setTicker(title);
            // Tapping the final notification opens nothing, and it disappears when tapped.
            mBuilder.setContentIntent(null);
            mBuilder.setAutoCancel(true);
            notificationManager.notify(counter, mBuilder.build());
        } catch (final Exception e4) {
        }

    }

}
