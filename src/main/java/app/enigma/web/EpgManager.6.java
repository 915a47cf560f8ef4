package app.enigma.web;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;

import app.database.EpgDatabase;
import app.listeners.Preferences;
import app.listeners2.TimerItem;
import app.model2.DatedLabel;
import app.model2.EpgEvent;
import app.model2.RecentList;
import app.model2.Service2;
import app.searchrequest.SearchQuery;
import de.zenrotec.dreamepg.NotificationAlarmReceiver;
import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds shared static state for timer alarms plus a per-instance cache of recording locations. The
 * statics are plain HashMap/ArrayList, so they assume single-threaded access.
 */
public class EpgManager {
	public static boolean debugEnabled = false;

	public static CopyOnWriteArrayList<String> logBuffer = new CopyOnWriteArrayList<String>();

	public static boolean loggingEnabled = false;

	public static EpgManager instance = null;

	public static boolean initialized = false;

	public static boolean busy = false;

	public static boolean altPlayerMode = false;

	public static Map<String, Integer> idsByName = new HashMap<String, Integer>();

	/**
	 * Keyed by TimerItem.computeHash(). The same number is used as the PendingIntent request code
	 * and the notification id, so all three must stay in step.
	 */
	public static Map<Integer, TimerItem> alarmTimers = new HashMap<Integer, TimerItem>();

	public static List<Integer> ignoredTimerIds = new ArrayList<Integer>();

	public static SearchQuery searchQuery = null;

	public static int counter = 0;

	public final CopyOnWriteArrayList<PropertyChangeListener> propertyListeners = new CopyOnWriteArrayList<PropertyChangeListener>();

	public final Map<Integer, ArrayList<DatedLabel>> eventsByBouquet = new HashMap<Integer, ArrayList<DatedLabel>>();

	public EpgDatabase database = null;

	public RecentList locations;

	/**
	 * The server flag that the cached locations were loaded with. A call with a different flag
	 * forces a reload.
	 */
	public boolean lastRecursive;

	public CopyOnWriteArrayList<TimerItem> timers;

	public Context context = null;

	public Activity activity = null;

	public PowerManager.WakeLock wakeLock;

	public WifiManager.WifiLock wifiLock;

	/**
	 * parent and dirname are joined with no separator, so parent needs a trailing slash:
	 * "/hdd/movie/" + "new" gives "/hdd/movie/new".
	 */
	public boolean createFolder(String parent, String dirname, boolean ssh) {
		log("Singleton: Start creating folder: " + parent
				+ dirname, false, false, false);

		boolean success = false;

		Enigma2Client rpc = Enigma2Client.getInstance();

		// Check if FTP connection is ok
		e.a.a.b.a.b_2 ftp = rpc.connectFtp(true);
		if (ftp != null) {
			try {
				// Check folder existence
				if (rpc.getProviders(ftp.c(parent))) {

					// Send a command to create the directory
					int reply = ftp.b(e.a.a.b.a.e_2.MKD.name(), parent
							+ dirname);

					if (a.b.c.a.e_2.e(reply))
						success = true;
				}
			} catch (IOException ex) {
				success = false;
			}
		}

		// Check output
		log("Singleton: Creation result "
				+ Boolean.valueOf(success).toString(), false, false,
				false);

		// Covers every FTP failure path: no connection, the existence check failing, a negative
		// MKD reply, or an IOException.
		if (success == false)
			success = rpc.makeDirectory(parent, dirname);
		return success;
	}

	public boolean scanLocation(String string, Activity activity,
			boolean recursive, String recordingTimestamp, EpgEvent event) {
		return Enigma2Client.getInstance().startStreamPlayback(activity, null,
				string, recursive, recordingTimestamp, event);
	}

	public boolean scanTimers(Service2 service, Activity activity,
			boolean playOnly, EpgEvent event) {
		return Enigma2Client.getInstance().playChannel(service, activity,
				playOnly, event);
	}

