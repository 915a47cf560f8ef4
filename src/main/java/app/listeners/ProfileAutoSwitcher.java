/*
 * Singleton that listens to EpgManager events and checks in the background which receiver profile
 * answers. A ProfileCheckTask asks for the power state of one or more profiles on a one-thread
 * executor, and any result other than -1 or 2 counts as reachable. Its onPostExecute passes the
 * results to onProfileCheckCompleted on the UI thread. That method stores the power state, updates
 * the title, may show an error dialog, resumes offline timers and missed updates, and queues a
 * timer refresh. The static checkRunning flag is set by checkAutoSwitch and cleared at the end of
 * onProfileCheckCompleted, so automatic checks do not overlap.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import app.database.EpgDatabase;
import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;
import app.listeners2.TimerItem;
import app.tasks.BaseTask;
import app.tasks.EmptyContextTask;
import app.tasks.TaskManager;
import app.tasks.TimerAddAction;
import app.tasks.TimerRefreshAction;

import de.zenrotec.dreamepg.AlarmManagerReceiver;
import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ProfileAutoSwitcher implements PropertyChangeListener {

    /**
     * Inner class, so it writes the outer instance's activeProfileId. It has three modes:
     * automatic search (findWorking with no requested name), a switch to a named profile, or a
     * check of the active profile only.
     */
    class ProfileCheckTask extends AsyncTask {

        public final Context appContext;
        /**
         * Set when a queried profile returned a reachable power state (not -1 and not 2).
         */
        public boolean changed = false;
        public final boolean findWorking;

        /**
         * Set only when the search moved the active profile to another profile.
         */
        public boolean switched = false;
        public final boolean showErrors;

        /**
         * Stays -1 when no profile was queried, e.g. when no profile has the requested name.
         */
        public int resultCode = -1;
        public String resultProfileName = "";
        public ProfileAutoSwitcher owner;
        public String requestedProfile;


        /**
         * Konstruktor
         *
         * @param appContext
         */
        public ProfileCheckTask(final Context appContext, ProfileAutoSwitcher owner, final boolean showErrors, final boolean findWorking, final String requestedProfile) {
            this.appContext = appContext;
            this.showErrors = showErrors;
            this.findWorking = findWorking;
            this.owner = owner;
            this.requestedProfile = requestedProfile;
            // Records the active profile before the check. onProfileCheckCompleted compares it
            // with the profile active afterwards to detect a receiver switch.
            activeProfileId = Preferences.getInstance(appContext).activeProfileId;
        }

        @Override
        public Object doInBackground(final Object... params) {
            EpgManager.log("Checkconnection: Started, profile: " + requestedProfile + " Find working: " + findWorking, false, false, false);

            // PROFILE_SEARCHING is sent from the background thread.
            EpgManager.getInstance(appContext).notifyListeners("PROFILE_SEARCHING", (Object) null);

            if (findWorking && requestedProfile == null) { // Automatische Suche
                int active = (Preferences.peekInstance()).activeProfileId;
                final List<Integer> checkedProfileIds = new ArrayList<Integer>();

                // Profile 0 and the active profile are tried first when the profile's
                // "check_preferdefaultprofile" setting is on (default true).
                if (Preferences.getInstance(appContext).getPrefs().getBoolean(Preferences.getInstance(appContext).toProfileKey("check_preferdefaultprofile"), true)) {
                    // Profiles of type "Other" are handled separately from the other profiles
                    // throughout the search.
                    final boolean activeIsHandy = Preferences.getInstance(appContext).getStringForProfile("profile_type", "", active).equals("Other");
                    if ((Preferences.peekInstance()).dirty || (!activeIsHandy && (Preferences.peekInstance()).activeProfileId != 0)) {
                        // Active Check
                        active = (Preferences.peekInstance()).activeProfileId;
                        if (!Preferences.getInstance(appContext).getStringForProfile("profile_type", "", active).equals("Other"))
                            active = 0;

                        resultCode = Enigma2Client.getInstance().getPowerState(active);

                        // E.g. codes 0 or 1 count as reachable, while -1 and 2 do not.
                        changed = resultCode != -1 && resultCode != 2;
                        checkedProfileIds.add(active);
                        // Sent even when the profile is unreachable, carrying the current active
                        // profile name.
                        EpgManager.getInstance(appContext).notifyListeners("PROFILE_CHANGED", (Object) (Preferences.peekInstance()).getActiveProfileName());
                        // End Active Check
                    }

                    // Default Check
                    if (!changed && !checkedProfileIds.contains(0) && (!activeIsHandy || (Preferences.peekInstance()).dirty)) {
                        resultCode = Enigma2Client.getInstance().getPowerState(0);
                        changed = resultCode != -1 && resultCode != 2;
                        active = 0;
                    }
                    // End Default Check

                    // Switch Enigma Profil
                    if (changed && ((Preferences.peekInstance()).activeProfileId != active || (Preferences.peekInstance()).dirty)) {
                        switched = true;
                        Preferences.getInstance(appContext).setActiveProfile(active);
                        Preferences.getInstance(appContext).dirty = false;

                        EpgManager.log("CheckConnectionTask: Changed to: " + active, false, false, false);
                        EpgManager.getInstance(appContext).notifyListeners("PROFILE_CHANGED", (Object) (Preferences.peekInstance()).getActiveProfileName());
                    }
                    // Adding a profile twice does no harm, because the list is only used with
                    // contains().
                    checkedProfileIds.add(active);
                }

                // Active Check
                if (!changed && (checkedProfileIds.size() == 0 || (Preferences.peekInstance()).activeProfileId != 0)) {
                    final int activeProfile = (Preferences.peekInstance()).activeProfileId;
                    resultCode = Enigma2Client.getInstance().getPowerState(activeProfile);
                    changed = resultCode != -1 && resultCode != 2;
                    checkedProfileIds.add(activeProfile);

                    if (changed) {
                        Preferences.getInstance(appContext).setActiveProfile(activeProfile);
                        Preferences.getInstance(appContext).dirty = false;
                        EpgManager.log("CheckConnectionTask: Active connection is fine: " + (Preferences.peekInstance()).activeProfileId, false, false, false);
                        EpgManager.getInstance(appContext).notifyListeners("PROFILE_CHANGED", (Object) (Preferences.peekInstance()).getActiveProfileName());
                    }
                }
                // End Active Check

                if (!changed) {
                    // Alle angelegten Profile durchsuchen
                    for (String profile : (Preferences.peekInstance()).getProfileIds()) {
                        if (checkedProfileIds.contains(Integer.valueOf(profile)) || Preferences.getInstance(appContext).getStringForProfile("profile_type", "", Integer.valueOf(profile)).equals("Other"))
                            continue;

                        resultCode = Enigma2Client.getInstance().getPowerState(Integer.valueOf(profile));

                        changed = resultCode != -1 && resultCode != 2;

                        if (changed) {

                            EpgManager.log("CheckConnectionTask: Changed to: " + profile, false, false, false);
                            switched = true;
                            Preferences.getInstance(appContext).setActiveProfile(Integer.valueOf(profile));
                            Preferences.getInstance(appContext).dirty = false;
                            EpgManager.getInstance(appContext).notifyListeners("PROFILE_CHANGED", (Object) (Preferences.peekInstance()).getActiveProfileName());
                            break;
                        }
                    }

                    // Alle angelegten Handy Profile durchsuchen
                    for (String profile : (Preferences.peekInstance()).getProfileIds()) {
                        // Ignoriere schon geprüfte Profile
                        if (!changed && !checkedProfileIds.contains(Integer.valueOf(profile))
                                && Preferences.getInstance(appContext).getStringForProfile("profile_type", "", Integer.valueOf(profile)).equals("Other")
                                && Preferences.getInstance(appContext).getPrefs().getBoolean(Preferences.getInstance(appContext).toProfileKey("autoswitch"), false)) {

                            resultCode = Enigma2Client.getInstance().getPowerState(Integer.valueOf(profile));

                            changed = resultCode != -1 && resultCode != 2;

                            if (changed) {
                                EpgManager.log("CheckConnectionTask: Changed to: " + profile, false, false, false);
                                switched = true;
                                Preferences.getInstance(appContext).setActiveProfile(Integer.valueOf(profile));
                                Preferences.getInstance(appContext).dirty = false;
                                EpgManager.getInstance(appContext).notifyListeners("PROFILE_CHANGED", (Object) (Preferences.peekInstance()).getActiveProfileName());
                                break;
                            }
                        }
                    }
                }
            } else if (requestedProfile != null) { // Profilwechsel angefordert
                // Only the first profile whose name equals the request is queried, and the loop
                // ends whether or not it answered. An unreachable profile leaves the active
                // profile unchanged.
                for (String profile : (Preferences.peekInstance()).getProfileIds()) {
                    if ((Preferences.peekInstance()).getProfileNameAt(Integer.valueOf(profile)).equals(requestedProfile)) {
                        resultCode = Enigma2Client.getInstance().getPowerState(Integer.valueOf(profile));

                        changed = resultCode != -1 && resultCode != 2;

                        if (changed) {
                            Preferences.getInstance(appContext).setActiveProfile(Integer.valueOf(profile));
                            Preferences.getInstance(appContext).dirty = false;
                            EpgManager.getInstance(appContext).notifyListeners("PROFILE_CHANGED", (Object) (Preferences.peekInstance()).getActiveProfileName());
                        }
                        break;
                    }
                }
            } else {
                // Anzeigeanfrage

                resultCode = Enigma2Client.getInstance().getPowerState((Preferences.peekInstance()).activeProfileId);

                changed = resultCode != -1 && resultCode != 2;

                if (changed) {
                    Preferences.getInstance(appContext).dirty = false;
                }
            }

            // The current service reference is fetched only for power state 1. Otherwise
            // resultProfileName stays empty.
            if (resultCode == 1) {
                resultProfileName = Enigma2Client.getInstance().getCurrentServiceRef();
            }

            return null;
        }

        @Override
        public void onPostExecute(Object res) {
            final Boolean result = (Boolean) res;
            // A cancelled task reports nothing, so its results are dropped.
            if (!isCancelled()) {
                owner.onProfileCheckCompleted(changed, showErrors, switched, resultCode,
                        resultProfileName, findWorking);
            } else {
                EpgManager.log("Profile check skipped", false, false, false);
            }
        }

    }

    /**
     * Created by the first getInstance call, which also fixes its context.
     */
    public static ProfileAutoSwitcher instance;
    public Context context;

    // Der aktuelle PowerState
    public int powerState = -1;

    // Der sichtbare ProfilName
    public String profileName = "";

    // Die aktuelle Profil Id
    public int activeProfileId;

    // ANgabe ob derzeit im Background nach einer Verfuegbarkeit der Profile gesucht wird
    public static boolean checkRunning = false;

    /**
     * The latest started task, kept so a profile change request can cancel it.
     */
    public ProfileCheckTask profileCheckTask;

    public ProfileAutoSwitcher(Context context) {
        this.context = context;

        // Registering here makes EpgManager deliver its events to propertyChange.
        EpgManager.getInstance(context).addListener(this);
    }

    public static ProfileAutoSwitcher getInstance(Context context) {
        // The first caller's context is kept; contexts passed to later calls are ignored.
        if (instance == null) {
            instance = new ProfileAutoSwitcher(context);
        }

        return instance;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("WIFI_CONNECTION_AVAILABLE".equals(evt.getPropertyName()) || "WIFI_CONNECTION_GONE".equals(evt.getPropertyName())) {
            // new Handler() binds to the calling thread's Looper; the check starts 5 seconds after
            // a WiFi change.
            final Handler handler = new Handler();
            handler.postDelayed(new ProfileCheckRunnable(this), 5000L);
        } else if ("PROFILE_CHANGE_REQUESTED".equals(evt.getPropertyName()) && !EpgManager.dialogOpen) {
            if (checkRunning && profileCheckTask != null) {
                EpgManager.log("Profile check cancelled", false, false, false);
                // cancel(true) may interrupt the running background thread.
                profileCheckTask.cancel(true);
            }

            EpgManager.log("Profile change requested to: " + evt.getNewValue(), false, false, false);

            // showErrors is true and findWorking false; the event's new value is the requested
            // profile name. This path does not set checkRunning.
            profileCheckTask = new ProfileCheckTask(context, this, true, false, (String) evt.getNewValue());
            // A fresh single-thread executor per request. shutdown still runs the submitted task
            // and lets the thread end afterwards.
            final ThreadPoolExecutor requestExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new ArrayBlockingQueue(1, true));
            profileCheckTask.executeOnExecutor(requestExecutor, (String[]) null);
            requestExecutor.shutdown();
        }
    }

    /**
     * Runs CancelTimerTask first after ms and then every ms. A value of 0 or less makes schedule
     * throw, which is logged.
     */
    public void scheduleRepeating(final int ms) {
        final Timer timer = new Timer();

        try {
            final CancelTimerTask task = new CancelTimerTask(this, timer);

            timer.schedule(task, ms, ms);
        } catch (final Exception e) {
            EpgManager.logError(
                    "Exception in delayed task", e);
        }
    }

    public void checkAutoSwitch() {

        try {
            // Profile switching is off while BackgroundService is updating or when the
            // "check_autoprofileswitch" setting is off (default on).
            final boolean autoSwitchProfile = !BackgroundService.isUpdating && Preferences.getInstance(context).getPrefs().getBoolean(
                    Preferences.getInstance(context).toProfileKey("check_autoprofileswitch"), true);

            // No check starts while a dialog is open, a check is running, or EpgManager blocks or
            // pauses profile checks.
            if (EpgManager.dialogOpen || checkRunning || EpgManager.getInstance(context).isProfileCheckBlocked() || EpgManager.getInstance(context).isProfileCheckPaused()) {
                if (EpgManager.dialogOpen)
                    EpgManager.log("Skipping check because dialogOpen", false, false, false);
                return;
            }

            EpgManager.log("checkAndAutoSwitchProfile AutoSwitch: " + autoSwitchProfile, false, false, false);
            checkRunning = true;
            // With autoSwitchProfile false the task takes its display branch and only queries the
            // active profile.
            profileCheckTask = new ProfileCheckTask(context, this, false, autoSwitchProfile, null);
            final ThreadPoolExecutor checkExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new ArrayBlockingQueue(1, true));
            profileCheckTask.executeOnExecutor(checkExecutor, (String[]) null);
            checkExecutor.shutdown();

        } catch (final Exception e) {
            EpgManager.log("ERROR: Exception in checkAndAutoSwitchProfile " + e.getMessage(), false, false, false);
        } catch (final OutOfMemoryError e) {
            EpgManager.log("ERROR: OutOfMemory checkAndAutoSwitchProfile", false, false, false);
        }
    }

    /**
     * Called from onPostExecute, so it runs on the UI thread; allowAutoSwitch is the task's
     * findWorking flag.
     */
    public void onProfileCheckCompleted(boolean changed, boolean showErrors, boolean switchedProf, int powStateCode, String profileName, boolean allowAutoSwitch) {
        EpgManager.log("Profile check finished, powerstate: " + powStateCode + " Result: " + changed + " Activated: " + Preferences.getInstance(context).getActiveProfileName(), false,
                false, false);

        powerState = powStateCode;
        this.profileName = profileName;
        EpgManager.getInstance(context).notifyListeners("POWERSTATE_AVAILABLE", (Object) null);

        boolean dirty = Preferences.getInstance(context).dirty;

        // Wenn keine aktive Verbindung da ist
        if (!changed && allowAutoSwitch) {
            Preferences.getInstance(context).dirty = true;
            EpgManager.getInstance(context).notifyListeners("PROFILE_CHANGED", (Object) context.getString(R.string.offline));
        }

        // Only checks started by a profile change request show errors.
        if (showErrors && !changed) {
            final String details = EpgManager.getErrorMessage(context);
            String message = "";
            final String key = Preferences.getInstance(context).toProfileKey("edittext_host_internal");

            // Fehlermeldung bei _ im Host
            if (Preferences.getInstance(context).getPrefs().getString(key, "").contains("_"))
                message = context.getString(R.string.underscore_not_allowed);
            else {
                message = details;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(context, EpgManager.getInstance(this.context).getAlertDialogTheme());
            builder.setTitle(R.string.connection_error);
            builder.setMessage(R.string.connection_error_msg);
            // Next goes to ProfileSwitchClickListener; Details opens
            // ConnectionErrorDetailsListener with the chosen message.
            builder.setPositiveButton(R.string.next, new ProfileSwitchClickListener(this));
            builder.setNegativeButton(R.string.details, new ConnectionErrorDetailsListener(this, message, changed));

            final Dialog dialog2 = builder.create();

            try {
                dialog2.show();
            } catch (final Exception e) {
            }

        }

        // Timers are refreshed when the title still shows something other than the active
        // profile's name.
        if (changed && !MainActivity.currentTitle.equals((Preferences.getInstance(context)).getActiveProfileName())) {
            EpgManager.getInstance(context).refreshTimers();
            EpgManager.getInstance(context).notifyListeners("PROFILE_CHANGED", (Object) null);
        }

        if (changed) {
            // Unterscheiden ob konkrete Profile oder schnelle Offline-Version angezeigt wird
            MainActivity.currentTitle = (Preferences.getInstance(context)).getActiveProfileName();
        }

        if (changed && switchedProf) {
            // Wenn eine aktive Verbindung da ist und diese auch erfolgreich eine Antwort geliefert hat
            if (!MainActivity.currentTitle.equals((Preferences.getInstance(context)).getActiveProfileName()))
                MainActivity.currentTitle = (Preferences.getInstance(context)).getActiveProfileName();

        } else if (!showErrors && !changed && !MainActivity.currentTitle.equals(context.getString(R.string.offline_title))){
            MainActivity.currentTitle = (context.getString(R.string.offline_title));
        }

        // Wenn die Verbindung wieder aktiv ist
        if (!dirty && changed) {
            EpgManager.log("onConnectionCheckTaskCompleted: Result " + changed + " Active profile: " + (Preferences.peekInstance()).activeProfileId, false, false, false);

            if (Preferences.getInstance(context).getPrefs().getBoolean(Preferences.getInstance(context).toProfileKey("offline_timer_available"), false)) {

                // Wenn auch Änderungen vorhanden waren
                Preferences.getInstance(context).putProfileBoolean("offline_timer_available", false);
                final List<TimerItem> timerList = EpgManager.getInstance(context).database.getActiveTimers();

                // Offline synchronisation
                if (timerList.size() > 0) {
                    final List comments = new ArrayList();

                    for (final TimerItem item : timerList) {
                        // Each active timer from the local database is sent again as a
                        // high-priority add task.
                        TaskManager.getInstance(context).addTask(
                                new TimerAddAction("Offline timer", BaseTask.TaskPriority.HIGH, item));

                        if (!comments.contains(item.getComment())) {
                            comments.add(item.getComment());
                        }
                    }
                }
            }

            boolean resumeUpdate = Preferences.getInstance(context).getPrefs().getBoolean(Preferences.getInstance(context).toProfileKey("check_resumeupdate"), true);

            // Wenn das Fortsetzen des Updates gewuenscht wird
            if (resumeUpdate) {
                boolean lastFailed = Preferences.getInstance(context).getPrefs().getBoolean(Preferences.getInstance(context).toProfileKey("lastUpdateFailed"), false);
                String lastUpdate = Preferences.getInstance(context).getPrefs().getString(Preferences.getInstance(context).toProfileKey("last_autoupdate"), null);
                String nextUpdate = Preferences.getInstance(context).getPrefs().getString(Preferences.getInstance(context).toProfileKey("next_autoupdate"), null);

                EpgManager.log("Last update: " + lastUpdate + " Next update: " + nextUpdate, false, false, false);

                // Both timestamps must be present and non-empty; a parse error leaves lastFailed
                // unchanged.
                if (!lastFailed && nextUpdate != null && nextUpdate.length() > 0 && lastUpdate != null && lastUpdate.length() > 0) {
                    try {
                        final Date parsedNextUpdate = EpgDatabase.dbDateTime().parse(nextUpdate);
                        final Date parsedLastUpdate = EpgDatabase.dbDateTime().parse(lastUpdate);
                        final Date now = new Date();

                        // A missed update is detected when last < next < now, e.g. last 10:00,
                        // next 12:00, now 13:00, so it is retried.
                        if (parsedLastUpdate.before(parsedNextUpdate) && parsedNextUpdate.before(now)) {
                            EpgManager.log("Skipped update. Retrying.", false, false, false);
                            lastFailed = true;
                        }
                    } catch (final ParseException e) {

                    }
                }

                if (lastFailed) {
                    EpgManager.log("Last update failed. Trying again", false, false, false);

                    // The retry alarm is set one minute from now and marked with "resumedUpdate".
                    final Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MINUTE, 1);

                    Preferences.getInstance(context).putProfileBoolean("resumedUpdate", true);

                    AlarmManagerReceiver.setAlarm(
                            context,
                            Preferences.getInstance(context).getPrefs().getBoolean(Preferences.getInstance(context).toProfileKey("check_dataupdate"), false),
                            Preferences.getInstance(context).getPrefs().getString(Preferences.getInstance(context).toProfileKey("update_interval"), "0"),
                            calendar.getTimeInMillis(), false, 124);
                }
            }

            // switchFromHandy uses the profile id recorded when the task was created;
            // switchToHandy reads "profile_type" through toProfileKey.
            boolean switchFromHandy = Preferences.getInstance(context).getStringForProfile("profile_type", "", activeProfileId).equals("Other");
            boolean switchToHandy = Preferences.getInstance(context).getPrefs().getString(Preferences.getInstance(context).toProfileKey("profile_type"), "").equals("Other");

            // Profil zum anderen Receiver gewechselt
            if (activeProfileId != (Preferences.getInstance(context)).activeProfileId && (switchFromHandy || switchToHandy)) {
                EpgManager.log("Other receiver switch happened", false, false, false);

                if (!EpgManager.getInstance(context).isReceiverSwitchBlocked())
                    TaskManager.getInstance(context).addTask(new EmptyContextTask("Receiver switch", BaseTask.TaskPriority.BACKGROUND_CUSTOM));
            }

            boolean autoRefreshTimers = Preferences.getInstance(context).getPrefs().getBoolean(Preferences.getInstance(context).toProfileKey("check_timer_autoupdate"), true);

            // When nothing blocks it, a timer refresh runs 5 seconds later; its last flag is true
            // only if neither profile is of type "Other".
            if (autoRefreshTimers && !EpgManager.getInstance(context).isReceiverSwitchBlocked() && !EpgManager.getInstance(context).isTimerRefreshRestricted()) {
                TaskManager.getInstance(context).addTaskDelayed(
                        new TimerRefreshAction("Timer Update", BaseTask.TaskPriority.BACKGROUND_CUSTOM,
                                true, !switchFromHandy && !switchToHandy), 5000);
            } else if (EpgManager.getInstance(context).isTimerRefreshRestricted() || EpgManager.getInstance(context).isReceiverSwitchBlocked()) {
                // While timer refresh is restricted or receiver switching is blocked, a background
                // refresh with both flags false is queued instead. If auto refresh is off and
                // nothing blocks, no refresh is queued.
                TaskManager.getInstance(context).addTaskDelayed(new TimerRefreshAction("Timer Update",
                        BaseTask.TaskPriority.BACKGROUND, false, false), 5000);
            }
        }

        if (dirty && !changed) {
            final boolean active = AppState.active;
        }

        // Clearing the flag here lets checkAutoSwitch start the next check.
        checkRunning = false;
        EpgManager.getInstance(context).notifyListeners("PROFILE_SEARCHING_DONE", (Object) null);
    }

    /**
     * Static setter that also returns the value it stored.
     */
    public static int setActiveProfileId(ProfileAutoSwitcher profileAutoSwitcher, int activeProfileId) {
        profileAutoSwitcher.activeProfileId = activeProfileId;
        return activeProfileId;
    }

    /**
     * Static accessor used by the dialog listeners to reach the owner's context.
     */
    public static Context getContext(ProfileAutoSwitcher owner) {
        return owner.context;
    }


}