	/**
	 * Three modes. A non-empty filter fetches remote paths and syncs them. Otherwise manual asks
	 * the receiver, and if neither applies the cache or database is used.
	 */
	public RecentList loadLocations(boolean server, boolean manual,
			String filter) {

		if (filter != null && filter.length() > 0) {

			RecentList infos;
			// In this branch the follow_symlinks argument reads the same preference that selected
			// the branch.
			if (Preferences.getInstance(context).getPrefs()
					.getBoolean(Preferences.getInstance(context).getProfileKey("follow_symlinks"), false)) {

				// Get ftp file list filtered
				infos = Enigma2Client.getInstance().getFtpLocations(
						filter,
						Preferences.getInstance(context).getPrefs()
								.getBoolean(Preferences.getInstance(context).getProfileKey("follow_symlinks"), false),
						Preferences.getInstance(context).getPrefs()
								.getBoolean(Preferences.getInstance(context).getProfileKey("include_subdirs"), true));
				log("Singleton: Received locations from FTP #: "
						+ infos.items.size(), false, false,
						false);

				// Get ssh file list filtered
				RecentList infoSsh = Enigma2Client
						.getInstance()
						.findDirectories(
								filter,
								Preferences.getInstance(context)
										.getPrefs()
										.getBoolean(
												Preferences.getInstance(context).getProfileKey("follow_symlinks"),
												false));
				log("Singleton: Received locations from SSH #: "
						+ infoSsh.items.size(), false, false,
						false);

				// Search for ssh only folders which could not be transmitted
				// via FTP
				for (String sshItem : infoSsh.items) {
					if (!infos.items.contains(sshItem)) {
						// matches() anchors the whole string, so a path with any character outside
						// letters, digits, "-", ".", "_", space, "\" or "/" is dropped.
						// "/hdd/movie/Café" is rejected.
						String allowedPattern = "^[-a-zA-Z0-9._ \\\\\\/]+";
						Pattern p = Pattern.compile(allowedPattern);
						Matcher m = p.matcher(sshItem);

						if (m.matches()) {
							log("SSH only location: " + sshItem, false, false, false);
							infos.items.add(sshItem);
						}
					}
				}
			} else {
				infos = Enigma2Client.getInstance().getFtpLocations(
						filter,
						Preferences.getInstance(context).getPrefs()
								.getBoolean(Preferences.getInstance(context).getProfileKey("follow_symlinks"), false),
						Preferences.getInstance(context).getPrefs()
								.getBoolean(Preferences.getInstance(context).getProfileKey("include_subdirs"), true));
				log("Singleton: Received locations from FTP #: "
						+ infos.items.size(), false, false,
						false);
			}

			// Check if local locations differ from remote ones
			RecentList locs = loadLocations(false, false, null);
			RecentList suggestions = loadLocations(true, false, null);

			// Only counts remote paths that are missing locally. Paths removed on the receiver
			// alone never trigger a sync.
			int wordCount = 0;
			for (String s : infos.items) {
				if (!locs.items.contains(s)) {
					wordCount++;
				}
			}
			counter = wordCount;

			// If so replace all locations in local database with new remote
			// ones
			log("Singleton: New locations: " + wordCount, false, false, false);
			counter = wordCount;
			if (wordCount > 0) {
				database.syncLocations(infos,
						Preferences.getInstance(getContext())
								.getCustomProfileId());

				locations = database.getLocations(server,
						Preferences.getInstance(getContext())
								.getCustomProfileId());
				lastRecursive = server;

				// Get all root locations
				List<String> invisibleOnes = new ArrayList<String>();
				// A path stays visible if its remainder after a known prefix has at most one
				// "/"-separated segment. With suggestion "/media/hdd/movie/", "/media/hdd/movie/x"
				// gives "x" (1) and counts, "…/x/y" gives "x/y" (2) and does not. A prefix without
				// a trailing slash leaves "/x", which splits into 2.
				for (String orig : infos.items) {
					boolean isRoot = false;

					// Check only one level
					// Check suggestions
					for (String suggestion : suggestions.items) {
						if (orig.startsWith(suggestion)
								&& orig.replace(suggestion, "").split("/").length <= 1) {
							isRoot = true;
						}
					}

					// Check other locations
					if (isRoot == false) {
						for (String dir : infos.items) {
							if (!orig.equals(dir) && orig.startsWith(dir)
									&& orig.replace(dir, "").split("/").length <= 1) {
								isRoot = true;
							}
						}
					}
					// Paths that match neither check are collected here and passed to
					// setLocationsEnabled(…, false).
					if (isRoot == false)
						invisibleOnes.add(orig);
				}

				// Disable all root locations
				getInstance(activity).database.setLocationsEnabled(
						invisibleOnes, false);
			}

			return locations;
		} else {
			// Load locations from the receiver if requested
			if (manual) {
				// StrictMode.permitAll stops the main-thread network check from throwing. The
				// relaxed policy stays on this thread after the call.
				if (android.os.Looper.myLooper() == android.os.Looper
						.getMainLooper()) {
					log("You are on the main thread. Avoid network connection here",
							false, false, false);
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(policy);
				}
				locations = Enigma2Client.getInstance().getLocation();

				// A null or empty reply falls through to the database without syncing, so stored
				// locations survive a failed fetch.
				if (locations != null && locations.items.size() > 0) {
					log("Singleton: Received locations #: "
							+ locations.items.size(), false, false,
							false);

					// The stored flags are only starting values. The loop below can set them true
					// but never false.
					boolean mediaHddTrash = Preferences.peekInstance()
							.getPrefs().getBoolean(Preferences.peekInstance().getProfileKey("mediaHddTrashDirExists"),
									false);
					boolean hddTrash = Preferences.peekInstance().getPrefs()
							.getBoolean(Preferences.peekInstance().getProfileKey("hddTrashDirExists"), false);
					boolean hddTrashcan = Preferences.peekInstance().getPrefs()
							.getBoolean(Preferences.peekInstance().getProfileKey("hddTrashcanDirExists"), false);
					boolean mediaHddTrashcan = Preferences.peekInstance()
							.getPrefs()
							.getBoolean(Preferences.peekInstance().getProfileKey("mediaHddTrashcanDirExists"), false);
					boolean hdd = Preferences.peekInstance().getPrefs()
							.getBoolean(Preferences.peekInstance().getProfileKey("hddMovieExists"), false);
					boolean mediaHdd = Preferences.peekInstance().getPrefs()
							.getBoolean(Preferences.peekInstance().getProfileKey("mediaHddMovieExists"), false);

					for (String s : locations.items) {
						// Appending "/" lets "/hdd/movie" and "/hdd/movie/" both match.
						if (!s.endsWith("/")) {
							s = s + "/";
						}

						if (s.equals("/hdd/movie/")) {
							hdd = true;
						}
						if (s.equals("/media/hdd/movie/")) {
							mediaHdd = true;
						}
						if (s.equals("/hdd/movie/.Trash/")) {
							hddTrash = true;
						}
						if (s.equals("/media/hdd/movie/.Trash/")) {
							mediaHddTrash = true;
						}
						if (s.equals("/hdd/movie/trashcan/")) {
							hddTrashcan = true;
						}
						if (s.equals("/media/hdd/movie/trashcan/")) {
							mediaHddTrashcan = true;
						}
					}

					// Set a default movie location if none is set
					String movieLocation = Preferences.getInstance(context)
							.getPrefs()
							.getString(Preferences.getInstance(context).getProfileKey("edittext_movie_dir"), "");
					// Runs only while no movie dir is set. /hdd/movie is used when seen or when
					// neither path is seen.
					if (movieLocation == null || movieLocation.length() == 0 ) {
						String movieDir = "/hdd/movie";

						if (hdd == true)
							movieDir = "/hdd/movie";
						else if (mediaHdd == true)
							movieDir = "/media/hdd/movie";

						log("Setting default movie dir to: " + movieDir, false, false, false);

						Preferences.getInstance(context).putProfileString(
								"edittext_movie_dir", movieDir);
					}

					// Set a default trash location if none is set
					String trashLocation = Preferences.getInstance(context)
							.getPrefs()
							.getString(Preferences.getInstance(context).getProfileKey("edittext_trash_dir"), "");
					// Priority: /hdd .Trash, /media/hdd .Trash, /hdd trashcan, /media/hdd
					// trashcan. With none seen it falls back to /hdd/movie/.Trash.
					if (trashLocation == null || trashLocation.length() == 0) {
						String trashDir = "/hdd/movie/.Trash";
						if (hddTrash == true)
							trashDir = "/hdd/movie/.Trash";
						else if (mediaHddTrash == true)
							trashDir = "/media/hdd/movie/.Trash";
						else if (hddTrashcan == true)
							trashDir = "/hdd/movie/trashcan";
						else if (mediaHddTrashcan == true)
							trashDir = "/media/hdd/movie/trashcan";

						log("Setting default trash dir to: " + trashDir, false, false, false);

						Preferences.getInstance(context).putProfileString(
								"edittext_trash_dir", trashDir);
					}

					database.syncLocations(locations,
							Preferences.getInstance(getContext())
									.getCustomProfileId());
					locations = database.getLocations(server,
							Preferences.getInstance(getContext())
									.getCustomProfileId());
					lastRecursive = server;
				} else {
					locations = database.getLocations(server,
							Preferences.getInstance(getContext())
									.getCustomProfileId());
					lastRecursive = server;
				}
			} else {
				// Use cached locations
				if (locations == null || server != lastRecursive) {
					locations = database.getLocations(server,
							Preferences.getInstance(getContext())
									.getCustomProfileId());

					// Load from the receiver if there are no local ones
					if (locations == null || locations.items.size() == 0) {
						// The filter is empty here, so the recursion takes the manual branch. That
						// branch never recurses again.
						locations = loadLocations(server, true, filter);
					}
					lastRecursive = server;
				}
			}

			return locations;
		}
	}

	/**
	 * Does nothing while busy or altPlayerMode is set. A null ignoreTimerId becomes -1.
	 */
	public void updateTimerAlarms(Integer ignoreTimerId) {
		boolean idle = true;
		if (busy || altPlayerMode)
			idle = false;

		if (idle) {
			if (ignoreTimerId == null)
				ignoreTimerId = -1;

			log("addAlarmForNextTimerEvents() Ignore: " + ignoreTimerId, false, false, false);

			List<Integer> ignoredIds = new ArrayList<Integer>();

			// 1. Check active notifications
			try {
				// Check notifications
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// getActiveNotifications needs API 23. On older devices ignoredIds stays empty, so
				// every tracked alarm except ignoreTimerId is cancelled.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					for (int i = 0; i < notificationManager
							.getActiveNotifications().length; i++) {

						int id = notificationManager
								.getActiveNotifications()[i].getId();
						// A shown notification keeps its alarm only if its stored timer still
						// matches an entry in this.timers.
						if (alarmTimers.containsKey(id) == true) {
							// Check if id still exists in timer list

							TimerItem notifiedItem = alarmTimers.get(id);
							boolean found = false;
							for (TimerItem item : this.timers) {
								if (item.matches(notifiedItem)) {
									found = true;
								}
							}

							if (found) {
								ignoredIds.add(Integer.valueOf(id));

								log("Active notifications ignored "
										+ notificationManager
												.getActiveNotifications()[i]
												.getId(), false, false, false);
							}
						}
					}
				}

				// 2. Cancel all alarms which are not shown as active
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);

				// Removals are gathered and applied after the loop to avoid modifying the HashMap
				// while iterating its keySet.
				List<Integer> toDelete = new ArrayList<Integer>();
				for (Integer id : alarmTimers.keySet()) {

					if (ignoredIds.contains(id) == false && id.intValue() != ignoreTimerId) {
						log("Cancelling timer because it is not active "
								+ id, false, false, false);

						// Cancelling needs a PendingIntent that matches the registered one: same
						// request code and same receiver component. Extras are not part of the
						// match.
						Intent intent = new Intent(context,
								NotificationAlarmReceiver.class);
						PendingIntent sender = PendingIntent.getBroadcast(
								context, id, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);

						notificationManager.cancel(id);
						alarmManager.cancel(sender);

						// Cancel the second alarm registered under id + 1000
						PendingIntent sender2 = PendingIntent.getBroadcast(
								context, id + 1000, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						alarmManager.cancel(sender2);

						toDelete.add(id);
					}
				}

				for (Integer i : toDelete) {
					alarmTimers.remove(i);
				}

			} catch (Exception ex) {
				log("Exception cancelling timers " + ex.getMessage(), false, false, false);
			}

			// 3. Add alarms for the upcoming timers which are not shown as active
			if (Preferences.getInstance(context).getPrefs()
					.getBoolean(Preferences.getInstance(context).getProfileKey("check_timer_notification"), true)) {

				getServices();
				if (this.timers != null && this.timers.size() > 0) {
					TimerItem lastItem = null;

					Date now = getRecentDate();
					// Schedules the first pending timer, then only a run where each timer begins
					// before the previous lastItem ends. The first break stops adding alarms for
					// this call.
					for (TimerItem item : this.timers) {

						// Skip timers whose ids are on the ignore list
						boolean ignored = false; // indicator if timer was
													// ignored
						for (Integer ignore : ignoredTimerIds) {
							if (item.computeHash() == ignore.intValue()) {
								ignored = true;
							}
						}
						if (ignored)
							continue;

						boolean existsAlready = false;
						for (Integer i : alarmTimers.keySet()) {
							TimerItem timer = alarmTimers.get(i);
							if (timer.matches(item)) {
								existsAlready = true;
							}
						}
						if (existsAlready)
							continue;

						// After the first timer only add timers starting
						// before the previous one ends
						if (lastItem != null) {
							// Once a run has started, an ended timer or one with no end stops the
							// loop. Before that, such a timer is just skipped below.
							if (item.endDate == null
									|| !item.endDate.after(now))
								break;
							if (item.beginDate == null)
								break;
							if (lastItem.endDate == null
									|| !item.beginDate.before(lastItem.endDate))
								break;
						}

						if (item.endDate == null
								|| !item.endDate.after(now))
							continue;

						// Do not add timers which are active now and are
						// already added
						if (ignoredIds.contains(item.computeHash()) == false
								&& item.computeHash() != ignoreTimerId) {

							log("Add timer notification "
									+ new Integer(item.computeHash()).toString(),
									false, false, false);

							int idx = item.computeHash();
							Date beginDate = item.beginDate;
							Date currentDate = getRecentDate();
							// A timer that has already started fires 5 s from now. Begin 19:45
							// with now 20:00:00 schedules 20:00:05.
							if (beginDate.before(currentDate)) {
								Calendar cal = GregorianCalendar.getInstance();
								cal.setTime(currentDate);
								cal.add(Calendar.SECOND, 5);
								beginDate = cal.getTime();
							}

							Intent intent = new Intent(context,
									NotificationAlarmReceiver.class);
							intent.putExtra("timerid", idx);
							intent.putExtra("action", "NOTIFY");
							log("Adding title " + item.serviceName, false, false, false);
							intent.putExtra("title", item.serviceName);
							// Name and directory merge: if one contains the other, the longer one
							// is used, otherwise they are joined with a space. A missing part
							// falls back to the other, then to "". name "News", directory
							// "/hdd/movie/News" gives the directory.
							String timername = "";
							if (item.name != null && item.name.length() != 0) {
								if (item.directory != null && item.directory.length() != 0) {
									if (!item.directory.equals(item.name)) {
										if (item.name.contains(item.directory))
											timername = item.name;
										else if (item.directory
												.contains(item.name))
											timername = item.directory;
										else
											timername = item.name + " "
													+ item.directory;
									} else {
										timername = item.name;
										if (timername == null)
											timername = "";
									}
								} else {
									timername = item.name;
									if (timername == null)
										timername = "";
								}
							} else {
								timername = item.directory;
								if (timername == null)
									timername = "";
							}
							intent.putExtra("desc", timername);

							intent.putExtra("start", EpgDatabase.dbDateTime()
									.a(beginDate.getTime()));
							// The "end" extra is left out when endDate is null.
							if (item.endDate != null)
								intent.putExtra("end", EpgDatabase.dbDateTime()
										.a(item.endDate.getTime()));
							PendingIntent sender = PendingIntent.getBroadcast(
									context, idx, intent,
									PendingIntent.FLAG_UPDATE_CURRENT);

							// Add to existing alarms
							alarmTimers.put(Integer.valueOf(idx), item);

							// Schedule the alarm
							AlarmManager alarmManager = (AlarmManager) context
									.getSystemService(Context.ALARM_SERVICE);

							log("Adding notification alarm ID " + idx + " Timer: "
									+ item.serviceName + " Time: "
									+ EpgDatabase.dbDateTime().a(beginDate.getTime()),
									false, false, false);

							scheduleExactAlarm(alarmManager, beginDate, sender);
						}

						lastItem = item;
					}
				}
			}
		}
	}
	
	/**
	 * Nothing is acquired while busy or altPlayerMode is set. Any exception is only logged, and
	 * the caller continues without locks.
	 */
	public void acquireWakeLocks(Context ctx, boolean wifi, boolean processor) {
		try {
			
			// Aquire wake lock
			if (processor && !busy && !altPlayerMode) {
				log("Aquiring wake lock", false, false, false);
				
				// Called before this.wakeLock is replaced by a new lock.
				releaseWakeLocks();
	
				PowerManager powerManager = (PowerManager) ctx
						.getSystemService(Context.POWER_SERVICE);
	
				this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"dreamEPG:SyncWakeLock");
	
				if (wakeLock != null && !wakeLock.isHeld()) {
					log("Aquiring wake lock: Start", false, false, false);
					wakeLock.acquire();
					log("Aquiring wake lock: Finished", false, false, false);
				}
	
				log("Aquiring wake lock: Ready", false, false, false);
			}
			
			if (wifi && !busy && !altPlayerMode) {
				boolean enabledAirplane = false;
				try {
					// From API 17 the airplane setting lives in Settings.Global, before that in
					// Settings.System. A read failure counts as airplane mode off.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						enabledAirplane = Settings.Global.getInt(ctx
								.getContentResolver(),
								Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
					} else {
						enabledAirplane = Settings.System.getInt(ctx
								.getContentResolver(),
								Settings.System.AIRPLANE_MODE_ON, 0) != 0;
					}
				} catch (Exception ex) {
					logError("Exception inisAirplaneModeOn", ex);
					enabledAirplane = false;
				}
				
				// In airplane mode Wi-Fi is left untouched.
				if (!enabledAirplane) {
					WifiManager myWifiManager = null;
					if (activity != null) {
						// The application context keeps the WifiManager from being tied to the
						// activity's lifetime.
						myWifiManager = (WifiManager) activity
								.getApplicationContext().getSystemService(
										Context.WIFI_SERVICE);
					} else {
						myWifiManager = (WifiManager) ctx
								.getSystemService(Context.WIFI_SERVICE);
					}
	
					wifiLock = myWifiManager.createWifiLock(
							WifiManager.WIFI_MODE_FULL, "dreamEPG:SyncWifiLock");
					wifiLock.acquire();
	
					myWifiManager.setWifiEnabled(true);
	
					log("WIFILock held: "
							+ (wifiLock != null ? wifiLock.isHeld() : ""),
							false, false, false);
	
					log("WIFI enabled: " + myWifiManager.isWifiEnabled(), false,
							false, false);
	
					if (myWifiManager.getConnectionInfo() != null)
						log("WIFI connection: "
								+ myWifiManager.getConnectionInfo().getSSID(),
								false, false, false);
	
					ConnectivityManager connectivityManager = (ConnectivityManager) ctx
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (connectivityManager.getActiveNetworkInfo() != null) {
						log("Connected: "
								+ connectivityManager.getActiveNetworkInfo()
										.isConnected(), false, false, false);
						log("ConnectedOrConnecting: "
								+ connectivityManager.getActiveNetworkInfo()
										.isConnectedOrConnecting(), false,
								false, false);
					}
	
					wakeUpWifi(ctx);
				}
			}
		} catch (Exception ex) {
			logError("Exception in aquireWakeLock", ex);
		}
	}

	public String formatDate(Date date, boolean shortForm) {
		return formatDate(date, shortForm, false, false, false, false);
	}

	public String formatDate(Date date, boolean shortForm, boolean full,
			boolean today, boolean dateWeekday, boolean yearWeekday) {
		return formatDateWithShortDay(date, shortForm, full, today, dateWeekday,
				yearWeekday, false);
	}

	/**
	 * Returns "" for a null date. Today and tomorrow are found by comparing date-only strings
	 * against the device clock, not by time arithmetic.
	 */
	public String formatDateWithShortDay(Date date, boolean shortForm,
			boolean full, boolean today, boolean dateWeekday,
			boolean yearWeekday, boolean forceShortToday) {

		if (date != null) {
			Date currentDate = new Date();
			String currentStr = EpgDatabase.dateOnlyFormat().b
					.a(currentDate);
			String dateStr = EpgDatabase.dateOnlyFormat().b.a(date);

			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_YEAR, 1);
			String tomorrowStr = EpgDatabase.dateOnlyFormat()
					.a(cal.getTime());

			if (currentStr.equals(dateStr)) {
				if (forceShortToday)
					return getStringById(R.string.today_short);
				else
					return getStringById(R.string.today);
			} else if (tomorrowStr.equals(dateStr)) {
				if (forceShortToday)
					return getStringById(R.string.tomorrow_short);
				else
					return getStringById(R.string.tomorrow);
			} else {
				if (full) {
					// Built once, using the locale current at first use, and then reused for every
					// later call.
					if (EpgDatabase.cachedFormatO == null) {
						EpgDatabase.cachedFormatO = e.a.a.a.c.e_2
								.a(
										EpgDatabase.timePattern(9),
										EpgDatabase.currentLocale());
					}
					return EpgDatabase.cachedFormatO.b.a(date);
				} else if (shortForm) {
					if (today) {
						// Takes the first two characters of the weekday name, "Monday" to "Mo". A
						// shorter name would throw.
						if (forceShortToday)
							return EpgDatabase.weekdayFormat().b.a(date)
									.substring(0, 2)
									+ " "
									+ EpgDatabase.dayMonthFormat().b.a(date);
						else
							return EpgDatabase.weekdayFormat().b.a(date)
									.substring(0, 2)
									+ " "
									+ EpgDatabase.dayMonthFormat().b.a(date);
					} else
						return EpgDatabase.dayMonthWeekdayFormat().b.a(date);
				} else {
					// long form
					if (dateWeekday)
						return EpgDatabase.dayMonthWeekdayFormat().b.a(date);
					else {
						if (yearWeekday)
							return EpgDatabase.weekdayLongFormat().b.a(date);
						else
							return EpgDatabase.weekdayDateFormat().b.a(date);
					}
				}
			}
		}
		return "";
	}

	public boolean checkLocation(String dir, int events, int lookahead) {
		return Enigma2Client.getInstance().sendMessage(dir, events, lookahead);
	}

	public void startScan(Service2 ch, Activity activity) {
		startStreamCheck(ch, activity, true, null, null);
	}

	public boolean isTimerActive(int eventId) {
		return Enigma2Client.getInstance().sendPowerCommand(eventId);
	}

}
