/*
 * Central singleton that ties together the local EpgDatabase, the Enigma2Client receiver
 * connection, per-profile Preferences and the current Context or MainActivity. Most update methods
 * follow one path: fetch from the receiver, write the result to the database, refresh an in-memory
 * cache (bouquetCache and bouquetCacheAll, timers, locations, picon availability in
 * booleanSettings), then announce a named event such as BOUQUET_DATA_AVAILABLE through
 * notifyListeners. Lookup methods read those caches and fill them on first use, so a plain-looking
 * query can trigger a database read or a receiver call. The constructor derives static edition
 * flags from the app_version_code string, and logging, wake locks, timer alarms, backup file names
 * and feature restrictions all branch on them. RefreshTask counts free tuners in the background
 * and hands its result to handleStreamCheckResult, which picks the streaming path through
 * startStream.
 */
package app.enigma.web;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import app.model2.DatedLabel;
import app.model2.NamedValue;
import app.model2.RecentList;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.model2.SizePair;
import app.tasks.AndroidTvStreamTask;
import app.tasks.BaseTask;
import app.tasks.StreamTask;
import app.tasks.TaskManager;
import app.tasks.ZapAction;
import app.listeners2.TimerItem;
import app.adapter.BouquetSpinnerAdapter2;
import app.database.EpgDatabase;
import de.mindpipe.android.logging.log4j.LogConfigurator;
import org.apache.commons.lang3.time.FastDateFormat;
import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dreamepg.free.R;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.log4j.Logger;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.WindowManager;
import app.listeners.AppState;
import app.listeners.Preferences;
import app.model2.EpgEvent;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import app.backup2.BackupHelper;
import app.backup.BackupDialogFragment;
import app.backup.DreamFragment;
import app.model2.ProgramDetails;
import app.enigma.parser.EpgQuery;
import app.searchrequest.SearchQuery;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Iterator;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;
import app.dialogs.DataPolicyDialog;
import app.dialogs.TranscodingDialog;
import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import org.apache.log4j.Level;
import app.model2.SearchHit;
import app.tasks.MovieLinkAction;
import de.zenrotec.dreamepg.NotificationAlarmReceiver;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPCmd;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import android.provider.Settings;
import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import app.util.Strings;
import app.model2.FileEntry;
import app.model2.Indexable;
import app.epg.list.BasePagerAdapter;
import app.tasks.ContactTask;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.util.Collections;
import java.util.Random;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import app.model2.ProviderGroup;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

/**
 * Application-wide state, held partly in static flags and maps shared by all code and partly in
 * per-instance caches keyed by service ref, theme attribute or id.
 * Central holder for the database, context and activity, plus process-wide flags. The static
 * fields are shared by every instance.
 * Holds shared static state for timer alarms plus a per-instance cache of recording locations. The
 * statics are plain HashMap/ArrayList, so they assume single-threaded access.
 */
public class EpgManager {
	
	/**
	 * Formats the time prefix that log() puts on each logBuffer entry; the pattern is hours,
	 * minutes and seconds with a German locale.
	 */
	public static final FastDateFormat timeFormat = FastDateFormat.getInstance("HH:mm:ss", new Locale("de"));

	/**
	 * Cleared by restartApp just before the process exits; no other code in this class reads or
	 * sets it.
	 */
	public static boolean debugLogging = false;

	/**
	 * In-memory log read by getLogText. log() appends a timestamped line while isLogEnabled() is
	 * true and removes the oldest entry once more than 200 are held, so it tops out at 201 lines.
	 * Being copy-on-write, getLogText can iterate it while other threads append.
	 */
	public static CopyOnWriteArrayList<String> logBuffer = new CopyOnWriteArrayList<String>();

	public boolean flagU = false;
	public boolean debugBuild = false;
	public static boolean forceSync = false;
	/**
	 * Shared spinner adapter created lazily by getSpinnerAdapter from the first Context passed in;
	 * later Contexts are ignored while it exists.
	 */
	public static BouquetSpinnerAdapter2 epgCache = null;

	/**
	 * Filled by getInstance on first use. The constructor does not assign it, so an EpgManager
	 * built directly does not become the shared instance.
	 */
	public static EpgManager instance = null;

	/**
	 * Main logging switch, written only by setLoggingState; together with debugMode it makes
	 * isLogEnabled() true and so enables logcat output and logBuffer appends.
	 */
	public static boolean loaded = false;
	/**
	 * Set by setLoggingState from the profile's extended_logging preference when logging is
	 * switched on; switching logging off leaves the earlier value in place.
	 */
	public static boolean coverSearchRunning = false;

	/**
	 * Default bouquet cached by getDefaultBouquet; the same field is passed as the payload of
	 * AUTOTIMER_DATA_AVAILABLE and TIMER_DATA_AVAILABLE, so listeners get null until a default
	 * bouquet was resolved.
	 */
	public ServiceGroup bouquets;

	/**
	 * Edition flag set in the constructor when app_version_code is "7" or when dvbPlayerMode or
	 * flagM holds. It selects the player backup file name, log tag and log file, and the
	 * data-policy preference key, and it suppresses wake locks and timer alarms.
	 */
	public static boolean busy = false;
	/**
	 * Set in the constructor for app_version_code "8" or "9", for any isVersionGroupB code, or
	 * when flagN or dvbPlayerAltMode holds. Like busy it suppresses wake locks and timer alarms
	 * and makes updateTimerList save timers in buffered mode.
	 */
	public static boolean altPlayerMode = false;
	/**
	 * Set for app_version_code "10"; it implies busy and selects the dvbPlayer log tag and log
	 * file.
	 */
	public static boolean dvbPlayerMode = false;
	/**
	 * Set for app_version_code "15" or "16"; it implies altPlayerMode and selects the dvbPlayer
	 * log tag.
	 */
	public static boolean dvbPlayerAltMode = false;

	/**
	 * Set for app_version_code "11"; it implies busy and makes getStatusCode return 6769.
	 */
	public static boolean flagM = false;
	/**
	 * Set for app_version_code "12", "14" or "17"; it implies altPlayerMode and makes
	 * getStatusCode return 6769.
	 */
	public static boolean flagN = false;

	/**
	 * Read from the logToFileNew preference at the end of the constructor. When true, log() runs
	 * even with logging off and also writes every non-trace message to a file in the public
	 * Downloads directory.
	 */
	public static boolean debugMode = false;

	/**
	 * Maps a search query title to the notification id first given to it, so executeSearchRequests
	 * posts repeated results for the same title under one id and a newer notification replaces the
	 * older one.
	 */
	public static Map<String, Integer> searchNotificationIds = new HashMap<String, Integer>();
	/**
	 * Notification id (the timer's computeHash) to the timer whose alarm was scheduled under it.
	 * updateTimerAlarms adds an entry when it schedules an alarm, removes entries whose alarms it
	 * cancels, and checks it so the same timer is not scheduled twice.
	 */
	public static Map<Integer, TimerItem> alarmTimers = new HashMap<Integer, TimerItem>();

	/**
	 * Timer hashes added by addPendingChannel; updateTimerAlarms skips every timer whose
	 * computeHash appears here. Nothing in this class removes entries, so a skipped timer stays
	 * skipped for the life of the process.
	 */
	public static List<Integer> ignoredTimerIds = new ArrayList<Integer>();

	/**
	 * Cached copy of the database's current timers. It is null until getTimers or refreshTimers
	 * runs, and updateTimerList replaces it with a new list after each save rather than editing it
	 * in place.
	 */
	public CopyOnWriteArrayList<TimerItem> timers;
	/**
	 * Source of new search notification ids; it is incremented before use, so the first id handed
	 * out is 1001.
	 */
	public static int lastSearchNotificationId = 1000;

	/**
	 * Cached recording locations; lastRecursive records which server flag they were loaded with,
	 * and loadLocations reloads from the database when a call asks for the other flag.
	 */
	public RecentList locations;
	/**
	 * Log file configurator built by log() on the first file write in debugMode; while it is null
	 * the next file write configures the file appender.
	 */
	public static LogConfigurator cache = null;

	/**
	 * Log4j logger obtained right after the configurator is set up; log() writes file output
	 * through it.
	 */
	public static Logger log = null;
	
	/**
	 * Number of remotely found locations that were not yet in the local list, as counted by the
	 * filtered branch of loadLocations.
	 */
	public static int counter = 0;
	
	public static Map<Integer, Date> lastUpdate = null;
	/**
	 * Last default time zone id seen by checkTimeZoneChange; null until that method first runs.
	 */
	public static String lastAddress = null;
	
	/**
	 * A new list is built instead of clearing the old one, so code still iterating the previous
	 * list keeps a consistent snapshot while the cache moves on.
	 */
	public void refreshTimers() {
		log("Refresh cached timer list", false, false, false);
		timers = new CopyOnWriteArrayList<TimerItem>();
		timers.addAll(database.getCurrentTimers());
	}

	/**
	 * The server flag that the cached locations were loaded with; loadLocations compares it with
	 * each request to decide whether the cache fits.
	 */
	public boolean lastRecursive;

	/**
	 * Forgets picon availability and both database picon caches, so the next loadPicons or
	 * getPicon call has to ask the database again for every service.
	 */
	public void clearCaches() {
		booleanSettings.clear();
		EpgDatabase epgDatabase = database;
		epgDatabase.piconCache.clear();
		epgDatabase.piconFileCache.clear();
	}

	/**
	 * fetchBouquets fills both caches, but this returns bouquetCacheAll, the list taken before the
	 * one-tuner trim and the exclusion filter. Callers get the live cache object, so changing it
	 * changes what every other lookup sees.
	 */
	public List<ServiceGroup> getBouquetsForType(int bouquetType) {
		fetchBouquets(bouquetType, false, true);

		return bouquetCacheAll;
	}

	/**
	 * Collects the distinct service refs of the bouquets and passes them to the database's picon
	 * loader. Nothing happens unless picons are enabled and setup is complete; with loadAll false
	 * only the first bouquet is read. The one-tuner edition asks the receiver first and falls back
	 * to stored bouquets on any exception; the other editions read stored bouquets directly.
	 */
	public void updatePicons(boolean loadAll) {
		Preferences appConfig = Preferences.peekInstance();
		String key = appConfig.toProfileKey("check_usepicons");

		if (appConfig.getPrefs().getBoolean(key, true)) {
			appConfig = Preferences.peekInstance();
			key = appConfig.toProfileKey("setup_complete");
			if (appConfig.getPrefs().getBoolean(key, false)) {
				List<ServiceGroup> bouquetsTmp = null;
				List<String> services = new ArrayList<String>();

				if (hasOneTuner()) {
					try {
						// Network access on the main thread would be rejected by StrictMode, so
						// the thread policy is opened up before the receiver is contacted.
						if (Looper.myLooper() == Looper.getMainLooper()) {
							StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
							log("Disabled strict mode", false, false, false);
						}

						bouquetsTmp = Enigma2Client.getInstance().getBouquets(context, false);
					} catch (Exception e) {
						bouquetsTmp = getInstance(context).database.getBouquets(0, true);
					}
				} else
					bouquetsTmp = getInstance(context).database.getBouquets(0, true);

				if (bouquetsTmp != null) {
					for (ServiceGroup bouquet : bouquetsTmp) {
						List<Service2> s = bouquet.services;
						
						// The one-tuner edition reads allServices instead of services, so its
						// picons cover every service in the bouquet.
						if (hasOneTuner())
							s = bouquet.allServices;
						
						// A service present in several bouquets is added once, in the order it was
						// first seen.
						for (Service2 service : s)
							if (!services.contains(service.getServiceRef()))
								services.add(service.getServiceRef());

						if (!loadAll)
							break;
					}

					// Runs once per call with the collected list; a null bouquet list skips it,
					// while an empty list still reaches the database.
					database.loadPicons(services);
				}
			}
		}
	}

	/**
	 * Any screen with a side longer than 1700 pixels uses HD icons, e.g. 1920x1080 qualifies and
	 * 1280x720 does not. Both size getters return 0 without an activity, so then only the
	 * alwaysHDIcon preference decides.
	 */
	public boolean useHdIcon() {
		if (getScreenWidth() > 1700 || getScreenHeight() > 1700) {
			return true;
		}

		Preferences appConfig = Preferences.getInstance(context);
		String key = appConfig.toProfileKey("alwaysHDIcon");

		return (appConfig.getPrefs().getBoolean(key, false));
	}

	/**
	 * Wide picons need HD icons and a maxPiconWidth above 200; the default of 100 keeps this false
	 * until the preference is changed.
	 */
	public boolean usePiconsWide() {
		if (useHdIcon()) {
			Preferences appConfig = Preferences.getInstance(context);
			String key = appConfig.toProfileKey("maxPiconWidth");

			long maxWidth = appConfig.getPrefs().getLong(key, 100);

			if (maxWidth > 200)
				return true;
		}

		return false;
	}

	/**
	 * Only the player editions (busy or altPlayerMode) filter out excluded bouquets. The loop runs
	 * from the end so removing an entry does not shift the indices still to be visited; any
	 * exception stops the filtering and is ignored.
	 */
	public final void removeExcludedBouquets() {
		if (busy || altPlayerMode) {
			try {
				Preferences appConfig = Preferences.getInstance(activity);
				String key = appConfig.toProfileKey("excluded_bouquets");
				Set<String> ignoredBouquets = appConfig.getPrefs().getStringSet(key, null);

				if (ignoredBouquets != null && ignoredBouquets.size() > 0) {
					for (int i = bouquetCache.size() - 1; i >= 0; i--) {
						if (ignoredBouquets.contains(bouquetCache.get(i).getServiceRef()))
							bouquetCache.remove(i);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each lock is released and its field nulled, so calling this twice does nothing the second
	 * time. acquireWakeLocks calls it before taking a new wake lock, which also drops a wifi lock
	 * taken earlier.
	 */
	public void releaseLocks() {
		log("removeWakeLock()", false, false, false);

		try {
			if (this.wakeLock != null) {
				log("Removing wakelock", false, false, false);
				this.wakeLock.release();
				this.wakeLock = null;
			}

			if (this.wifiLock != null) {
				log("Removing Wifi Lock", false, false, false);
				this.wifiLock.release();
				this.wifiLock = null;
			}
		} catch (Exception e) {
			log("ERROR removing Wakelock: " + e.getMessage(), false, false, false);
		}
	}

	/**
	 * Skipped while fetchBouquets is rebuilding the cache, so a fetch in progress never sees its
	 * list emptied; otherwise the database's own bouquetCache reference is dropped as well.
	 */
	public void clearBouquets() {
		if (!bouquetUpdating) {
			bouquetCache.clear();

			database.bouquetCache = null;
		}
	}

	/**
	 * Clears and immediately refills the caches for the current profile. BOUQUET_DATA_AVAILABLE is
	 * sent in every case, including when the reload was skipped because fetchBouquets was running.
	 */
	public void reloadBouquets() {

		// Only reload if not already reloading
		if (!bouquetUpdating) {
			bouquetCache.clear();

			database.bouquetCache = null;

			int curCustomProfileId = Preferences.getInstance(getContext()).getCustomProfileId();
			getBouquetsByType(curCustomProfileId);
		}

		getInstance(context).notifyListeners("BOUQUET_DATA_AVAILABLE", null);
	}

	/**
	 * True when setLoggingState switched logging on, or when the file-logging preference set
	 * debugMode.
	 */
	public static boolean isLogEnabled() {
		return loaded || debugMode;
	}

	/**
	 * Replaces the whole tags table with the receiver's list in one transaction: every row is
	 * deleted, then each tag is inserted with the same timestamp. When the receiver returns null
	 * the table is kept and the stored tags are returned, without a TAGS_DATA_AVAILABLE event.
	 */
	public List<NamedValue> updateTags() {
		log("Singleton: Start updating tags", false, false, false);
		List<NamedValue> tags = Enigma2Client.getInstance().fetchTags();

		if (tags != null) {
			log("Singleton: Received tags #" + tags.size(), false, false, false);

			EpgDatabase epgDatabase = database;
			epgDatabase.db.beginTransactionNonExclusive();
			epgDatabase.db.delete("tags", null, null);

			Date now = new Date();
			List<ContentValues> rows = new ArrayList<ContentValues>();

			for (NamedValue tag : tags) {
				// Double quotes are stripped from each name, e.g. a received value "\"News\"" is
				// stored as News.
				String tagName = tag.value.replace("\"", "");
				ContentValues values = new ContentValues();
				values.put("timestamp", EpgDatabase.dbDateTime().format(now));
				values.put("tagname", tagName);
				rows.add(values);
			}

			for (ContentValues values : rows) {
				epgDatabase.db.insert("tags", null, values);
			}

			// Marking the transaction successful before ending it commits the delete and all
			// inserts together.
			epgDatabase.db.setTransactionSuccessful();
			epgDatabase.db.endTransaction();

			notifyListeners("TAGS_DATA_AVAILABLE", tags);
			return tags;
		}

		return getTags();
	}

	/**
	 * Three paths. With zapFirst it queues a zap task, blocks one second, then queues a StreamTask
	 * bound to the activity. With tunerCount below 1 it asks the user through a dialog. Otherwise,
	 * for a non-null service, it queues an AndroidTvStreamTask when androidTvId is set, else a
	 * StreamTask; a null service on this path does nothing.
	 */
	public void startStream(Activity activity, int tunerCount, Service2 service, boolean streamFlag, boolean zapFirst, boolean playerFlag,
			String androidTvId, EpgEvent callback) {
		String serviceName = service != null ? service.name : "Unknown";

		if (zapFirst) {
			TaskManager.getInstance(activity).addTask(new ZapAction("Zap" + serviceName, BaseTask.TaskPriority.HIGH, service));

			try {
				// The pause gives the zap task a head start before the stream task is queued; it
				// blocks the calling thread for the full second.
				Thread.sleep(1000L);
			} catch (Exception e) {
			}

			TaskManager.getInstance(activity)
					.addTask(new StreamTask("Stream " + serviceName, BaseTask.TaskPriority.HIGH, service, streamFlag, playerFlag, callback, activity));
		} else if (tunerCount < 1) {
			// Only one tuner: ask before zapping away from the current channel
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, getDialogTheme());
			builder.setTitle(R.string.zap);
			builder.setMessage(R.string.only_one_tuner);
			// Yes zaps and streams, No streams without zapping, and the neutral button goes to
			// ZapAlwaysListener; all three receive the same service and flags.
			builder.setPositiveButton(R.string.yes, new ZapStreamListener(this, activity, serviceName, service, streamFlag, playerFlag));
			builder.setNegativeButton(R.string.no, new StreamClickListener(this, service, activity, serviceName, streamFlag, playerFlag));
			builder.setNeutralButton(R.string.always, new ZapAlwaysListener(this, activity, serviceName, service, streamFlag, playerFlag));

			try {
				// show() can throw when the activity is no longer able to host a window; the
				// failure is ignored and no stream starts.
				builder.create().show();
			} catch (Exception e) {
			}
		} else if (service != null) {
			// handleStreamCheckResult passes its url2 argument here, so a non-null value routes
			// the stream to an Android TV device instead of the local player.
			if (androidTvId != null) {
				TaskManager.getInstance(activity).addTask(
						new AndroidTvStreamTask("Stream Android TV " + serviceName, BaseTask.TaskPriority.HIGH, service, true, androidTvId, null, null));
			} else {
				TaskManager.getInstance(activity)
						.addTask(new StreamTask("Stream " + serviceName, BaseTask.TaskPriority.HIGH, service, streamFlag, playerFlag, callback, null));
			}
		}
	}

	/**
	 * Returns the filtered bouquetCache for the profile id, loading it on first use; saved is
	 * true, so an empty database triggers a receiver update inside fetchBouquets.
	 */
	public List<ServiceGroup> getBouquetsByType(int bouquetType) {
		return fetchBouquets(bouquetType, false, true);
	}

	/**
	 * With a non-empty address the filtered branch of loadLocations runs, listing directories over
	 * FTP and possibly SSH; the returned count is the size of the resulting location list.
	 */
	public int updateLocations(String address) {
		log("Updating locations from " + address, false, false, false);

		RecentList r = getInstance(context).loadLocations(true, true, address);

		log("Singleton: Received locations #" + r.items.size(), false, false, false);
		notifyListeners("LOCATIONS_DATA_AVAILABLE", r);

		return r.items.size();
	}

	/**
	 * Returns true when the receiver sent a list and it was saved, and also when it sent null
	 * while lastResponse is empty. It returns false when lastResponse holds text after a null
	 * list, or when any exception occurs. When notifyListeners is set, AUTOTIMER_DATA_AVAILABLE is
	 * sent on both non-exception paths.
	 */
	public boolean updateAutotimers(boolean notifyListeners) {
		boolean result = false;

		try {
			log("Singleton: Start updating autotimerlist", false, false, false);
			ArrayList events = new ArrayList();
			List receivedEvents = Enigma2Client.getInstance().getAutoTimers();

			if (receivedEvents != null) {
				events.addAll(receivedEvents);

				log("Singleton: Received autotimerlist #events: " + events.size(), false, false, false);
				database.saveAutotimers(events, false, Preferences.getInstance(context).getCustomProfileId());

				if (notifyListeners)
					notifyListeners("AUTOTIMER_DATA_AVAILABLE", bouquets);

				log("Singleton: Done saving autotimerlist", false, false, false);

				return true;
			}

			if (notifyListeners)
				notifyListeners("AUTOTIMER_DATA_AVAILABLE", bouquets);

			// After a null list, non-empty response text counts as failure; an empty response
			// counts as success with nothing to save.
			if (Enigma2Client.getInstance().lastResponse != null && Enigma2Client.getInstance().lastResponse.length() > 0)
				return result;

			result = true;
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Cuts a title before an SxxEyy code and then before the first '('. Trace: "Show S01E02
	 * (Pilot)" becomes "Show XXXXXX (Pilot)", is cut one character before the marker to "Show",
	 * and has no '(' left. "News (2)" has no code and is cut to "News". Null returns an empty
	 * string; exceptions are swallowed and return the value built so far.
	 */
	public static String stripEpisodeCode(String s) {
		String result = s;

		try {
			if (s == null)
				return "";

			Pattern p = Pattern.compile("S[0-9][0-9]E[0-9][0-9]");
			Matcher m = p.matcher(s);

			if (m.find()) {
				result = m.replaceAll("XXXXXX");
				result = result.substring(0, result.indexOf("XXXXXX") - 1);
			}

			if (result.contains("("))
				result = result.substring(0, result.indexOf("(") - 1);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Uses the system resources, so the value reflects the device display and font scale rather
	 * than any activity configuration.
	 */
	public static float getScaledDensity() {
		return Resources.getSystem().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Prefers the stored application Context, then the activity; null only when neither was ever
	 * set.
	 */
	public Context getContext() {
		if (context != null)
			return context;

		if (activity != null)
			return activity;

		return null;
	}

	/**
	 * Picon availability per service ref, filled by loadPicons from the database. A key that is
	 * present means the ref was already checked; getPicon and hasPicon treat a null value as no
	 * picon.
	 */
	public final Map<String, Boolean> booleanSettings = new HashMap<String, Boolean>();

	/**
	 * Resolved colour values keyed by theme attribute id, filled by getColorFromAttr; nothing in
	 * this class clears it.
	 */
	public final Map<Integer, Integer> channelCounts = new HashMap<Integer, Integer>();
	/**
	 * Resolved resource ids keyed by theme attribute id, filled by getThemeResourceId.
	 */
	public final Map<Integer, Integer> channelCounts2 = new HashMap<Integer, Integer>();

	/**
	 * Overview time labels per bouquet id, built by getOverviewItems and reused when it is called
	 * with useCache.
	 */
	public final Map<Integer, ArrayList<DatedLabel>> eventsByBouquet = new HashMap<Integer, ArrayList<DatedLabel>>();

	/**
	 * Copy-on-write so addListener can replace entries while the list is being iterated elsewhere.
	 */
	public final CopyOnWriteArrayList<PropertyChangeListener> propertyListeners = new CopyOnWriteArrayList<PropertyChangeListener>();

	/**
	 * Re-entry guard for updateTimerList: it is set for one run and reset in a finally block, and
	 * a call that finds it set returns false at once.
	 */
	public boolean dirty = false;

	/**
	 * Opened in the constructor and closed in finalize, so it lives as long as this object.
	 */
	public EpgDatabase database = null;

	/**
	 * The bouquets shown to the user: the stored list for the profile, trimmed to the first
	 * bouquet in the one-tuner edition and, in player editions, without excluded bouquets. Entries
	 * are added only inside fetchBouquets while it holds the lock on this list.
	 */
	public final CopyOnWriteArrayList<ServiceGroup> bouquetCache = new CopyOnWriteArrayList<ServiceGroup>();

	/**
	 * Copy of bouquetCache taken before the one-tuner trim and the exclusion filter; name lookups
	 * such as getChannelName search it so trimmed bouquets are still found.
	 */
	public final CopyOnWriteArrayList<ServiceGroup> bouquetCacheAll = new CopyOnWriteArrayList<ServiceGroup>();

	/**
	 * First non-null Context given to getInstance or the constructor; loadLicenseHtml overwrites
	 * it with its argument.
	 */
	public Context context = null;

	public DreamTimelineView timelineView = null;

	public DreamMagazineView magazineView = null;

	/**
	 * True while fetchBouquets runs; clearBouquets, reloadBouquets and updateBouquets leave the
	 * caches alone while it is set.
	 */
	public boolean bouquetUpdating;

	/**
	 * Time of the first hourly slot built by the last getOverviewItems run.
	 */
	public Date firstOverviewTime = null;

	/**
	 * Set whenever getInstance or the constructor receives a MainActivity; a later MainActivity
	 * replaces the earlier one.
	 */
	public Activity activity = null;

	/**
	 * Held by acquireWakeLocks and released by releaseLocks; the wifi lock below follows the same
	 * pair.
	 */
	public PowerManager.WakeLock wakeLock;
	public WifiManager.WifiLock wifiLock;

	/**
	 * The RefreshTask last started by startStreamCheck; handleStreamCheckResult cancels it and
	 * clears the field.
	 */
	public RefreshTask streamCheckTask;
	/**
	 * Lookup table for getGenreName, built on first use and extended with fallback entries for
	 * codes it did not list.
	 */
	public List<SizePair> genres;
	/**
	 * Genre text to numeric genre code, built once per instance by getGenreColor; the codes are
	 * the same numbers getGenreName looks up, e.g. Krimi maps to 17.
	 */
	public Map<String, Integer> bouquetTypes;

	/**
	 * Passes a null Context, so if no instance exists yet it is created without one and the
	 * edition flags keep their defaults.
	 */
	public static EpgManager getDefaultInstance() {
		return EpgManager.getInstance((Context) null);
	}

	/**
	 * Each entry is followed by a newline, so a non-empty buffer yields text ending in a newline
	 * and an empty buffer yields an empty string.
	 */
	public static String getLogText() {
		String result = "";

		for (String s : logBuffer) {
			result += s + "\n";
		}

		return result;
	}

	/**
	 * Creates the instance on first use. Later calls replace activity whenever a MainActivity is
	 * passed but set context only while it is still null, so the first non-null Context is kept.
	 */
	public static EpgManager getInstance(Context context) {

		if (instance == null) {
			instance = new EpgManager(context);
		}

		if (context != null)
			if (context instanceof MainActivity)
				instance.activity = (MainActivity) context;

		if (instance.context == null)
			instance.context = context;

		return instance;
	}

	/**
	 * Closes the database when the instance is garbage collected; the database stays open for as
	 * long as the singleton lives.
	 */
	@Override
	public void finalize() throws Throwable {
		database.close();
		super.finalize();
	}

	/**
	 * Separator goes before every entry once the builder holds text, e.g. ["A", "B"] gives "A /
	 * B". A leading empty entry adds nothing, so ["", "B"] gives "B".
	 */
	public static String joinWithSlash(List<String> list) {
		StringBuilder sb = new StringBuilder();

		for (String entry : list) {
			if (sb.length() != 0) {
				sb.append(" / ");
			}

			sb.append(entry);
		}

		return sb.toString();
	}

	/**
	 * Same joining rule as joinWithSlash with a single space, e.g. ["A", "B", "C"] gives "A B C".
	 */
	public static String joinWithSpace(List<String> list) {
		StringBuilder sb = new StringBuilder();

		for (String entry : list) {
			if (sb.length() != 0) {
				sb.append(" ");
			}

			sb.append(entry);
		}

		return sb.toString();
	}
	
	/**
	 * Opens the database before anything else, then records the Context and, for a MainActivity,
	 * the activity. Logging is switched on by the dbg string resource, or by a versionName ending
	 * in _debug if still off. Edition flags and premium are derived from app_version_code, and
	 * debugMode is read last through this.context, which is null when no Context was given.
	 */
	public EpgManager(Context context) {

		database = new EpgDatabase(context);
		database.openDatabase();
		
		if (context != null) {
			this.context = context;

			if (context instanceof MainActivity)
				this.activity = (Activity) context;
		}

		if (context != null && context.getResources() != null && context.getApplicationInfo() != null) {
			// The dbg resource must be exactly "1" to switch logging on; any other value switches
			// it off.
			setLoggingState("1".equals(context.getString(R.string.dbg)), context);
			
			try {
				// Any failure reading the package info, such as a null versionName, leaves
				// debugBuild false and logging as set above.
				this.debugBuild = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.endsWith("_debug");

				if (!loaded) {
					setLoggingState(debugBuild, context);
				}

			} catch (Exception e) {
			}
		} else {
			setLoggingState(loaded, context);
		}

		if (context != null && context.getResources() != null && context.getApplicationInfo() != null) {
			// Order matters: busy depends on dvbPlayerMode and flagM, and altPlayerMode on flagN
			// and dvbPlayerAltMode, so those are computed first. Example: code "15" sets
			// dvbPlayerAltMode and, through isVersionGroupB, altPlayerMode, while busy stays
			// false; code "11" sets flagM and therefore busy.
			dvbPlayerMode = "10".equals(getStringById(R.string.app_version_code));
			dvbPlayerAltMode = "15".equals(getStringById(R.string.app_version_code)) || "16".equals(getStringById(R.string.app_version_code));
			flagM = "11".equals(getStringById(R.string.app_version_code));
			flagN = "12".equals(getStringById(R.string.app_version_code)) || "14".equals(getStringById(R.string.app_version_code))
					|| "17".equals(getStringById(R.string.app_version_code));
			busy = "7".equals(getStringById(R.string.app_version_code)) || dvbPlayerMode || flagM;
			altPlayerMode = "8".equals(getStringById(R.string.app_version_code)) || "9".equals(getStringById(R.string.app_version_code)) || isVersionGroupB()
					|| flagN || dvbPlayerAltMode;
			// premium is set only here, so an instance created without a Context keeps it false.
			premium = !hasOneTuner();
		}

		Preferences appConfig = Preferences.getInstance(this.context);
		String key = appConfig.toProfileKey("logToFileNew");

		debugMode = appConfig.getPrefs().getBoolean(key, false);
	}
	
	
	/**
	 * True for app_version_code "1" or "3". It returns false when context is null even if an
	 * activity is set, which getStringById could have used.
	 */
	public boolean hasOneTuner() {
		if (context != null)
			return "1".equals(getStringById(R.string.app_version_code)) || "3".equals(getStringById(R.string.app_version_code));
		else
			return false;
	}

	/**
	 * True for app_version_code "5", "14" or "15"; used only to derive altPlayerMode.
	 */
	public boolean isVersionGroupB() {
		return "5".equals(getStringById(R.string.app_version_code)) || "14".equals(getStringById(R.string.app_version_code))
				|| "15".equals(getStringById(R.string.app_version_code));
	}

	/**
	 * Every theme id not starting with "light" counts as dark, including "amoled" and all "dark_"
	 * ids; the default "light" is not dark.
	 */
	public boolean isDarkTheme() {
		Preferences appConfig = Preferences.getInstance(activity);

		String key = appConfig.toProfileKey("theme_id");
		String theme = appConfig.getPrefs().getString(key, "light");

		if (theme != null && theme.startsWith("light"))
			return false;

		return true;
	}

	/**
	 * These six accessors return the static edition flags set by the constructor, so they mirror
	 * the first instance's build.
	 */
	public boolean isFlagI() {
		return busy;
	}

	public boolean isFlagK() {
		return dvbPlayerMode;
	}

	public boolean isFlagL() {
		return dvbPlayerAltMode;
	}

	public boolean isFlagJ() {
		return altPlayerMode;
	}

	public boolean isFlagM() {
		return flagM;
	}

	public boolean isFlagN() {
		return flagN;
	}

	/**
	 * Reads a remote text file line by line. Lines read before a read error are returned after the
	 * error is logged; failure to open the connection returns null.
	 */
	public List<String> loadInternetFileList() {
		try {
			log("Loading internet file list", false, false, false);
			getDefaultInstance().isFlagJ();

			InputStream stream = new URL("https://picons.example/images/picons/2.0/filename.txt").openStream();
			List<String> list;

			try {
				list = new ArrayList<String>();
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

				try {
					String line;

					while ((line = reader.readLine()) != null)
						list.add(line);
				} catch (Exception e) {
					logError("Exception readStream", e);
				} finally {
					reader.close();
				}
			} finally {
				stream.close();
			}

			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the service reference of the first service in bouquetCacheAll whose name equals
	 * channelName ignoring case, or null. getBouquets runs first so the caches are filled.
	 */
	public String getChannelName(String channelName) {
		if (channelName == null)
			return null;

		getBouquets();

		if (bouquetCacheAll != null) {
			for (ServiceGroup bouquet : bouquetCacheAll) {
				for (Service2 service : bouquet.allServices)
					if (channelName.equalsIgnoreCase(service.name))
						return service.getServiceRef();
			}
		}

		return null;
	}

	/**
	 * A null bouquet makes findServiceInBouquet search every bouquet, matching by reference or
	 * display name.
	 */
	public Service2 findChannel(String serviceReference) {
		return findServiceInBouquet((ServiceGroup) null, serviceReference);
	}

	/**
	 * A bouquet matches by reference or display name. saved is false here, so an empty database
	 * does not trigger a receiver update; the returned list is the live services list.
	 */
	public List<Service2> findBouquetChannels(String bouquetReference) {
		if (bouquetReference == null) {
			return null;
		}

		List<ServiceGroup> bouquets = fetchBouquets(Preferences.getInstance(getContext()).getCustomProfileId(), false, false);

		for (ServiceGroup bouquet : bouquets) {
			// A bouquet matches by either name or reference. Returns null when none matches.
			if (bouquetReference.equals(bouquet.getServiceRef()) || bouquetReference.equals(bouquet.getDisplayName())) {
				return bouquet.services;
			}
		}
		return null;
	}

	public boolean ensureBoxAwake(String currentChannelReference) {
		Enigma2Client client = Enigma2Client.getInstance();
		Preferences appConfig = Preferences.peekInstance();
		String key = appConfig.toProfileKey("edittext_host_internal");

		// Without a configured internal host the receiver is not contacted: the unreachable error
		// is recorded and false is returned.
		if (!client.isHostSet(appConfig.getPrefs().getString(key, ""))) {
			Enigma2Client.getInstance().setErrorMessage(Enigma2Client.unreachableError);

			return false;
		}

		// A WAKEUP is only sent when the first zap fails and isInStandby() returns true. The
		// result is then that of a single retry.
		if (!Enigma2Client.getInstance().zap(currentChannelReference) && Enigma2Client.getInstance().isInStandby()) {
			log("Box is in standby. Waking up...", false, false, false);

			Enigma2Client.getInstance().setPowerState(Enigma2Client.PowerCommand.WAKEUP);

			return Enigma2Client.getInstance().zap(currentChannelReference);
		}

		// Reached when the first zap succeeded, and also when it failed on a box that is not in
		// standby.
		return true;
	}

	/**
	 * Acquires a screen-bright wake lock that also wakes the device; the lock object is not stored
	 * in a field.
	 */
	public void turnScreenOn(Activity activity) {
		log("DEBUG: Turn on screen", false, false, false);

		((PowerManager) (context.getSystemService(Context.POWER_SERVICE)))
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "debug_tag").acquire();
	}

	/**
	 * Uses the profile's timezone preference. On first use it stores the device zone id there, so
	 * later calls keep that zone even if the device zone changes.
	 */
	public static TimeZone getTimeZone() {
		Preferences appConfig = Preferences.peekInstance();
		String key = appConfig.toProfileKey("timezone");
		String id = appConfig.getPrefs().getString(key, "");

		if (id.length() == 0) {
			id = TimeZone.getDefault().getID();
			Preferences.peekInstance().putProfileString("timezone", id);
		}

		return TimeZone.getTimeZone(id);
	}

	/**
	 * Computed once and kept in EpgDatabase.cachedInteger: device offset minus profile zone offset
	 * in milliseconds at the current instant. E.g. a device at UTC+2 with a profile zone of UTC+1
	 * gives 3600000; any exception stores 0.
	 */
	public static int getTimezoneOffset() {
		if (EpgDatabase.cachedInteger == null) {
			try {
				Date now = new Date();
				int offsetUTC = getTimeZone().getOffset(now.getTime());
				int offsetDevice = TimeZone.getDefault().getOffset(now.getTime());
				EpgDatabase.cachedInteger = offsetDevice - offsetUTC;
			} catch (Exception e) {
				EpgDatabase.cachedInteger = 0;
			}
		}

		return EpgDatabase.cachedInteger;
	}

	/**
	 * Gathers every non-loopback IPv4 address of all interfaces. One address is returned directly;
	 * with several, the first that is not one of two fixed addresses wins, else the first found.
	 * No address or an exception gives null.
	 */
	public static String getLocalIpAddress() {
		try {
			List<InetAddress> validAddresses = new ArrayList<InetAddress>();

			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses();

				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
						validAddresses.add(inetAddress);
				}
			}

			if (validAddresses.size() == 1)
				return validAddresses.get(0).getHostAddress().toString();

			// Prefer an address other than these two special ones
			if (validAddresses.size() > 0) {
				for (InetAddress inetAddress : validAddresses) {
					if (!inetAddress.getHostAddress().equals("192.168.1.49") && !inetAddress.getHostAddress().equals("192.168.49.1"))
						return inetAddress.getHostAddress().toString();
				}
			}

			if (validAddresses.size() > 0)
				return validAddresses.get(0).getHostAddress().toString();
		} catch (Exception e) {
		}
		return null;
	}

	public boolean isAmazonBuild() {
		return "Amazon".equals(getStringById(R.string.app_type));
	}

	/**
	 * True for app_version_code "3" or "4"; code "3" is also a one-tuner build.
	 */
	public boolean isVersionGroupA() {
		return "4".equals(getStringById(R.string.app_version_code)) || "3".equals(getStringById(R.string.app_version_code));
	}

	/**
	 * Screen height minus action bar minus the system status bar dimension, e.g. 1920 - 168 - 72 =
	 * 1680. Without an activity every part is 0, so the result is 0.
	 */
	public int getContentHeight() {
		int contentHeight = getScreenHeight() - this.getActionBarHeight();
		int statusBarHeight = 0;

		try {
			if (activity != null) {
				int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0)
					statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
				else
					statusBarHeight = 0;
			}
		} catch (Exception e) {
			statusBarHeight = 0;
		}

		return contentHeight - statusBarHeight;
	}

	/**
	 * Entries are stored comma-separated; an empty preference yields a list holding one empty
	 * string because splitting "" returns one element.
	 */
	public List<String> getVpsServices() {
		List<String> services = new ArrayList<String>();
		Preferences appConfig = Preferences.getInstance(activity);
		String key = appConfig.toProfileKey("VPS_SERVICES");
		String[] entries = appConfig.getPrefs().getString(key, "").split(",");

		// Commas inside an entry are stored as "#31#"
		for (String entry : entries) {
			services.add(entry.replace("#31#", ","));
		}

		return services;
	}
	/**
	 * Process-wide progress flags read by the accessors near the end of this class;
	 * finishDataUpdate and onUpdateSkipped reset the update flags.
	 */
	public static boolean updating = false;
	public static boolean refreshing = false;
	public static boolean paused = false;
	public static boolean started = false;
	public static boolean stopped = false;
	public static boolean offline = false;

	public final Map<Integer, Integer> idMappings = new HashMap<Integer, Integer>();

	/**
	 * Drawable resource id per theme attribute, filled by getThemeDrawable so each attribute is
	 * resolved once per instance.
	 */
	public final Map<Integer, Integer> themeResourceIds = new HashMap<Integer, Integer>();

	/**
	 * Set after createNotificationChannel has run once on this instance.
	 */
	public boolean notificationChannelCreated = false;

	/**
	 * Reads stored tag names ordered by tagname; each NamedValue gets only its value field. A null
	 * database handle or an empty table gives an empty list.
	 */
	public List<NamedValue> getTags() {
		List<NamedValue> result = new ArrayList<NamedValue>();

		Cursor cursor = null;
		if (database.db != null) {
			cursor = database.db.query("tags", null, null, null, null,
					null, "tagname");
		}
		if (cursor != null && cursor.getCount() > 0) {

			int tagnamePos = cursor.getColumnIndex("tagname");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				NamedValue tag = new NamedValue();
				tag.value = cursor.getString(tagnamePos);
				result.add(tag);
				cursor.moveToNext();
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return result;
	}

	/**
	 * Lazily loads the timer cache from the database; later calls return the same list until
	 * refreshTimers or updateTimerList replaces it.
	 */
	public List<TimerItem> getTimers() {
		if (timers == null) {
			timers = new CopyOnWriteArrayList<TimerItem>();
			timers.addAll(database.getCurrentTimers());
		}
		return timers;
	}

	/**
	 * Returns null for a null ip, for a host that does not answer a 1-second reachability probe,
	 * or when no ARP entry matches. Each line of the kernel ARP table is split on runs of spaces;
	 * column 0 is the IP and column 3 the hardware address. An unresolvable name makes getByName
	 * throw, which reaches the caller as IOException.
	 */
	public static String getMacAddress(String ip) throws IOException {

		if (ip == null) {
			return null;
		}

		// try to ping device
		InetAddress address = InetAddress.getByName(ip);
		if (address == null || !address.isReachable(1000)) {
			return null; // not reachable, no mac address
		}

		BufferedReader bufferedReader = null;
		try {

			// if device is pingable, we query the arp cache
			bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				String[] splitted = line.split(" +");

				if ((splitted != null) && (splitted.length >= 4)) {
					String device = splitted[0];

					if (device.equals(ip)) {
						// Basic sanity check
						String mac = splitted[3];
						// The hardware address must look like six colon-separated pairs, otherwise
						// null is returned for that IP.
						if (mac.matches("..:..:..:..:..:..")) {
							bufferedReader.close();
							return mac;
						} else {
							bufferedReader.close();
							return null;
						}
					}
				}
			}

		} catch (Exception e) {
		} finally {
			try {
				bufferedReader.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Asks the database only for refs not yet checked: refs already in booleanSettings, repeats
	 * within the call, and null or empty refs are skipped. The answer is merged into
	 * booleanSettings; nothing happens when picons are disabled, and exceptions are swallowed.
	 */
	public void loadPicons(List<String> channels) {

		Preferences sharedPref = Preferences.getInstance(context);
		String keyPref = sharedPref.toProfileKey("check_usepicons");
		boolean usePicons = sharedPref.getPrefs().getBoolean(keyPref, true);

		if (usePicons) {

			try {
				List<String> toLoad = new ArrayList<String>();
				for (String channel : channels) {
					if (!booleanSettings.containsKey(channel)
							&& !toLoad.contains(channel) && channel != null
							&& (channel.length() > 0)) {
						toLoad.add(channel);
					}
				}

				if (toLoad.size() > 0) {
					booleanSettings.putAll(database.loadPiconAvailability(
							toLoad));

					String message = "initializePicons finished, added "
							+ toLoad.size();
				}

				if (lastUpdate != null) {
					lastUpdate.remove(20);
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads max_services as a string, default "1000"; the one-tuner edition is capped at 10. E.g.
	 * "25" gives 25 normally and 10 in that edition, and a non-numeric value falls back to 10 or
	 * 1000.
	 */
	public int getMaxServices() {

		try {
			Preferences sharedPref = Preferences.getInstance(context);
			String keyPref = sharedPref.toProfileKey("max_services");
			int result = Integer.valueOf(sharedPref.getPrefs()
					.getString(keyPref, "1000"));

			if (hasOneTuner() && (result > 10)) {
				result = 10;
			}

			return result;
		} catch (Exception e) {

			if (hasOneTuner()) {
				return 10;
			} else {
				return 1000;
			}
		}

	}

	/**
	 * Null context gives false, a found package true, an unknown package false; any other
	 * exception falls through to true.
	 */
	public boolean isPackageInstalled(String packagename) {
		try {

			if (context == null)
				return false;

			PackageManager pm = context.getPackageManager();
			try {
				pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Uses the availability already in booleanSettings; it does not ask the database whether the
	 * service has a picon.
	 */
	public Bitmap loadPicon(String channelRef) {
		return getPicon(channelRef, false);
	}

	/**
	 * The first bouquet is cached in the bouquets field. An empty list leaves it null and logs the
	 * size, and the next call tries again.
	 */
	public ServiceGroup getDefaultBouquet() {
		if (bouquets == null) {
			List<ServiceGroup> groups = getBouquets();
			if (groups != null && groups.size() > 0) {
				bouquets = groups.get(0);
			}

			if (bouquets == null) {
				log("ERROR: Default bouquet seems to be empty. Size: "
						+ (groups != null ? groups.size() : "NULL"), false,
						false, false);
			}
		}
		return bouquets;
	}

	/**
	 * Fetches the receiver's locations, then each location's movie list with a trailing slash
	 * added. PROGRESS_MOVIE_START carries the total and PROGRESS_MOVIE_COUNT counts 1 to n. While
	 * the app is active each location costs two 100 ms pauses, one here and one in fetchMovieList.
	 */
	public void updateMovieLocations(boolean deep) {
		EpgManager epgManager = EpgManager.getInstance(context);
		RecentList locations = epgManager.loadLocations(true, true, null);
		logMessage("Singleton: Start updating all movie locations: #" + locations.items.size());
		epgManager.notifyListeners("PROGRESS_MOVIE_START", locations.items.size());
		int count = 1;
		for (String loc : locations.items) {
			if (!loc.endsWith("/")) {
				loc += "/";
			}
			fetchMovieList(loc, deep);
			epgManager.notifyListeners("PROGRESS_MOVIE_COUNT", count++);
			try {
				if (AppState.active) {
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
			}
		}

		// The trash directory is fetched only when neither /hdd/movie nor /media/hdd/movie is
		// among the known locations.
		boolean skipTrash = false;
		if (epgManager.getDefaultMovieLocation(null) != null) {
			skipTrash = true;
		}

		if (!skipTrash) {
			fetchMovieList(getTrashDir(true), deep);
		}

		notifyListeners("MOVIE_DATA_AVAILABLE", null);
		logMessage("Singleton: Done updating all movie locations: #" + locations.items.size());
	}

	/**
	 * Uppercases, removes or spells out punctuation and umlauts, drops spaces, then lowercases.
	 * Trace: "Sky Sport+ (S)" becomes "SKY SPORT+ " after "(S)" is removed, "SKY SPORTplus " after
	 * '+' is spelled out, and finally "skysportplus".
	 */
	public static String normalizeName(String name) {
		return name
				.toUpperCase()
				.replace("[HD+]", "")
				.replace("(06-20)", "")
				.replace("_", "")
				.replace("Ä", "AE")
				.replace("Ö", "OE")
				.replace("Ü", "UE")
				.replace("(S)", "")
				.replace("ß", "SS")
				.replace("!", "")
				.replace("/", "")
				.replace("-", "")
				.replace(".", "")
				.replace("É", "E")
				.replace("é", "e")
				.replace("à", "a")
				.replace("À", "A")
				.replace("È", "E")
				.replace("è", "e")
				.replace("+", "plus")
				.replace("*", "star")
				.replace("&", "and")
				.replace("[", "")
				.replace("]", "")
				.replace("(", "")
				.replace(")", "")
				.replace(" ", "")
				.toLowerCase();
	}

	/**
	 * Returns /hdd/movie or /media/hdd/movie if one of them is a known movie location, otherwise the given fallback.
	 */
	public String getDefaultMovieLocation(String fallback) {
		// Reads cached locations, which may load them from the receiver when none are stored. Each
		// is compared with slashes removed, so "/hdd/movie/" and "hdd/movie" both count;
		// /hdd/movie wins when both exist.
		EpgManager epgManager = EpgManager.getInstance(activity);
		boolean hddMovie = false;
		boolean mediaHddMovie = false;
		for (String location : epgManager.loadLocations(false, false, null).items) {
			if ("hddmovie".equals(location.replace("/", ""))) {
				hddMovie = true;
			}
			if ("mediahddmovie".equals(location.replace("/", ""))) {
				mediaHddMovie = true;
			}
		}
		if (hddMovie) {
			return "/hdd/movie";
		}
		return mediaHddMovie ? "/media/hdd/movie" : fallback;
	}

	public Service2 findServiceByRef(String eventServiceId) {
		if (eventServiceId != null) {
			List<ServiceGroup> allBouquets = getBouquets();

			for (ServiceGroup bouquet : allBouquets) {
				for (Service2 channel : bouquet.limitedServices) {

					// The match is case-insensitive against Service2.reference. Only each bouquet's
					// limitedServices are searched, and the first hit across bouquets is returned.
					if (eventServiceId.equalsIgnoreCase(channel.rawServiceRef)) {
						return channel;
					}
				}
			}
		}
		return null;
	}

	/**
	 * A null list from the receiver is only logged; no listener event is sent in either case.
	 */
	public void searchEvents(String query) {

		logMessage("Singleton: Start search for " + query);
		List<EpgEvent> searchEvents = Enigma2Client.getInstance().searchEvents(query);

		if (searchEvents != null) {
			logMessage("Singleton: Received eventlist for search " + query + " #events: " + searchEvents.size());
			database.saveSearchResults(searchEvents, query, null);
			logMessage("Singleton: Done saving search eventlist for query " + query);
		} else {
			logMessage("Singleton: Empty search eventlist for query " + query);
		}
	}

	/**
	 * True only when the ref was already checked and the database reported a non-null value; an
	 * unchecked ref gives false, so loadPicons has to run first.
	 */
	public boolean hasPicon(String ref) {
		if ((booleanSettings.containsKey(ref))
				&& (booleanSettings.get(ref) != null)) {
			return true;
		} else {
			return false;
		}
	}

	public List<ServiceGroup> getBouquets() {

		List<ServiceGroup> result = getBouquetsByType(Preferences.getInstance(getContext()).getCustomProfileId());
		return result;
	}

	/**
	 * Today's date at prime time, default 20:15. The preference stores a full millisecond time of
	 * which only hour and minute are used, e.g. a value for 21:00 on any day gives today 21:00.
	 */
	public Calendar getPrimeTimeCalendar() {
		Preferences sharedPref = Preferences.getInstance(context);
		String keyPref = sharedPref.toProfileKey("prime_time");
		long primeTimeInt = sharedPref.getPrefs().getLong(keyPref, 0);

		int hourOfDay = 20;
		int minute = 15;

		if (primeTimeInt > 0) {
			Calendar c = new GregorianCalendar();
			c.setTimeInMillis(primeTimeInt);
			hourOfDay = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
		}

		Calendar primeTimeDate = new GregorianCalendar();
		primeTimeDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
		primeTimeDate.set(Calendar.MINUTE, minute);
		primeTimeDate.set(Calendar.SECOND, 0);
		primeTimeDate.set(Calendar.MILLISECOND, 0);
		primeTimeDate.setTimeZone(getTimeZone());

		return primeTimeDate;
	}

	/**
	 * Before Lollipop the progress dialog themes are used, from Lollipop on the alert dialog
	 * themes; the light variant applies when the theme id starts with "light".
	 */
	public int getThemeResource() {

		int themeResource;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

			Preferences preferences = Preferences.getInstance(activity);
			String prefName = preferences.toProfileKey("theme_id");
			String defaultTheme = "light";
			String theme = preferences.getPrefs().getString(prefName, defaultTheme);

			if (theme.startsWith("light")) {
				themeResource = de.zenrotec.dreamepg.free.R.style.Theme_ZenroTec_Material_Progress_Dialog_Light;
			} else {
				themeResource = de.zenrotec.dreamepg.free.R.style.Theme_ZenroTec_Material_Progress_Dialog_Dark;
			}
		} else {

			Preferences preferences = Preferences.getInstance(activity);
			String prefName = preferences.toProfileKey("theme_id");

			String defaultTheme = "light";

			String theme = preferences.getPrefs().getString(prefName, defaultTheme);
			if (theme.startsWith("light")) {
				themeResource = de.zenrotec.dreamepg.free.R.style.Theme_ZenroTec_Material_Alert_Dialog_Light;
			} else {
				themeResource = de.zenrotec.dreamepg.free.R.style.Theme_ZenroTec_Material_Alert_Dialog_Dark;
			}
		}
		return themeResource;
	}

	public static void logMessage(String message) {
		log(message, false, false, false);
	}

	/**
	 * Current time shifted back by getTimezoneOffset, e.g. an offset of 3600000 gives one hour
	 * earlier; updateTimerAlarms compares timer dates with it.
	 */
	public static Date getRecentDate() {

		Date today = new Date();
		Date recentDate = new Date(today.getTime() - getTimezoneOffset());

		return recentDate;
	}

	/**
	 * Asks the receiver for its current service; with informListeners the matching Service2, or
	 * null, is sent as ACTIVE_SERVICE_INFORMATION.
	 */
	public String getActiveService(boolean informListeners) {

		String serviceName = Enigma2Client.getInstance().getCurrentServiceRef();

		if (informListeners) {
			Service2 activeService = findServiceByRef(serviceName);
			notifyListeners("ACTIVE_SERVICE_INFORMATION", activeService);
		}

		return serviceName;
	}

	public void deletePicons() {
		logMessage("Deleting all picons");

		database.deletePicons();
	}

	/**
	 * Below API 17 the raw display width is read by reflection; from 17 on, getSize gives the
	 * window width. A reflection failure falls back to getSize, and without an activity the width
	 * is 0.
	 */
	public int getScreenWidth() {
		if (activity != null) {
			int width = 0;

			int apiLevel = Build.VERSION.SDK_INT;

			if (apiLevel >= Build.VERSION_CODES.N) {
				activity.isInMultiWindowMode();
			}

			WindowManager windowManager = activity.getWindowManager();

			try {
				if (apiLevel < 17) {
					width = (Integer) Display.class.getMethod(
							"getRawWidth").
							invoke(windowManager.getDefaultDisplay());
				} else {
					Point realSize = new Point();
					Display.class.getMethod("getSize", Point.class).
							invoke(windowManager.getDefaultDisplay(),
									realSize);
					width = realSize.x;
				}

			} catch (Exception ignored) {
				Point realSize = new Point();
				windowManager.getDefaultDisplay().getSize(realSize);
				width = realSize.x;
			}
			return width;
		} else {
			return 0;
		}
	}

	/**
	 * Resolves the attribute against the activity theme once and caches the resource id; returns
	 * null without an activity.
	 */
	public Drawable getThemeDrawable(int themeId) {

		Drawable image = null;
		if (activity != null) {

			if (!themeResourceIds.containsKey(themeId)) {
				Resources.Theme theme = activity.getTheme();
				TypedArray typedArray = theme
						.obtainStyledAttributes(new int[]{themeId});
				int resource = typedArray.getResourceId(0, 0);
				themeResourceIds.put(themeId, resource);
			}

			image = activity.getResources().getDrawable(
					themeResourceIds.get(themeId));
		}
		return image;
	}

	/**
	 * Searches each bouquet's limitedServices by exact reference; exceptions, for example while
	 * bouquets are loading, give null.
	 */
	public ServiceGroup findBouquetForService(String serviceRef) {
		try {
			if (serviceRef != null) {
				for (ServiceGroup bouquet : getBouquets()) {
					for (Service2 channel : bouquet.limitedServices) {
						if (serviceRef.equals(channel.getServiceRef())) {
							return bouquet;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Window height through getViewHeight, not the full physical display, and 0 without an
	 * activity.
	 */
	public int getScreenHeight() {
		return getViewHeight(false, null, activity);
	}

	/**
	 * Truncates rather than rounds, e.g. 10 dp at density 2.625 gives 26 px.
	 */
	public static int dpToPx(int dp) {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		int px = (int) (dp * displayMetrics.density);
		return px;
	}

	/**
	 * Loads picon availability for one bouquet's services; a null bouquet does nothing.
	 */
	public void updatePiconsForBouquet(ServiceGroup bouquet2) {
		List<String> channels = new ArrayList<String>();

		if (bouquet2 != null) {
			for (Service2 c : bouquet2.services) {
				channels.add(c.getServiceRef());
			}

			loadPicons(channels);
		}
	}

	/**
	 * One control character becomes a space and two others are removed; null passes through
	 * unchanged.
	 */
	public static String cleanChannelName(String name) {

		if (name != null) {
			// 8bit stuff
			name = name.replace(Character.toString('\u008A'), " ");
			name = name.replace(Character.toString('\u0087'), "");
			name = name.replace(Character.toString('\u0086'), "");
		}

		return name;
	}

	/**
	 * Sends STREAM_PLAYER with a 13-item list whose order the receiver of the event depends on:
	 * title, RTSP URL, "svc", service ref, raw ref, duration minutes, start millis, end millis,
	 * next title, short description, "false", null, null. Without an event the event fields stay
	 * empty strings. The method always returns true.
	 */
	public boolean startStreamPlayer(Service2 channel,
			Activity activity, EpgEvent currentEvent) {
		boolean result = true;

		String streamUrl = channel.rawServiceRef;
		String streamRef = channel.getServiceRef();

		String title = "";
		String currentMin = "";
		String currentStart = "";
		String currentEnd = "";
		String nextTitle = "";

		if (currentEvent != null) {
			title = currentEvent.getDisplayName();
			currentMin = "" + (currentEvent.durationSeconds / 60);
			currentStart = "" + currentEvent.getStartMillis();
			currentEnd = "" + currentEvent.getEndMillis();
			if (currentEvent.nextItem != null) {
				nextTitle = currentEvent.nextItem.getDisplayName();
			}
		}

		String shortDesc = "";
		if (currentEvent != null) {
			shortDesc = currentEvent.description;
			// An event without description falls back to the name of a bouquet whose name equals
			// the event's shortDescription, else an empty string.
			if (shortDesc == null) {
				ServiceGroup findBouquet = EpgManager.getInstance(activity).findBouquet(currentEvent.shortDescription);
				if (findBouquet != null) {
					shortDesc = findBouquet.name;
				} else {
					shortDesc = "";
				}
			}
		}
		EpgManager epgManager = EpgManager.getInstance(activity);
		List<String> serviceDetails = new ArrayList<String>();

		serviceDetails.add(title);

		// rtsp://host:port?servicereference
		Preferences sharedPref = Preferences.getInstance(context);
		String keyPref = sharedPref.toProfileKey("edittext_port_streaming_service");
		String streamPort = sharedPref.getPrefs().getString(keyPref, "");

		if (streamPort.trim().length() == 0) {
			streamPort = "554";
		}

		String streamUrlRtsp = "rtsp://";

		Preferences sharedPref2 = Preferences.getInstance(context);
		String keyPref2 = sharedPref2.toProfileKey("edittext_host_internal");
		streamUrlRtsp += sharedPref2.getPrefs().getString(keyPref2, "");
		streamUrlRtsp += ":" + streamPort + "?" + streamRef;

		serviceDetails.add(streamUrlRtsp);
		serviceDetails.add("svc");

		serviceDetails.add(streamRef);
		serviceDetails.add(streamUrl);

		serviceDetails.add(currentMin);
		serviceDetails.add(currentStart);
		serviceDetails.add(currentEnd);
		serviceDetails.add(nextTitle);
		serviceDetails.add(shortDesc);

		serviceDetails.add("false");
		serviceDetails.add(null);
		serviceDetails.add(null);

		epgManager.notifyListeners("STREAM_PLAYER", serviceDetails);

		return result;
	}

	/**
	 * Normalizes one trailing slash, e.g. "/hdd/movie/.Trash" with ending gives
	 * "/hdd/movie/.Trash/" and "/x/" without ending gives "/x".
	 */
	public String getTrashDir(boolean ending) {

		// Trash Dir
		String defaultTrashDir = "/hdd/movie/.Trash";

		Preferences sharedPref = Preferences.getInstance(context);
		String keyPref = sharedPref.toProfileKey("edittext_trash_dir");
		String trashName = sharedPref.getPrefs().getString(keyPref, defaultTrashDir);

		if (ending && !trashName.endsWith("/")) {
			trashName += "/";
		} else if (!ending && trashName.endsWith("/")) {
			trashName = trashName.substring(0, trashName.length() - 1);
		}

		return trashName;
	}

	/**
	 * Gets the height and width of the display area of a particular activity.
	 *
	 * @param callingActivity The activity who's dimensions are being queried.
	 * @return A Point object where x is the width and y is the height.
	 */
	public Point getDisplaySize(Activity callingActivity) {
		Display display = callingActivity.getWindowManager().getDefaultDisplay();
		Point size = new Point();

		display.getSize(size);

		return size;
	}

	/**
	 * Channel id "default" is the id executeSearchRequests uses for its notifications. Low
	 * importance with no sound keeps them silent; the instance flag keeps this to one creation,
	 * and callers must be on API 26 or newer.
	 */
	@TargetApi(26)
	public void createNotificationChannel(Context context) {

		if (!notificationChannelCreated) {
			NotificationManager mNotificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			String name = context.getString(de.zenrotec.dreamepg.free.R.string.app_name);
			String description = context.getString(de.zenrotec.dreamepg.free.R.string.app_name);

			int importance = NotificationManager.IMPORTANCE_LOW;

			NotificationChannel mChannel = new NotificationChannel("default", name, importance);

			mChannel.setDescription(description);

			mChannel.setSound(null, null);

			mNotificationManager.createNotificationChannel(mChannel);

			notificationChannelCreated = true;
		}
	}

	/**
	 * Collects the file references of stored movies without a cover blob and hands them to the
	 * client's cover download with this database.
	 */
	public void searchCovers(boolean all) {

		Cursor cursorMovies = database.getMoviesCursorByLocation(null, 0, null);
		int filenamePos = cursorMovies
				.getColumnIndex("servicereffile");
		int coverPos = cursorMovies.getColumnIndex("cover");

		ArrayList<String> itemsToSearch = new ArrayList<String>();

		cursorMovies.moveToFirst();
		while (!cursorMovies.isAfterLast()) {
			byte[] cover = cursorMovies.getBlob(coverPos);

			if (cover == null) {
				itemsToSearch.add(cursorMovies.getString(filenamePos));
			}
			cursorMovies.moveToNext();
		}
		if (!cursorMovies.isClosed()) {
			cursorMovies.close();
		}

		logMessage("Singleton: Searching for cover for movies count: "
				+ itemsToSearch.size());
		Enigma2Client.getInstance().downloadCovers(itemsToSearch, context, database);
	}

	/**
	 * From Lollipop on, lets the activity draw the system bar backgrounds so a status bar colour
	 * can be set.
	 */
	@TargetApi(21)
	public static void addWindowFlag(Activity activity) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
	}

	/**
	 * Restarts the app, or asks the user to restart it manually.
	 *
	 * @param activity
	 */
	public static void restartApp(Activity activity) {

		// Version group A only shows a dialog asking for a manual restart. Other builds prefer the
		// singleton's activity over the argument, schedule a relaunch of the MainActivity intent
		// 200 ms later and exit with status 2; without a MainActivity the process exits with
		// status 0 and no relaunch.
		if (EpgManager.getInstance(activity).isVersionGroupA()) {
			try {
				int themeId = EpgManager.getInstance(activity).getAlertDialogTheme();
				AlertDialog.Builder p = new AlertDialog.Builder(activity, themeId);
				p.setTitle(de.zenrotec.dreamepg.free.R.string.chrome_restart_title);
				p.setMessage(de.zenrotec.dreamepg.free.R.string.chrome_restart_msg);
				p.setPositiveButton(de.zenrotec.dreamepg.free.R.string.ok, null);
				AlertDialog dialog = p.create();
				dialog.setCancelable(false);

				dialog.show();
			} catch (Exception e) {
			}
		} else {
			Activity instanceActivity = EpgManager.getInstance(null).activity;
			if (instanceActivity != null) {
				activity = instanceActivity;
			}
			if (activity != null) {
				if (activity instanceof MainActivity) {
					AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
					Intent intent = activity.getIntent();
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent pIntent = PendingIntent.getActivity(activity, 0, new Intent(
							activity.getIntent()), 0);
					debugLogging = false;
					// RTC fires at wall-clock time once the device is awake; the alarm outlives
					// the process, which System.exit ends immediately.
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, pIntent);
					System.exit(2);
				} else {
					log("Restart cancelled, not right activity", false, false, false);
					System.exit(0);
				}
			} else {
				log("Restart cancelled, no activity", false, false, false);
				System.exit(0);
			}
		}
	}

	/**
	 * numServices is passed as the profile id, first as the save flag and boot as waitForResult.
	 */
	public void updateEpg(int numServices, boolean first, boolean boot) {
		updateBouquets(numServices, first, boot, null);
	}

	/**
	 * Always reads the database with the server flag true and records that in lastRecursive; fetch
	 * only decides whether the two location events are sent.
	 */
	public void updateLocations(boolean fetch) {

		locations = database.loadLocations(true, Preferences.getInstance(
				getContext()).getCustomProfileId());
		lastRecursive = true;

		if (fetch) {
			notifyListeners("LOCATIONS_DATA_AVAILABLE", locations);
			notifyListeners("LOCATIONS_DATA_CHANGED", locations);
		}
	}
	public static boolean reloadPending = false;
	/**
	 * Read by isUpdatePromptDisabled and isQuietUpdate.
	 */
	public static boolean silentMode = false;

	// Looks up the genre; an unknown genre falls back to the part after its first '-' or ' '.
	public Integer getGenreColor(String genre) {
		// Empty or null genre text gives null; the table below is built on the first non-empty
		// call.
		if (genre == null || genre.length() == 0) {
			return null;
		}
		if (this.bouquetTypes == null) {
			this.bouquetTypes = new HashMap();
			this.bouquetTypes.put("Information", Integer.valueOf(32));
			this.bouquetTypes.put("Magazin", Integer.valueOf(34));
			this.bouquetTypes.put("Boulevardmagazin", Integer.valueOf(34));
			this.bouquetTypes.put("Reportage", Integer.valueOf(32));
			this.bouquetTypes.put("Infotainment", Integer.valueOf(32));
			this.bouquetTypes.put("Wetter", Integer.valueOf(32));
			this.bouquetTypes.put("Kurznachrichten", Integer.valueOf(32));
			this.bouquetTypes.put("Boulevard-Magazin", Integer.valueOf(34));
			this.bouquetTypes.put("Dokutainment", Integer.valueOf(34));
			this.bouquetTypes.put("Doku-Reihe", Integer.valueOf(34));
			this.bouquetTypes.put("Reportagereihe", Integer.valueOf(34));
			this.bouquetTypes.put("Service", Integer.valueOf(34));
			this.bouquetTypes.put("Scripted", Integer.valueOf(128));
			this.bouquetTypes.put("Reality", Integer.valueOf(128));
			this.bouquetTypes.put("Scripted Reality", Integer.valueOf(128));
			this.bouquetTypes.put("Reality-TV", Integer.valueOf(128));
			this.bouquetTypes.put("Reality-Doku", Integer.valueOf(128));
			this.bouquetTypes.put("Krankenhaus-Serie", Integer.valueOf(128));
			this.bouquetTypes.put("Reality-Dokusoap", Integer.valueOf(128));
			this.bouquetTypes.put("Doku-Soap", Integer.valueOf(128));
			this.bouquetTypes.put("Doku-Serie", Integer.valueOf(128));
			this.bouquetTypes.put("Doku-Experiment", Integer.valueOf(128));
			this.bouquetTypes.put("Dokumentation", Integer.valueOf(128));
			this.bouquetTypes.put("Arzt-Serie", Integer.valueOf(128));
			this.bouquetTypes.put("Telenovela", Integer.valueOf(128));
			this.bouquetTypes.put("Late Night Show", Integer.valueOf(48));
			this.bouquetTypes.put("Show", Integer.valueOf(48));
			this.bouquetTypes.put("Musikshow", Integer.valueOf(48));
			this.bouquetTypes.put("Quiz-Show", Integer.valueOf(48));
			this.bouquetTypes.put("Clipshow", Integer.valueOf(48));
			this.bouquetTypes.put("Casting-Show", Integer.valueOf(48));
			this.bouquetTypes.put("Gala", Integer.valueOf(51));
			this.bouquetTypes.put("Talk", Integer.valueOf(51));
			this.bouquetTypes.put("Crime-Serie", Integer.valueOf(17));
			this.bouquetTypes.put("Fantasy", Integer.valueOf(19));
			this.bouquetTypes.put("Fantastisch", Integer.valueOf(19));
			this.bouquetTypes.put("Mystery", Integer.valueOf(19));
			this.bouquetTypes.put("Science-Fiction", Integer.valueOf(19));
			this.bouquetTypes.put("Komödie", Integer.valueOf(20));
			this.bouquetTypes.put("Romantic Comedy", Integer.valueOf(22));
			this.bouquetTypes.put("Fernsehfilm", Integer.valueOf(16));
			this.bouquetTypes.put("Fernsehserie", Integer.valueOf(16));
			this.bouquetTypes.put("Spielfilm", Integer.valueOf(16));
			this.bouquetTypes.put("Thriller", Integer.valueOf(17));
			this.bouquetTypes.put("Thriller-Serie", Integer.valueOf(17));
			this.bouquetTypes.put("Comedy", Integer.valueOf(20));
			this.bouquetTypes.put("Drama", Integer.valueOf(21));
			this.bouquetTypes.put("Dramedy", Integer.valueOf(21));
			this.bouquetTypes.put("Action", Integer.valueOf(17));
			this.bouquetTypes.put("Action-Serie", Integer.valueOf(17));
			this.bouquetTypes.put("Krimi", Integer.valueOf(17));
			this.bouquetTypes.put("Krimi-Serie", Integer.valueOf(17));
			this.bouquetTypes.put("Abenteuer", Integer.valueOf(18));
			this.bouquetTypes.put("Western", Integer.valueOf(18));
			this.bouquetTypes.put("Monumentalfilm", Integer.valueOf(23));
			this.bouquetTypes.put("Sitcom", Integer.valueOf(131));
			this.bouquetTypes.put("Wissensmagazin", Integer.valueOf(144));
			this.bouquetTypes.put("Koch-Doku", Integer.valueOf(165));
			this.bouquetTypes.put("Kochshow", Integer.valueOf(165));
			this.bouquetTypes.put("Sport", Integer.valueOf(64));
			this.bouquetTypes.put("Zeichentrick", Integer.valueOf(80));
			this.bouquetTypes.put("Animation", Integer.valueOf(80));
			this.bouquetTypes.put("Familie", Integer.valueOf(80));
			this.bouquetTypes.put("Märchenfilm", Integer.valueOf(80));
			this.bouquetTypes.put("Kinderfilm", Integer.valueOf(80));
			this.bouquetTypes.put("Familienfilm", Integer.valueOf(80));
		}
		// A genre not in the table uses the text after its first '-', else after its first space.
		// E.g. "TV-Drama" gives Drama, 21, and "Britischer Krimi" gives Krimi, 17. Text containing
		// a '-' never reaches the space rule, so "US-Krimi Serie" looks up "Krimi Serie" and gets
		// null.
		if ((!this.bouquetTypes.containsKey(genre)) && (genre.contains("-"))) {
			return (Integer) this.bouquetTypes.get(genre.substring(genre.indexOf("-") + 1));
		}
		if ((!this.bouquetTypes.containsKey(genre)) && (genre.contains(" "))) {
			return (Integer) this.bouquetTypes.get(genre.substring(genre.indexOf(" ") + 1));
		}
		return (Integer) this.bouquetTypes.get(genre);
	}

	/**
	 * flush controls the MOVIE_DATA_AVAILABLE event; a null list sends ERROR_OCCURED instead.
	 * While the app is active each call ends with a 100 ms pause to spread load on the receiver.
	 */
	public void fetchMovieList(String movieListRef, boolean flush) {
		log("Movies: Start updating movielist for " + movieListRef, false, false, false);
		List<ProgramDetails> movies = Enigma2Client.getInstance().getMovies(movieListRef, false);
		if (movies != null) {
			log("Movies: Received movieList for " + movieListRef + " #movies: " + movies.size(), false, false, false);
			this.database.saveMovies(movies, movieListRef, Preferences.getInstance(this.context).getCustomProfileId());
			log("Movies: Done saving movielist for " + movieListRef, false, false, false);
			if (flush) {
				notifyListeners("MOVIE_DATA_AVAILABLE", movieListRef);
			}
		}
		else {
			log("Movies: Empty eventlist for " + movieListRef, false, false, false);
			notifyListeners("ERROR_OCCURED", "Singleton: Empty movielist for " + movieListRef);
		}
		try
		{
			if (AppState.active) {
				Thread.sleep(100L);
			}
		}
		catch (InterruptedException e){}
	}

	/**
	 * Needs a MainActivity with a support action bar; before layout the height is 0, and any
	 * exception also returns 0.
	 */
	public int getActionBarHeight() {
		try {
			if ((activity != null) && ((activity instanceof MainActivity))) {
				return ((MainActivity)activity).getSupportActionBar().getHeight();
			}
		} catch (Exception e) {}
		return 0;
	}

	/**
	 * Player editions (busy) use a different backup file name. When the file is not found, a
	 * permission request makes this return early; if it is still missing after the check, a
	 * not-found message is shown. Otherwise the backup fragment opens in import mode.
	 */
	public void showImportDialog(Activity activity, boolean modernMode) {
		String fileName = "dreamEPGBackup.bkp";
		if (busy) {
			fileName = "dreamPlayerBackup.bkp";
		}
		BackupHelper backupHelper = new BackupHelper(fileName);
		if (!backupHelper.hasExportFile(activity)) {
			if (!getInstance(activity).checkWritePermission(activity)) {
				return;
			}
			if (!backupHelper.hasExportFile(activity)) {
				showThemedTextMessage( activity.getString(R.string.import_notfound_title),  String.format(activity.getString(R.string.import_notfound_msg), new Object[] { fileName }), activity, getInstance(this.activity).getAlertDialogTheme());
				return;
			}
		}
		BackupDialogFragment backup = new BackupDialogFragment();
		backup.backupMode = false;
		backup.modernDialog = modernMode;
		if (activity == null) {
			backup.activity = getDefaultInstance().activity;
		} else {
			backup.activity = activity;
		}
		try
		{
			backup.show(activity.getFragmentManager(), "fragment_import_export");
		} catch (Exception e) {}
	}

	/**
	 * "Downloads" is an alias for the public Downloads directory. The folder is created if needed,
	 * a test file is written and deleted, and true returned; any failure logs, requests write
	 * permission from the stored activity and returns false.
	 */
	public boolean checkFolderWritable(String folderName) {
		if ("Downloads".equals(folderName)) {
			folderName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		}
		log("Folder check start " + folderName, false, false, false);
		try {
			File f = new File(folderName);
			f.mkdirs();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f.getAbsolutePath() + "//" + "test.txt"), "utf-8"));
			try {
				writer.write("Test");
			} finally {
				writer.close();
			}
			new File(f.getAbsolutePath() + "//" + "test.txt").delete();
			return true;
		} catch (Exception e) {
			log("Folder check failed " + e.getMessage(), false, false, false);
			checkWritePermission(activity);
			return false;
		}
	}

	/**
	 * Resolves the attribute once per instance and caches the resource id; returns 0 without an
	 * activity.
	 */
	public int getThemeResourceId(int attrId) {
		if (activity != null) {
			if (!channelCounts2.containsKey(Integer.valueOf(attrId))) {
				channelCounts2.put(Integer.valueOf(attrId), Integer.valueOf(activity.getTheme().obtainStyledAttributes(new int[] { attrId }).getResourceId(0, 0)));
			}
			return ((Integer) channelCounts2.get(Integer.valueOf(attrId))).intValue();
		}
		return 0;
	}

	/**
	 * Lookup order is context, then activity, then DreamFragment.mainActivity. Returns "" when none
	 * is set.
	 */
	public final String getStringById(int id) {
		if (context != null) {
			return context.getString(id);
		}
		if (activity != null) {
			return activity.getString(id);
		}
		if (DreamFragment.mainActivity != null) {
			return DreamFragment.mainActivity.getString(id);
		}
		return "";
	}

	/**
	 * Only the light, amoled and dark settings themes exist; every id that does not start with
	 * "light" or "amoled" gets the dark one. The status bar colour comes from the cached
	 * colorPrimaryDark attribute.
	 */
	public void applyBasicTheme(Activity activity) {
		Preferences prefs = Preferences.getInstance(activity);
		String key = prefs.toProfileKey("theme_id");
		String themeName = prefs.getPrefs().getString(key, "light");
		if ((themeName != null) && (themeName.startsWith("light"))) {
			activity.setTheme(R.style.Theme_ZenroTec_Material_Settings_Light);
		} else if ((themeName != null) && (themeName.startsWith("amoled"))) {
			activity.setTheme(R.style.Theme_ZenroTec_Material_Settings_AMOLED);
		} else {
			activity.setTheme(R.style.Theme_ZenroTec_Material_Settings_Dark);
		}
		int statusBarColor = getColorFromAttr(com.unnamed.b.atv.R.attr.colorPrimaryDark, activity);
		try {
			if (Build.VERSION.SDK_INT >= 21) {
				activity.getWindow().setStatusBarColor(statusBarColor);
			}
		} catch (Exception e) {}
	}

	/**
	 * From API 23 a denied permission (-1) triggers a request with code 0 and returns false, so
	 * callers stop and the user has to repeat the action after granting.
	 */
	public boolean checkWritePermission(Activity activity) {
		if (Build.VERSION.SDK_INT >= 23) {
			int permissionCheck = activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
			if (permissionCheck == -1) {
				activity.requestPermissions(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 0);
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares incoming timers with stored ones by keys of service name plus begin and end. Only
	 * incoming timers that are not type one and end in the future count. Different counts mean
	 * changed; equal counts mean changed when any stored key is absent. Null or empty input gives
	 * false.
	 */
	public final boolean timersChanged(List<TimerItem> newTimers) {
		if ((newTimers != null) && (newTimers.size() > 0)) {
			List<TimerItem> oldTimers = this.database.getCurrentTimers();
			List<String> newKeys = new ArrayList<String>();
			Date now = new Date();
			for (TimerItem newTimerItem : newTimers) {
				if ((!newTimerItem.isTypeOne()) && (newTimerItem.endDate.after(now))) {
					newKeys.add(newTimerItem.serviceName + EpgDatabase.dbDateTime().format(newTimerItem.beginDate) + EpgDatabase.dbDateTime().format(newTimerItem.endTime));
				}
			}
			if (newKeys.size() != oldTimers.size()) {
				new StringBuilder("New timer: Different size ").append(newKeys.size()).append("/").append(oldTimers.size()).toString();
				return true;
			}
			for (TimerItem oldTimerItem : oldTimers) {
				if (!newKeys.contains(oldTimerItem.serviceName + EpgDatabase.dbDateTimePlain().format(oldTimerItem.beginDate) + EpgDatabase.dbDateTimePlain().format(oldTimerItem.endTime))) {
					new StringBuilder("New timer: ").append(oldTimerItem.serviceName).append(EpgDatabase.dbDateTimePlain().format(oldTimerItem.beginDate)).append(EpgDatabase.dbDateTimePlain().format(oldTimerItem.endTime)).toString();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Player editions (busy) store consent under a different key than the other editions;
	 * setDataPolicyConsent writes the same pair.
	 */
	public boolean isDataPolicyAccepted(Context context) {
		Preferences prefs = Preferences.getInstance(context);
		String key = null;
		if (busy) {
			key = prefs.toProfileKey("data_policy_consent");
		} else {
			key = prefs.toProfileKey("data_policy_checked");
		}
		return prefs.getPrefs().getBoolean(key, false);
	}

	/**
	 * Unknown theme ids keep the dark default. The status bar colour is resolved against the
	 * stored activity, not the argument, and cached per attribute.
	 */
	public void applyTheme(Activity activity) {
		Preferences prefs = Preferences.getInstance(activity);
		String key = prefs.toProfileKey("theme_id");
		int theme = R.style.Theme_ZenroTec_Material_Dark;
		log("Setting theme " + prefs.getPrefs().getString(key, "light"), false, false, false);
		Preferences prefs1 = Preferences.getInstance(activity);
		key = prefs1.toProfileKey("theme_id");
		String value = prefs1.getPrefs().getString(key, "light");
		if (value != null) {
			switch (value) {
				case "light": 	 theme = R.style.Theme_ZenroTec_Material_Light; break;
				case "light_grey": theme = R.style.Theme_ZenroTec_Material_Light_Grey; break;
				case "light_indigo": theme = R.style.Theme_ZenroTec_Material_Light_Indigo; break;
				case "light_orange":   theme = R.style.Theme_ZenroTec_Material_Light_Orange; break;
				case "light_teal":   theme = R.style.Theme_ZenroTec_Material_Light_Teal; break;
				case "light_cyan":  theme = R.style.Theme_ZenroTec_Material_Light_Cyan; break;
				case "light_red":  theme = R.style.Theme_ZenroTec_Material_Light_Red; break;
				case "light_green": theme = R.style.Theme_ZenroTec_Material_Light_Green; break;
				case "light_brown": theme = R.style.Theme_ZenroTec_Material_Light_Brown; break;
				case "light_dgrey": theme = R.style.Theme_ZenroTec_Material_Light_DarkGrey; break;
				case "dark_grey":  theme = R.style.Theme_ZenroTec_Material_Dark_Grey; break;
				case "dark_dgrey": theme = R.style.Theme_ZenroTec_Material_Dark_DarkerGrey; break;
				case "dark_indigo": theme = R.style.Theme_ZenroTec_Material_Dark_Indigo; break;
				case "light_yellow": theme = R.style.Theme_ZenroTec_Material_Light_Yellow; break;
				case "dark_holo":  theme = R.style.Theme_ZenroTec_Material_Dark_Retro; break;
				case "amoled": 	 	 theme = R.style.Theme_ZenroTec_Material_AMOLED; break;
				case "light_gmail": theme = R.style.Theme_ZenroTec_Material_Light_DeepOrange; break;
				default:   break;
			}
		}
		activity.setTheme(theme);
		int statusBarColor = getThemeAttrColor(R.attr.colorPrimaryDarkCustom);
		try {
			if (Build.VERSION.SDK_INT >= 21) {
				activity.getWindow().setStatusBarColor(statusBarColor);
			}
		} catch (Exception e) {}
	}

	public int getThemeAttrColor(int attrId) {
		return getColorFromAttr(attrId, activity);
	}

	/**
	 * Flattens the services of all bouquets; a service in two bouquets appears twice.
	 */
	public List<Service2> getAllEvents() {
		List<Service2> allServices = new ArrayList<Service2>();
		for (ServiceGroup group : getInstance(context).getBouquets()) {
			for (Service2 service : group.services) {
				allServices.add(service);
			}
		}
		return allServices;
	}

	/**
	 * The first Context given builds the adapter; later calls return it regardless of their
	 * Context.
	 */
	public BouquetSpinnerAdapter2 getSpinnerAdapter(Context context) {
		if (epgCache == null) {
			epgCache = new BouquetSpinnerAdapter2(context, 17367048);
		}
		return epgCache;
	}

	/**
	 * Lets RefreshTask read the outer instance's stored Context.
	 */
	public static Context getContext(EpgManager manager) {
		return manager.context;
	}

	/**
	 * Network type 1 is the wifi network. When it is neither connected nor connecting, wifi is
	 * enabled, reconnected and pinged, and the thread sleeps 5 s; a scan with a 10 s sleep
	 * follows. This can block for 15 s, so it must not run on the main thread.
	 */
	public final void wakeUpWifi(Context context) {
		try {
			WifiManager wifi = null;
			if (activity != null) {
				wifi = (WifiManager)activity.getApplicationContext().getSystemService("wifi");
			} else {
				wifi = (WifiManager)context.getSystemService("wifi");
			}
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
			NetworkInfo info = cm.getNetworkInfo(1);

			// Wifi reconnect
			if ((info != null) && (!info.isConnectedOrConnecting())) {
				log("WiFi not connected or connecting. Trying to reconnect...", false, false, false);
				wifi.setWifiEnabled(true);
				wifi.reconnect();
				wifi.pingSupplicant();
				Thread.sleep(5000L);
			}
			// Start scan
			if ((info != null) && (!info.isConnectedOrConnecting())) {
				log("WiFi not connected or connecting. Starting scan...", false, false, false);
				wifi.setWifiEnabled(true);
				wifi.startScan();
				wifi.pingSupplicant();

				Thread.sleep(10000L);
				if (!info.isConnectedOrConnecting())
				{
					log("WiFi not connected or connecting.", false, false, false);
				}
			}
		}
		catch (Exception e)
		{
			log("Exception wakeUpWifi " + e.getMessage(), false, false, false);
		}
	}
	/**
	 * The task's onPostExecute calls handleStreamCheckResult with the tuner count it found, which
	 * then picks the streaming path.
	 */
	public void startStreamCheck(Service2 service, Activity activity, boolean play, String url, EpgEvent eventCurrent){
		log("Start stream check task", false, false, false);
		streamCheckTask = new RefreshTask(activity, this, service, play, url, eventCurrent);
		streamCheckTask.execute(new String[0]);
	}

	/**
	 * Clears the client's error message, asks the receiver for the current events of one bouquet
	 * and stores them as search results under the bouquet's name3.
	 */
	public void loadBouquetEvents(ServiceGroup serviceGroup) {
		Enigma2Client client = Enigma2Client.getInstance();
		client.setErrorMessage("");
		String bouquet1 = "/web/epgnow?bRef=" + serviceGroup.getServiceRef();
		List<EpgEvent> epgEvents = (List<EpgEvent>) client.queryWithParser(bouquet1, new EpgQuery("e2event", false));
		this.database.saveSearchResults(epgEvents, null, serviceGroup.name3);
	}

	/**
	 * Port used by sendToAndroidTv: 6769 for flagN or flagM, 6768 for dvbPlayerAltMode or
	 * dvbPlayerMode, otherwise 6767.
	 */
	public int getStatusCode(Context context){
		if ((getInstance(context).isFlagN())||(getInstance(context).isFlagM()))
		{
			return 6769;
		}
		if ((getInstance(context).isFlagL())||(getInstance(context).isFlagK()))
		{
			return 6768;
		}
		return 6767;
	}
	/**
	 * For each enabled stored search query that has matching events, posts one inbox notification
	 * listing up to five hits and then marks the query's results read. The service argument does
	 * not affect the flow.
	 */
	public void executeSearchRequests(Service2 service, Context context) {
		log("Singleton: ExecuteSearchRequests", false, false, false);
		SearchQuery searchQuery = null;
		List<SearchQuery> queries = this.database.getAutotimers();
		Iterator<SearchQuery> i = queries.iterator();
		Cursor cursor = null;
		while (i.hasNext()) {
			searchQuery = (SearchQuery)i.next();
			if (searchQuery.enabled2) {
				cursor = this.database.getSearchRequestEvents(searchQuery, 0, true);
				if (cursor != null) {
					try
					{
						int count = cursor.getCount();
						String summaryText = MessageFormat.format(context.getString(R.string.sr_found_msg), count);
						if (count > 0) {
							String contentText = MessageFormat.format(context.getString(R.string.sr_found_msg), count);
							if (count == 1) {
								contentText = context.getString(R.string.sr_found1_msg);
							}
							NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default").setSmallIcon(R.drawable.ic_find_in_page_white_18dp).setContentTitle(context.getString(R.string.sr_title_inbox) + " " + searchQuery.title2).setContentText(contentText);
							NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
							inboxStyle.setBigContentTitle(context.getString(R.string.sr_result) + " '" + searchQuery.title2 + "'");
							cursor.moveToFirst();
							// Eight hits, for example, give five event lines and one line saying 3
							// more.
							for (int j = 0; j < count; j++) {
								if (j >= 5) {
									inboxStyle.addLine(MessageFormat.format(context.getString(R.string.sr_found_more), count - j));
									break;
								}
								String title = cursor.getString(cursor.getColumnIndex("title"));
								String servicename = cursor.getString(cursor.getColumnIndex("servicename"));
								try {
									// A row whose start cannot be parsed adds no line but still
									// uses one of the five slots.
									String summary = EpgDatabase.weekdayDateTimeFormat().format(EpgDatabase.dbDateTime().parse(cursor.getString(cursor.getColumnIndex("start")))) + " - " + title + " (" + servicename + ")";
									inboxStyle.addLine(summary);
								} catch (ParseException e) {}
								cursor.moveToNext();
							}
							inboxStyle.setSummaryText(contentText);
							mBuilder.setStyle(inboxStyle);
							// One notification ID per search title, so a newer result replaces the older one
							int notificationId;
							// The same title reuses its id so the new notification replaces the
							// old; a new title takes the next counter value.
							if (searchNotificationIds.containsKey(searchQuery.title2)) {
								notificationId = ((Integer)searchNotificationIds.get(searchQuery.title2)).intValue();
								log("Using existing notfication ID " + notificationId, false, false, false);
							}
							else {
								lastSearchNotificationId += 1;
								notificationId = lastSearchNotificationId;
								searchNotificationIds.put(searchQuery.title2, Integer.valueOf(lastSearchNotificationId));
								log("Using new notfication ID " + lastSearchNotificationId, false, false, false);
							}
							Intent resultIntent = new Intent(context, MainActivity.class);
							resultIntent.setAction("INTENT_SEARCHREQUEST");
							// A per-call timestamp extra makes each posted intent carry distinct
							// data.
							resultIntent.putExtra("INTENTID", EpgDatabase.dbDateTime().format(new Date()));
							resultIntent.putExtra("INTENT_SEARCHREQUEST", true);
							resultIntent.putExtra("title", searchQuery.title2);
							resultIntent.putExtra("title2", "TEST");
							log("Adding search request title " + searchQuery.title2, false, false, false);
							// The notification id is also the PendingIntent request code, so each
							// title keeps its own intent, and FLAG_UPDATE_CURRENT refreshes its
							// extras.
							PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							mBuilder.setContentIntent(pendingIntent);
							mBuilder.setAutoCancel(true);
							NotificationManager mNotificationManager = (NotificationManager)context.getSystemService("notification");
							mNotificationManager.notify(notificationId, mBuilder.build());
							this.database.markSearchResultRead(searchQuery);
						}
					}
					catch (Exception e) {}finally
					{
						// Exceptions while building or posting are ignored; the cursor is closed
						// on every path.
						cursor.close();
					}
				}
			}
		}
	}

	/**
	 * Light alert dialog theme when the theme id starts with "light", dark otherwise.
	 */
	public int getAlertDialogTheme() {
		Preferences prefs1 = Preferences.getInstance(activity);
		String key1 = prefs1.toProfileKey("theme_id");
		if (prefs1.getPrefs().getString(key1, "light").startsWith("light")) {
			return R.style.Theme_ZenroTec_Material_Alert_Dialog_Light;
		}
		return R.style.Theme_ZenroTec_Material_Alert_Dialog_Dark;
	}

	public EpgDatabase getDatabase() {
		return this.database;
	}
	/**
	 * Not set anywhere in this class; it selects the tvhPlayer log tag and backs isTvheadend.
	 */
	public static boolean tvhPlayerMode = false;

	/**
	 * A failed show is logged and the dialog is still returned, so callers can dismiss it either
	 * way.
	 */
	public ProgressDialog showProgressDialog(int title, int msg, Activity activity)
	{
		int theme = getThemeResource();
		ProgressDialog progress = new ProgressDialog(activity, theme);
		progress.setTitle(title);
		progress.setMessage(activity.getString(msg));
		try
		{
			progress.show();
			progress.getWindow().setGravity(Gravity.CENTER);
		}
		catch (Exception e)
		{
			log("Exception showProgressDialog", false, false, false);
		}

		return progress;
	}

	/**
	 * Matches the exact bouquet name, case-sensitive; null name or no match gives null.
	 */
	public ServiceGroup findBouquet(String bouquetName)
	{
		if (bouquetName != null)
		{
			for (ServiceGroup bouquet : getBouquets())
			{
				if (bouquetName.equals(bouquet.name))
					return bouquet;
			}
		}

		return null;
	}

	/**
	 * Both connect and read time out after 5 s. Lines are joined without separators; any error
	 * gives null after logging, and the connection is always disconnected.
	 */
	public String fetchUrlContent(String location)
	{
		if (location == null)
			return null;

		HttpURLConnection connection = null;

		try
		{
			URL url = new URL(location);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.connect();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuffer buffer = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null)
			{
				buffer.append(line);
			}

			return buffer.toString();
		}
		catch (Exception e)
		{
			log("Exception" + e.getMessage(), false, false, false);
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}

		return null;
	}

	/**
	 * An empty language preference is derived from the device language (de, it, pt, fr, pl or es,
	 * else en) and stored. The locale becomes the JVM default and is applied to the resources.
	 * From Android N on, a new configuration Context is returned and callers must use it; older
	 * versions return the argument.
	 */
	public static Context loadLanguage(Context context)
	{
		Preferences preferences = Preferences.getInstance(context);
		String key = preferences.toProfileKey("language_id");

		String language = preferences.getPrefs().getString(key, "");

		if (language == null || language.length() == 0)
		{
			Locale def2 = Locale.getDefault();
			String lang2 = def2.getLanguage();
			if ("de".equalsIgnoreCase(lang2))
				language = "de";
			else if ("it".equalsIgnoreCase(lang2))
				language = "it";
			else if ("pt".equalsIgnoreCase(lang2))
				language = "pt";
			else if ("fr".equalsIgnoreCase(lang2))
				language = "fr";
			else if ("pl".equalsIgnoreCase(lang2))
				language = "pl";
			else if ("es".equalsIgnoreCase(lang2))
				language = "es";
			else
				language = "en";

			log("Setting language to load: " + language, false, false, false);

			Preferences.getInstance(context).putProfileString("language_id", language);
		}

		log("Loading language: " + language, false, false, false);
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			config.setLocale(locale);
		else
			config.locale = locale;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
			Context newContext = context.createConfigurationContext(config);
			return newContext;
		}

		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		return context;
	}

	/**
	 * force is passed as the dialog's enabled flag; show failures are ignored.
	 */
	public void showDataDialog(Activity activity, boolean force)
	{
		DataPolicyDialog dialog = new DataPolicyDialog();
		dialog.activity = activity;
		dialog.enabled = force;

		try
		{
			dialog.show(activity.getFragmentManager(), "fragment_data_dialog");
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * Diagonal in inches from pixels and dpi, e.g. 1080x1920 at 440 dpi gives 2.45 and 4.36
	 * inches, about 5.0 diagonally. Any failure is logged and returns 0.
	 */
	public double getScreenSizeInch(Activity activity)
	{
		double height = 0;

		try
		{
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float yInches = metrics.heightPixels / metrics.ydpi;
			float xInches = metrics.widthPixels / metrics.xdpi;
			height = Math.sqrt(xInches * xInches + yInches * yInches);

		}
		catch (Exception e)
		{
			logError("Error in getScreenSizeInch", e);
		}

		return height;
	}

	/**
	 * True when findTimerForEvent finds a timer on the event's service that spans the whole event.
	 */
	public boolean hasStream(EpgEvent epgEvent)
	{
		return findTimerForEvent(epgEvent) != null;
	}

	/**
	 * Default /hdd/movie. With addSlash one slash is appended if missing; without it, one trailing
	 * slash or backslash is removed.
	 */
	public String getMovieDirectory(boolean addSlash)
	{
		Preferences preferences = Preferences.getInstance(context);
		String key = preferences.toProfileKey("edittext_movie_dir");
		String movieDir = preferences.getPrefs().getString(key, "/hdd/movie").trim();

		if (addSlash && !movieDir.endsWith("/"))
			movieDir = Strings.concat(movieDir, "/");
		else if (!addSlash && (movieDir.endsWith("/") || movieDir.endsWith("\\")))
			movieDir = movieDir.substring(0, movieDir.length() - 1);

		return movieDir;
	}

	/**
	 * Messages about an unreachable receiver always get a dialog; others become a long toast
	 * unless forceDialog. A null message throws inside the try, so nothing is shown.
	 */
	public void showInfoDialog(Activity activity, String title, String message, boolean forceDialog)
	{
		try
		{

			if (message.toLowerCase().contains(Enigma2Client.unreachableError.toLowerCase()))
				forceDialog = true;

			message = translateConnectionError(context, message);

			if (forceDialog)
			{
				int theme = getAlertDialogTheme();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
				builder.setTitle(title);
				builder.setMessage(message);

				DismissClickListener listener = new DismissClickListener(this);
				builder.setPositiveButton(R.string.close, listener);

				AlertDialog dialog = builder.create();
				dialog.show();
			}
			else
			{
				Toast.makeText(activity, title + ": " + message, Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception e)
		{
		}
	}

	public int getMessageAnswer(int timeoutSecs)
	{
		return Enigma2Client.getInstance().getMessageAnswer(timeoutSecs);
	}

	/**
	 * Returns the trimmed text between the first opening and the next closing tag of that name,
	 * e.g. "<a> x </a>" with name "a" gives "x"; null when either tag is absent.
	 */
	public String extractTag(String xml, String name)
	{
		if (xml == null)
			return null;

		if (xml.contains("<" + name + ">"))
		{
			String values = xml.substring(xml.indexOf("<" + name + ">") + name.length() + 2);

			if (values.contains("</" + name + ">"))
			{
				String result = values.substring(0, values.indexOf("</" + name + ">"));
				return result.trim();
			}
		}

		return null;
	}

	/**
	 * When opening the premium link fails, a fixed store page is tried only in the store build
	 * identified by isAmazonBuild.
	 */
	public void openPremiumLink(Activity activity)
	{
		if (activity != null)
		{
			try
			{
				String url = activity.getString(R.string.premium_link);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				activity.startActivity(i);
			}
			catch (Exception e)
			{
				if (getInstance(activity).isAmazonBuild())
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://www.amazon.de/dp/B00EQX8LDU"));
					activity.startActivity(i);
				}
			}
		}
	}

	/**
	 * The streaming_app preference records the player package only after startActivity succeeded.
	 */
	public static void openPlayerLink(Activity activity, boolean amazonAppstore)
	{
		String url = activity.getString(R.string.player_link);
		if(amazonAppstore)
			url = activity.getString(R.string.player_link_amazon);
		try
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			activity.startActivity(i);

			if(amazonAppstore)
				Preferences.getInstance(activity).putProfileString("streaming_app", "de.zenrotec.dreamepg.player.amazon");
			else
				Preferences.getInstance(activity).putProfileString("streaming_app", "de.zenrotec.dreamepg.player");

		}
		catch (Exception e)
		{
			if (amazonAppstore)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.amazon.de/dp/M3TJ8MKLU08N4X"));
				activity.startActivity(i);
			}
		}
	}

	/**
	 * Arguments come from RefreshTask: eventIndex is the free tuner count and check means no
	 * service could be resolved. After showing a toast in that case, a null service ends here;
	 * otherwise a disabled-streaming dialog, an Android TV stream (url2 set), a transcoding
	 * dialog, or a direct startStream follows.
	 */
	public void handleStreamCheckResult(Activity activity, int eventIndex, Service2 service, boolean check, boolean refresh, String url2, EpgEvent epgEvent)
	{
		log("onStreamCheckTaskCompleted", false, false, false);
		// The task has already finished when this runs from onPostExecute, so cancelling mainly
		// drops the reference.
		if (streamCheckTask != null)
		{
			streamCheckTask.cancel(true);
			streamCheckTask = null;
		}

		if (check && activity != null)
			try
			{
				Toast.makeText(activity, getStringById(R.string.stream_not_possible), Toast.LENGTH_LONG).show();
			}
			catch (Exception e)
			{
			}

		if(service == null)
			return;

		Preferences preferences = Preferences.getInstance(activity);
		String key = preferences.toProfileKey("streaming_disabled");
		boolean disabled = preferences.getPrefs().getBoolean(key, false);

		if (disabled)
		{
			int theme = getAlertDialogTheme();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
			builder.setTitle(builder.getContext().getText(R.string.stream_disabled_title));
			builder.setMessage(builder.getContext().getText(R.string.stream_disabled_msg));
			builder.setPositiveButton(builder.getContext().getText(R.string.ok), null);

			try
			{
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			catch (Exception e)
			{
			}
		}
		else if (url2 != null)
		{
			Preferences preferences2 = Preferences.getInstance(activity);
			String key2 = preferences2.toProfileKey("check_always_zap");
			boolean pritnApView = preferences2.getPrefs().getBoolean(key2, false);
			// check_always_zap becomes startStream's zapFirst and refresh its playerFlag; url2
			// goes in as androidTvId.
			startStream(activity, eventIndex, service, false, pritnApView, refresh, url2, epgEvent);
		}
		else
		{
			Preferences preferences2 = Preferences.getInstance(activity);
			String key2 = preferences2.toProfileKey("transcoding_enabled");
			boolean transcoding = preferences2.getPrefs().getBoolean(key2, false);

			Preferences preferences3 = Preferences.getInstance(activity);
			String key3 = preferences3.toProfileKey("check_always_zap");
			boolean printApView = preferences3.getPrefs().getBoolean(key3, false);

			// A transcoding behaviour of 1 lets the user choose through a dialog; otherwise
			// transcoding only sets startStream's streamFlag.
			if (transcoding && 1 == Preferences.getInstance(activity).getInt2("transcoding_behaviour", 0))
			{
				TranscodingDialog transcodingDialog = new TranscodingDialog();
				transcodingDialog.activity = activity;
				transcodingDialog.position = eventIndex;
				transcodingDialog.service = service;
				transcodingDialog.autoStart = printApView;
				transcodingDialog.silent = refresh;

				try
				{
					transcodingDialog.show(activity.getFragmentManager(), "fragment_transcoding_dialog");
				}
				catch (Exception e)
				{
					logError("Exception", e);
				}
			}
			else
			{
				if (transcoding)
					startStream(activity, eventIndex, service, true, printApView, refresh, null, epgEvent);
				else
					startStream(activity, eventIndex, service, false, printApView, refresh, null, epgEvent);
			}
		}
	}

	/**
	 * The help flag is stored before the dialog is shown, so each hint appears at most once even
	 * if showing fails.
	 */
	public void showHelpOnce(int resource, int msgResource, Activity activity)
	{
		boolean showHelp = !Preferences.getInstance(activity).getProfileBoolean("help_" + resource, false);

		if (showHelp)
		{
			Preferences.getInstance(activity).putProfileBoolean("help_" + resource, true);
			showThemedMessage(R.string.help_didyouknow, msgResource, activity, getInstance(this.activity).getAlertDialogTheme());
		}
	}

	public void setDataPolicyConsent(Context context, boolean enabled)
	{
		Preferences preferences = Preferences.getInstance(context);

		if (busy)
			preferences.putProfileBoolean("data_policy_consent", enabled);
		else
			preferences.putProfileBoolean("data_policy_checked", enabled);
	}

	/**
	 * With a throwable the message becomes "message - Exception: <toString> <message>" and is
	 * logged as an error.
	 */
	public static void logError(String message, Throwable throwable)
	{
		if (throwable != null)
			message = Strings.startBuilder(message, " - Exception: ").append(throwable.toString()).append(" ").append(throwable.getMessage()).toString();

		log(message, false, throwable != null, false);
	}

	/**
	 * Runs when debugMode, isLogEnabled() or full. Tag priority is busy, then the dvb modes, then
	 * tvh. logBuffer gets non-trace lines only while isLogEnabled(); the file gets non-trace lines
	 * only in debugMode, and that branch sits outside the empty-message check.
	 */
	public static void log(String message, boolean full, boolean error, boolean trace)
	{
		if (debugMode || isLogEnabled() || full)
		{
			if (message != null && message.length() > 0)
			{
				String TAG = "dreamEPG";

				if (busy)
					TAG = "dreamPlayer";
				else if (dvbPlayerMode || dvbPlayerAltMode)
					TAG = "dvbPlayer";
				else if(tvhPlayerMode)
					TAG ="tvhPlayer";

				if (error)
					Log.e(TAG, message);
				else if (trace)
					Log.d(TAG, "TRACE: " + message);
				else
					Log.i(TAG, message);

				if (isLogEnabled() && !trace)
				{
					if (logBuffer.size() > 200)
						logBuffer.remove(0);

					logBuffer.add(timeFormat.format(new Date()) + " " + message);
				}
			}

			if (debugMode && !trace)
			{
				try
				{
					// The file name is chosen once, when the configurator is first built; the file
					// sits in the public Downloads directory and rolls at 1 MiB.
					if (cache == null)
					{
						cache = new LogConfigurator();
						String fileName = "dreamEPG.log";

						if (busy || altPlayerMode)
							fileName = "dreamPlayer.log";
						else if (dvbPlayerMode || dvbPlayerAltMode)
							fileName = "dvbPlayer.log";

						cache.setFileName(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + fileName);
						cache.setRootLevel(Level.DEBUG);
						cache.setMaxFileSize(1024 * 1024L);
						cache.configure();
						log = Logger.getLogger(EpgManager.class);
					}

					log.info(message);
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Joins both texts with a space when both are non-empty and differ, then truncates to
	 * maxLength (0 means no limit) and adds "..." if ellipsis. E.g. ("Tatort", "Krimi", 8, true)
	 * gives "Tatort Krimi", then "Tatort K...". Null and any-case "N/A" give an empty string.
	 */
	public static String formatText(String text1, String text2, int maxLength, boolean ellipsis)
	{
		if (text1 == null || text1.length() == 0)
			text1 = text2;
		else if (text2 != null && text2.length() != 0 && !text2.equals(text1))
			text1 = Strings.join(text1, " ", text2);

		if (text1 != null && text1.length() > maxLength && maxLength != 0)
		{
			text1 = text1.substring(0, text1.length() < maxLength ? text1.length() : maxLength);
			if (ellipsis)
				text1 = Strings.concat(text1, "...");
		}

		if (text1 == null)
			text1 = "";

		if(text1.equalsIgnoreCase("N/A"))
			text1 = "";

		return text1;
	}

	/**
	 * A message containing the unreachable error text is replaced by the localized no-connection
	 * message, taken from the Context or the main activity; an empty string when neither exists.
	 */
	public static String translateConnectionError(Context context, String message)
	{
		if (message == null)
			return "";

		if (message.toUpperCase().contains(Enigma2Client.unreachableError))
		{
			message = "";
			if (context != null)
				message = context.getString(R.string.no_connection_msg);
			else if (DreamFragment.mainActivity != null)
				message = DreamFragment.mainActivity.getString(R.string.no_connection_msg);
		}

		return message;
	}

	/**
	 * Switching logging on also re-reads the extended_logging preference into coverSearchRunning.
	 */
	public static void setLoggingState(boolean value, Context context)
	{
		loaded = value;

		if (loaded)
		{
			Preferences preferences = Preferences.getInstance(context);
			String key = preferences.toProfileKey("extended_logging");
			coverSearchRunning = preferences.getPrefs().getBoolean(key, false);
		}
	}

	/**
	 * With external the availability is loaded first. An unchecked or null availability gives
	 * null. Otherwise the bitmap comes from the database's piconCache or is decoded from the
	 * picons table, and a decoded bitmap is not added to piconCache here.
	 */
	public Bitmap getPicon(String serviceRef, boolean external)
	{
		Bitmap logo = null;

		if (external)
		{
			ArrayList<String> serviceRefs = new ArrayList<>();
			serviceRefs.add(serviceRef);
			loadPicons(serviceRefs);
		}

		if (booleanSettings.get(serviceRef) == null)
			return null;

		// Then load from cache
		if (database.piconCache.containsKey(serviceRef))
		{
			logo = database.piconCache.get(serviceRef);
		}
		else
		{
			Cursor c = database.db.query("picons", new String[] { "serviceid", "picon" }, "serviceid = ?", new String[] { EpgDatabase.cleanServiceRef(serviceRef) }, null, null, null);
			try
			{
				c.moveToFirst();
				if (!c.isAfterLast())
				{
					byte[] data = c.getBlob(c.getColumnIndex("picon"));
					if (data != null)
						logo = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
				}
			}
			finally
			{
				c.close();
			}
		}

		return logo;
	}

	/**
	 * Rebuilds only when bouquetCache is empty; otherwise it returns the current cache, or
	 * bouquetCacheAll when force. bouquetUpdating is true for the whole call and reset in finally,
	 * so the updateBouquets call inside skips its own cache refresh. force also skips the
	 * exclusion filter.
	 */
	public List<ServiceGroup> fetchBouquets(int megaBouquet9000Id, boolean force, boolean saved)
	{
		bouquetUpdating = true;

		try
		{
			// Holding the lock on bouquetCache makes a second caller wait; it then finds the list
			// filled and returns it without rebuilding.
			synchronized (bouquetCache)
			{
				if (bouquetCache.size() == 0)
				{
					EpgManager.log("Limited bq size 0 Refreshing", false, false, false);

					List<ServiceGroup> limitedOffline = null;
					try
					{
						limitedOffline = database.getBouquets(megaBouquet9000Id, false);
					}
					catch (Exception e)
					{
						logError("ERROR: BQ Update error 1", e);
					}
					try
					{
						// Only with saved does an empty database trigger a receiver update, after
						// which the database is read again.
						if ((limitedOffline == null || limitedOffline.size() == 0) && saved)
						{
							EpgManager.log("Updating bqs: ", false, false, false);
							updateBouquets(megaBouquet9000Id, false, false, null);
							// The update saved the receiver's bouquets; read them back as the offline list.
							limitedOffline = database.getBouquets(megaBouquet9000Id, false);
						}
					}
					catch (Exception e)
					{
						logError("ERROR: BQ Update error 2", e);
					}

					if (bouquetCache.size() == 0 && limitedOffline != null)
					{
						EpgManager.log("Using offline limitedBouquets with size " + limitedOffline.size(), false, false, false);
						bouquetCache.clear();
						bouquetCache.addAll(limitedOffline);
					}

					// bouquetCacheAll is copied before the one-tuner trim and the exclusion
					// filter, so it keeps every bouquet.
					bouquetCacheAll.clear();
					bouquetCacheAll.addAll(bouquetCache);

					// Only the first bouquet is kept in this mode
					if (hasOneTuner() && bouquetCache.size() > 1)
					{
						try
						{
							// Removing from the end keeps index 0 in place until only the first
							// bouquet remains.
							for (int i = bouquetCache.size() - 1; i >= 1; i--)
							{
								bouquetCache.remove(i);
							}
						}
						catch (Exception e)
						{
						}
					}

					if (!force)
						removeExcludedBouquets();
				}
			}

			if (force && bouquetCacheAll != null)
				return bouquetCacheAll;
		}
		finally
		{
			bouquetUpdating = false;
		}

		return bouquetCache;
	}

	public void refreshBouquets(int megaBouquet9000Id, ServiceGroup groupToRefresh)
	{
		updateBouquets(megaBouquet9000Id, true, false, groupToRefresh);
	}

	/**
	 * Starts from a copy of bouquetCache, so an empty receiver answer re-saves the current
	 * bouquets. A non-empty answer replaces them and numbers each bouquet's counter 0, 1, 2 in
	 * receiver order. The whole update is skipped while Preferences.dirty is set, and errors are
	 * logged, not thrown.
	 */
	public void updateBouquets(int megaBouquet9000Id, boolean save, boolean waitForResult, ServiceGroup groupToRefresh)
	{
		String logEntry = "updateBouquets " + megaBouquet9000Id + save + waitForResult + groupToRefresh;
		try
		{
			List<ServiceGroup> updateBouquets = new ArrayList<>();
			if (bouquetCache != null)
				updateBouquets.addAll(bouquetCache);

			if (!Preferences.getInstance(context).dirty)
			{
				if (Looper.myLooper() == Looper.getMainLooper())
				{
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy(policy);
					log("Disabled strict mode", false, false, false);
				}

				List<ServiceGroup> limitedUpdate = Enigma2Client.getInstance().getBouquets(context, save);

				// A null answer from the receiver throws here and ends in the catch below with
				// nothing saved.
				if (limitedUpdate.size() > 0)
				{
					updateBouquets.clear();
					updateBouquets.addAll(limitedUpdate);
					int sortIndex = 0;
					for (ServiceGroup bouquet : limitedUpdate)
					{
						bouquet.counter = sortIndex;
						sortIndex++;
					}
				}

				if (updateBouquets.size() > 0)
				{
					EpgManager.log("Saving " + updateBouquets.size() + " to database. Profile: " + megaBouquet9000Id, false, false, false);
					for (ServiceGroup bq : updateBouquets)
					{
						String bqEntry = "BQ: " + bq.title + " - " + bq.limitedServices.size();
					}
					database.saveBouquets(updateBouquets, megaBouquet9000Id);

					// Caches are rebuilt from the database unless fetchBouquets is running; in
					// that case fetchBouquets reads the database itself afterwards.
					if (!bouquetUpdating)
					{
						bouquetCache.clear();
						bouquetCacheAll.clear();
						clearBouquets();
						getBouquets();
					}

					getInstance(context).notifyListeners("BOUQUET_DATA_AVAILABLE", (Object) null);
				}
			}
		}
		catch (Exception e)
		{
			Strings.logException(e, Strings.newBuilder("ERROR: BQ: Update error"), true, false, false);
		}
		String logEntry2 = "updateBouquets " + megaBouquet9000Id + save + waitForResult + groupToRefresh;
	}

	/**
	 * Fetches the service's events, deletes its stored rows for this profile, and inserts one row
	 * per event for every bouquet containing the service, all in one transaction. zap_before "3"
	 * and "7" set the second and third fetch flags; "1" and "5" retry with those flags when fewer
	 * than two events arrived. fullReload disables the flags and adds reminders and search
	 * notifications. Returns true when at least one event arrived.
	 */
	public boolean updateEventList(String serviceName, Service2 service, boolean zap, boolean zapInternet, boolean sendNotification, boolean saveOnly, boolean fullReload)
	{
		boolean ret = false;

		int customProfileId = Preferences.getInstance(context).getCustomProfileId();

		log("Singleton: Start updating eventlist for " + serviceName, false, false, false);

		//Get instance of Enigma2Client object
		final Enigma2Client enigma2Client = Enigma2Client.getInstance();

		Preferences pref = Preferences.getCurrentInstance();
		String zap_before = pref.getPreferences().getString(pref.getKey("zap_before"), "0");
		List<EpgEvent> epgEvents = enigma2Client.getEventList(service, !fullReload && (zap || "3".equals(zap_before)), !fullReload && (zapInternet || "7".equals(zap_before)));

		if (epgEvents != null && "1".equals(zap_before) && epgEvents.size() < 2 && !zap && !fullReload)
		{
			log("Singleton: Received empty eventlist for " + serviceName + " Trying with zapping.", false, false, false);
			epgEvents = enigma2Client.getEventList(service, true, false);
		}
		else if (epgEvents != null && "5".equals(zap_before) && epgEvents.size() < 2 && !zap && !fullReload)
		{
			log("Singleton: Received empty eventlist for " + serviceName + " Trying with zapping (stream).", false, false, false);
			epgEvents = enigma2Client.getEventList(service, false, true);
		}

		if (epgEvents != null)
		{
			log("Singleton: Received eventlist for " + serviceName + " #events: " + epgEvents.size(), false, false, false);

			if (epgEvents.size() == 0)
			{
				ret = false;
			}
			else
				ret = true;

			EpgDatabase eventDb = database;

			// Cleanup old events from database
			// ------------------------------------------------------
			Preferences prefDreamEpg = Preferences.getInstance(eventDb.context);


			// Deletes rows ending now or later and rows ended more than epg_data_days ago. With
			// days 1 at 12:00, rows ending between yesterday 12:00 and now stay; the rest are
			// replaced from the receiver.
			int days = Integer.valueOf(prefDreamEpg.getPreferences().getString(prefDreamEpg.getKey("epg_data_days"), "1"));
			String where = "serviceref = ?" +
					" AND (" + "end" + " >= ? OR " + "end" + " < ?)";
			String[] whereArgs = new String[] {
					service.getServiceRef(),
					EpgDatabase.dbDateTime().format(new Date()),
					EpgDatabase.dbDateTime().format(DateUtils.addDays(new Date(), -days)) };

			// -1 covers every profile but 999, 999 only its own rows, 0 rows without pid, others
			// their exact pid; inserts below write pid the same way.
			if(customProfileId == -1)
				where += " AND (pid != 999 OR pid IS NULL)";
			else if(customProfileId == 999)
				where += " AND pid = 999";
			else if(customProfileId == 0)
				where += " AND (pid IS NULL)";
			else
				where += " AND (pid = " + customProfileId + ")";

			// ------------------------------------------------------

			// Save list
			// ------------------------------------------------------
			List<String> startsWithSr = new ArrayList<String>();

			// Start times of rows flagged sr=1 are remembered before the delete so the flag is
			// restored on reinserted events with the same start.
			Cursor query = eventDb.db.query("events", null, where + " AND " + "sr" + " = 1", whereArgs, null, null, null);
			try
			{
				query.moveToFirst();
				while (!query.isAfterLast())
				{
					String t = query.getString(query.getColumnIndex("start"));
					startsWithSr.add(t);
					query.moveToNext();
				}
			}
			finally
			{
				if (query != null)
					query.close();
			}

			eventDb.db.beginTransactionNonExclusive();
			
			try
			{
				eventDb.db.delete("events", where, whereArgs);
			}
			catch(Exception e)
			{
				log(e.getMessage(), false, false, false);
			}

			Date updateTime = new Date();

			// Check sortorder information
			Map<ServiceGroup, Integer> sortorders = new HashMap<ServiceGroup, Integer>();
			// Sort order is the service's position in each bouquet. A service that is in no
			// bouquet gets no rows inserted at all.
			for (ServiceGroup bouquet : getInstance(eventDb.context).getBouquets())
			{
				int sortorder = bouquet.indexOf(service);

				if (sortorder >= 0)
				{
					sortorders.put(bouquet, sortorder);
				}
			}

			List<ContentValues> eventContentValues = new ArrayList<ContentValues>();
			
			long lastEnd = 0;
			// create data for new events
			for (int i = 0; i < epgEvents.size(); i++)
			{
				// lastEnd is the end of the last accepted event with an end time; it drives the
				// overlap checks.
				boolean err = false;
				EpgEvent event = epgEvents.get(i);

				ContentValues values = new ContentValues();

				// An event lying entirely before the previous end is rejected; one that starts
				// before it is moved to start there. E.g. previous end 20:15 and an event 20:10 to
				// 21:00 becomes 20:15 to 21:00 with duration recomputed as 2700 s.
				if (event.startMillis < lastEnd)
				{
					if (event.endMillis < lastEnd)
						err = true;
					else
					{
						// Overlapping event: let it start where the previous one ended
						event.startTime = new Date(lastEnd);
						event.startMillis = event.toMinuteMillis(event.startTime);

						// Calculate duration again for corrected events
						if (event.endTime != null && event.startTime != null)
						{
							event.durationSeconds = (int) ((event.endTime.getTime() - event.startTime.getTime()) / 1000);
						}
					}
				}

				// A zero-length event sitting exactly at the previous end is rejected.
				if(event.startMillis == lastEnd && event.endMillis == lastEnd)
					err = true;

				if(!err)
				{

					values.put("timestamp", EpgDatabase.dbDateTime().format(updateTime));
					// The event's title field is what is stored as eventid, and the next event's
					// title is parsed as its id below.
					values.put("eventid", event.title);

					if (event.startTime != null)
					{
						values.put("start", EpgDatabase.dbDateTime().format(event.startTime));
					}
					if (event.endTime != null)
					{
						values.put("end", EpgDatabase.dbDateTime().format(event.endTime));
						lastEnd = event.endMillis;
					}

					values.put("duration", event.durationSeconds / 60);
					values.put("currenttime", event.ref);
					values.put("title", event.getDisplayName());
					values.put("description", event.description);
					values.put("description_extended", event.subtitle);
					values.put("serviceref", service.getServiceRef());
					values.put("servicename", event.getEventUrl());

					if (event.genre != null)
					{
						values.put("genre", event.genre);
					}

					if(customProfileId == 999)
						values.put("pid", 999);
					else if(customProfileId == -1 || customProfileId == 0)
					{
						//Do nothing, equals NULL
					}
					else
						values.put("pid", customProfileId);

					if(event.startTime != null && startsWithSr.contains(EpgDatabase.dbDateTime().format(event.startTime)))
						values.put("sr", 1);

					if (i < epgEvents.size() - 1)
					{
						EpgEvent nextEvent = epgEvents.get(i + 1);

						if (nextEvent.title != null && !nextEvent.title.equalsIgnoreCase("none"))
						{
							try
							{
								// A next event whose id is not numeric simply leaves both
								// next-event columns empty.
								values.put("nextevent", Integer.parseInt(nextEvent.title));
								values.put("nextevent_title", nextEvent.getDisplayName());
							}
							catch (NumberFormatException e)
							{
							}
						}
					}
				}

				// Add entries for bouquets:
				for (ServiceGroup bouquet : sortorders.keySet())
				{
					ContentValues bouquetValues = new ContentValues(values);
					bouquetValues.put("sortorder", sortorders.get(bouquet));
					bouquetValues.put("bouquet", bouquet.getServiceRef());

					eventContentValues.add(bouquetValues);
				}
			}

			for (ContentValues ce : eventContentValues)
			{
				eventDb.db.insert("events", null, ce);
			}

			log("Saved " + eventContentValues.size() + " events to database for service "
					+ service.getEventUrl(), false, false, false);

			try
			{
				// Commits the delete and all inserts together; failures are only logged.
				eventDb.db.setTransactionSuccessful();
				eventDb.db.endTransaction();
			}
			catch(Exception e)
			{
				logError("Exception", e);
			}
			// ------------------------------------------------------

			if(fullReload)
			{
				//Create reminders if required
				database.createReminders(service.getServiceRef(), null);
			}

			if (sendNotification)
				notifyListeners("EPG_SINGLE_DATA_AVAILABLE", service);

			log("Singleton: Done saving eventlist for " + serviceName, false, false, false);
			
			if(fullReload)
			{
				executeSearchRequests(service, context);
			}
		}
		else
		{
			log("Singleton: Empty eventlist for " + serviceName, false, false, false);
			notifyListeners("ERROR_OCCURED", "Singleton: Empty eventlist for " + serviceName);
			ret = false;
		}

		// A 100 ms pause while the app is active spreads successive calls over time.
		try
		{
			if(AppState.active)
				Thread.sleep(100);
		}
		catch (InterruptedException e)
		{}

		return ret;
	}

	public boolean updateTimerList(boolean forceUpdate, boolean handleData)
	{
		// dirty is reset in finally, so every return inside, including the early one, frees the
		// guard.
		if (!dirty)
		{
			dirty=true;
			boolean success = false;
			try
			{			
				log("Singleton: Start updating timerlist", false, false, false);

				List<TimerItem> epgTimers = null;

				// VPS timers need a comparison run unless OpenWebif handles VPS itself
				boolean vpsCheck = false;
				Preferences activityPref = Preferences.getInstance(activity);
				if (activityPref.getPreferences().getBoolean(activityPref.getKey("check_timer_vps"), false))
				{
					Preferences contextPref = Preferences.getInstance(getContext());
					vpsCheck = !contextPref.getPreferences().getBoolean(contextPref.getKey("vps_openwebif"), false);
				}

				// Without handleData or without the VPS comparison, one fetch with the
				// check_timer_vps flag is used and success starts false.
				if(!handleData || !vpsCheck)
				{
					Preferences pref = Preferences.getInstance(activity);
					epgTimers = Enigma2Client.getInstance().getTimers(pref.getPreferences().getBoolean(pref.getKey("check_timer_vps"), false), false);
					success = false;
				}
				else
				{
					// With both, a cheap fetch without VPS decides whether anything changed;
					// unchanged returns false before any save, changed fetches again with the VPS
					// flag.
					success = timersChanged(Enigma2Client.getInstance().getTimers(false, false));

					if(!success)
					{
						return false;
					}

					Preferences pref = Preferences.getInstance(activity);
					epgTimers = Enigma2Client.getInstance().getTimers(pref.getPreferences().getBoolean(pref.getKey("check_timer_vps"), false), false);
				}

				// A null list returns the current success value and, with forceUpdate, sends
				// ERROR_OCCURED.
				if (epgTimers == null)
				{
					log("Singleton: Empty timerlist", false, false, false);

					if (forceUpdate)
						notifyListeners("ERROR_OCCURED", "Singleton: Empty timerlist");

					return success;
				}
				else
				{
					if (handleData)
						success = timersChanged(epgTimers);
					else
						success = true;

					log("Singleton: Received timerlist #events: " + epgTimers.size(), false, false, false);

					// Without handleData every non-null list is saved; with it, only a changed
					// list. Player editions save in buffered mode.
					if (!handleData || success)
					{
						boolean buffered = false;

						if(busy || altPlayerMode)
							buffered=true;

						database.saveTimers(epgTimers, false, buffered, Preferences.getInstance(context).getCustomProfileId());

						timers = new CopyOnWriteArrayList<TimerItem>();
						timers.addAll(database.getCurrentTimers());

						log("Singleton: Done saving timerlist " + timers.size(), false, false, false);

						if (handleData)
						{
							MovieLinkAction movieAction = new MovieLinkAction("Movie Link", BaseTask.TaskPriority.NORMAL, true, false, false);
							TaskManager.getInstance(activity).addTask(movieAction);
						}
					}

					// Alarms are rescheduled after every non-null fetch, saved or not, so
					// notifications follow the cached timers.
					updateTimerAlarms(null);

					if (forceUpdate)
						notifyListeners("TIMER_DATA_AVAILABLE", bouquets);
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				dirty=false;
			}

			return success;
		}
		else
		{
			log("Skipping timer update because already running", false, false, false);
			return false;
		}
	}

	/**
	 * Cross-API replacement for AlarmManager.setExact/AlarmManager.setExactAndAllowWhileIdle
	 * @param alarmManager
	 * @param alarmTime in millis
	 * @param operation
	 */
	public static void scheduleExactAlarm(AlarmManager alarmManager, Date alarmTime, PendingIntent operation) {
		if (Build.VERSION.SDK_INT >= 23) {
			// M/23 and newer API
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime.getTime(), operation);
		} else if (Build.VERSION.SDK_INT >= 19) {
			// L/21 to K/19
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTime(), operation);
		} else {
			// Older than K
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTime(), operation);
		}
	}

	/**
	 * The cancel alarm uses request code epgEventId + 1000 so it does not replace the notify alarm
	 * under epgEventId. PendingIntent matching ignores extras, so the request code alone keeps
	 * them apart; updateTimerAlarms cancels both codes.
	 */
	public void scheduleCancelAlarm(int epgEventId, Date endDate)
	{
		Intent intent = new Intent(context, NotificationAlarmReceiver.class);
		intent.putExtra("timerid", epgEventId);
		intent.putExtra("action", "CANCEL");

		PendingIntent pIntent = PendingIntent.getBroadcast(context, epgEventId + 1000, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		log("Adding notification cancel alarm ID " + epgEventId + ": " + EpgDatabase.dbDateTime().format(endDate.getTime()), false, false, false);

		scheduleExactAlarm(alarmManager, endDate, pIntent);
	}

	
	
	/**
	 * @param wakeonlan
	 */
	public boolean zapToService(Service2 service, boolean wakeUp)
	{
		//Ensure box is active
		if (wakeUp)
			Enigma2Client.getInstance().setPowerState(Enigma2Client.PowerCommand.WAKEUP);

		// zap
		boolean zapSuccess = Enigma2Client.getInstance().zapToChannel(service);

		return zapSuccess;
	}

	/**
	 * Keeps at most one listener per class: a new instance replaces every earlier listener of the
	 * same class, and adding the identical instance again changes nothing.
	 */
	public void addListener(PropertyChangeListener listener)
	{
		if (!propertyListeners.contains(listener))
		{
			// remove earlier instances of this listener
			for (int i = propertyListeners.size() - 1; i >= 0; i--)
				if (propertyListeners.get(i).getClass().equals(listener.getClass()))
				{
					propertyListeners.remove(i);
				}

			propertyListeners.add(listener);
		}
	}

	/**
	 * The notifier runs directly on the calling thread, so listeners run synchronously with the
	 * update that sent the event.
	 */
	public void notifyListeners(String vPropertyName, Object newValue)
	{
		String message = "Inform property change listener: " + vPropertyName;

		PropertyChangeNotifier notifier = new PropertyChangeNotifier(this, vPropertyName, newValue);
		notifier.run();

	}
	
	/**
	 * Searches each bouquet's services by exact reference; null input or any exception gives null.
	 */
	public ServiceGroup findBouquetOf(Service2 s)
	{
		try
		{
			if (s != null)
			{
				for (ServiceGroup bouquet : getBouquets())
				{
						for (Service2 svc : bouquet.services)
						{
							if (s.getServiceRef().equals(svc.getServiceRef()))
							{
								return bouquet;
							}
						}
				}
			}
		}
		catch (Exception ex)
		{
		}
		return null;
	}

	/**
	 * A null bouquet searches all bouquets, otherwise only bouquets with the same name. A service
	 * matches by reference or by display name.
	 */
	public Service2 findServiceInBouquet(ServiceGroup bouquet, String serviceRef)
	{
		if (serviceRef != null)
		{
			for (ServiceGroup bnq : getBouquets())
			{
				if (bouquet == null
						|| bnq.name.equals(bouquet.name))
				{
					for (Service2 svc : bnq.services)
					{
						if (serviceRef.equals(svc.getServiceRef())
								|| serviceRef.equals(svc.displayName))
						{
							return svc;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * A timer matches when it is not type one, its comment equals the event's service ref, and it
	 * spans the event, with its begin at or before the event start and its end at or after the
	 * event end. Events or timers with a null date never match.
	 */
	public TimerItem findTimerForEvent(EpgEvent ev)
	{
		TimerItem result = null;
		List<TimerItem> timerList = getTimers();

		if (timerList != null && ev != null)
			for (TimerItem ti : timers)
			{
				if (!ti.isTypeOne() 
						&& ti.getComment() != null 
						&& ev.getServiceRef() != null
						&& ti.getComment().equals(ev.getServiceRef())
						&& ev.startTime != null
						&& ev.endTime != null
						&& ti.beginDate != null
						&& ti.endDate != null
						&& (ti.beginTime <= ev.startMillis)
						&& (ti.endTime >= ev.endMillis)
						)
				{
					if (result == null)
						result = ti;
					else
						return ti;
				}
			}

		return result;
	}

	/**
	 * Returns the distinct values of a column in cursor order. A missing column throws before
	 * reading; the cursor is left past its last row.
	 */
	public List<String> readColumnValues(Cursor cursor, String columnName)
	{
		List<String> result = new ArrayList<String>();

		int columnIndex = cursor.getColumnIndexOrThrow(columnName);

		if (cursor.getCount() > 0)
		{
			try
			{
				cursor.moveToFirst();
				String t = cursor.getString(columnIndex);

				if (!result.contains(t))
				{
					result.add(t);
				}

				while (cursor.moveToNext())
				{
					t = cursor.getString(columnIndex);

					if (!result.contains(t))
					{
						result.add(t);
					}
				}
			}
			catch (Exception e)
			{
			}
		}

		return result;
	}

	public List<DatedLabel> getOverviewItems(boolean useCache, boolean intelli, int bouquetId)
	{
		return getOverviewItems(useCache, intelli, bouquetId, false, false);
	}

	/**
	 * Builds the time-picker labels for a bouquet and caches them; useCache returns the cached
	 * list when present. With intelli and not nextday, soon and today's prime time come first,
	 * then now, then hourly slots over 14 days from the next full hour in the profile zone. E.g.
	 * at 09:30 with prime 20:15: soon, prime, now, 10:00, 11:00 and so on.
	 */
	public ArrayList<DatedLabel> getOverviewItems(boolean useCache, boolean intelli, int bouquetId, boolean nextday, boolean split_am_pm
			)
	{
		ArrayList<DatedLabel> result = eventsByBouquet.get(bouquetId);

		if (!useCache || result == null)
		{
			result = new ArrayList<DatedLabel>();
			if (eventsByBouquet.containsKey(bouquetId))
				eventsByBouquet.remove(Integer.valueOf(bouquetId));
			eventsByBouquet.put(bouquetId, result);

			Preferences primePref = Preferences.getInstance(context);
			long startPrimeTime = primePref.getPreferences().getLong(primePref.getKey("prime_time"), 0);

			Preferences overviewPref = Preferences.getInstance(context);
			// Reads as (preference and intelli) or nextday: nextday alone restricts the slots even
			// when the preference is off.
			boolean primetimeOnly = overviewPref.getPreferences().getBoolean(overviewPref.getKey("check_overview_onlyprime"), true) && intelli || nextday;

			int hour = 20;
			int minute = 15;
			if(startPrimeTime > 0)
			{
				GregorianCalendar gPrime = new GregorianCalendar();
				gPrime.setTimeInMillis(startPrimeTime);

				hour = gPrime.get(GregorianCalendar.HOUR_OF_DAY);
				minute = gPrime.get(GregorianCalendar.MINUTE);
			}

			GregorianCalendar start = new GregorianCalendar();
			start.set(GregorianCalendar.HOUR_OF_DAY, hour);
			start.set(GregorianCalendar.MINUTE, minute);
			start.set(GregorianCalendar.SECOND, 0);
			start.set(GregorianCalendar.MILLISECOND, 0);

			int today = start.get(GregorianCalendar.DAY_OF_YEAR);

			if (intelli && !nextday)
			{
				result.add(new DatedLabel(getStringById(R.string.soon), new Date()));
				result.add(new DatedLabel(getStringById(R.string.prime), start.getTime()));
			}
			result.add(new DatedLabel(getStringById(R.string.now), new Date()));

			GregorianCalendar gc = new GregorianCalendar(getTimeZone());
			gc.set(GregorianCalendar.MINUTE, 0);
			gc.set(GregorianCalendar.SECOND, 0);
			gc.set(GregorianCalendar.MILLISECOND, 0);

			// HOUR is the 12-hour field, so setting it to 0 moves to noon or midnight of the
			// current half day, e.g. 15:40 becomes 12:00 and the first slot is 13:00.
			if(split_am_pm)
				gc.set(GregorianCalendar.HOUR, 0);

			// 14 * 24 = 336 one-hour steps; the slot time is advanced before use, so the first
			// slot is one hour after the start point.
			for (int i = 0; i < 14 * 24; i++)
			{
				gc.add(GregorianCalendar.HOUR_OF_DAY, 1);

				if (i == 0)
					this.firstOverviewTime = gc.getTime();

				// With the restriction, only today and tomorrow before 04:00 get hourly slots;
				// nextday suppresses hourly slots entirely.
				if ((!primetimeOnly || (gc.get(GregorianCalendar.DAY_OF_YEAR) == today
						|| (gc.get(GregorianCalendar.DAY_OF_YEAR) == today + 1 && gc.get(GregorianCalendar.HOUR_OF_DAY) < 4))) && !nextday)
				{
					result.add(new DatedLabel(EpgManager.getInstance(context).formatDate(gc.getTime(), true) + " "
							+ EpgDatabase.zonedTimeFormatOf().format(gc.getTime()), gc.getTime()));
				}

				// Each later day gets a prime-time entry when the walk reaches the prime hour;
				// with nextday today gets one as well.
				if (intelli && gc.get(GregorianCalendar.HOUR_OF_DAY) == hour && (gc.get(GregorianCalendar.DAY_OF_YEAR) != today || nextday))
				{
					// The minute is set to the prime minute only for this entry and reset to 0, so
					// the hourly walk stays on full hours.
					gc.set(GregorianCalendar.MINUTE, minute);
					result.add(new DatedLabel(EpgManager.getInstance(context).formatDate(gc.getTime(), true) + " " + getStringById(R.string.prime),
							gc.getTime()));
					gc.set(GregorianCalendar.MINUTE, 0);
				}
			}
		}

		return result;
	}

	/**
	 * Moves a recording and every sibling whose name starts with the same base over FTP. Trace:
	 * "/hdd/movie/a.ts" gives directory "/hdd/movie/" and base "a.", so "a.ts", "a.ts.meta" and
	 * "a.eit" all move. The first failed rename stops the loop, leaving earlier files moved, and
	 * no matching file also gives false.
	 */
	public boolean moveFile(Activity activity, String sourceFile, String targetDir, boolean verbose)
	{
		boolean success = true;
		log("Singleton: Start moving file: "+sourceFile+" to "+targetDir, false, false, false);
		final Enigma2Client enigma2Client = Enigma2Client.getInstance();
		enigma2Client.lastResponse = "";

		//is file
		String source = sourceFile.substring(0, sourceFile.lastIndexOf("/")+1);

		String base = sourceFile.substring(sourceFile.lastIndexOf("/")+1);
		String ext = sourceFile.substring(sourceFile.lastIndexOf("."));
		base = base.replace(ext, ".");

		List<String> filesFound = new ArrayList<String>();
		if(!targetDir.endsWith("/"))
			targetDir += "/";

		FTPClient client = enigma2Client.connectFtp(true);

		if(client != null)
		{
			try
			{
				if(enigma2Client.canAccess(client.cwd(source)))
				{
					//Search all corresponding files and move them
					FTPFile[] files = client.listFiles(null);

					for (FTPFile file : files) 
					{
						if(!file.isDirectory() && enigma2Client.stripInvalidChars(file.getName()).startsWith(enigma2Client.stripInvalidChars(base)))
							filesFound.add(file.getName());
					}
					
					//Move all found files
					for(String f : filesFound)
					{
						String fromLocation = source + f;
						String toLocation = targetDir + f;
						
						log("Moving file: "+fromLocation +" -> " +toLocation, false, false, false);
						
						// RNFR must get an intermediate reply before RNTO can complete the rename.
						if(FTPReply.isPositiveIntermediate(client.sendCommand(FTPCmd.RNFR.name(), fromLocation)))
						{
							if(FTPReply.isPositiveCompletion(client.sendCommand(FTPCmd.RNTO.name(), toLocation)))
							{
								//Success 
							}
							else
							{
								log("Rename failed", false, false, false);
								success = false;
								break;
							}
						}
						else
						{
							log("Rename failed", false, false, false);
							success = false;
							break;
						}
					}
					
					if(filesFound.size() <= 0)
						success=false;
				}
				else
				{
					success=false;
				}
			}
			catch (IOException e)
			{
				success=false;
			}
		}
		else
		{
			success=false;
		}
		log("Singleton: Move result " + Boolean.valueOf(success).toString(), false, false, false);
		return success;
	}

	public boolean sendRemoteCommand(Context context, SearchHit item, boolean showMsg, String cmdText)
	{
		if (item != null)
			log("Singleton: Remote control: " + item.title, false, false, false);
		else if(cmdText != null)
			log("Singleton: Remote control: " + cmdText, false, false, false);
		
		final Enigma2Client enigma2Client = Enigma2Client.getInstance();
		return enigma2Client.sendRemoteCommand(context, item, showMsg, cmdText);
	}

	public static boolean initialized = false;

	public static SearchQuery searchQuery = null;

	/**
	 * Sends MKD with parent and dirname joined as given, so parent needs a trailing slash, e.g.
	 * "/hdd/movie/" + "new". If FTP fails or parent does not exist, the client's makeDirectory is
	 * tried instead.
	 */
	public boolean createFolder(String parent, String dirname, boolean ssh) {
		log("Singleton: Start creating folder: " + parent
				+ dirname, false, false, false);

		boolean success = false;

		Enigma2Client rpc = Enigma2Client.getInstance();

		// Check if FTP connection is ok
		FTPClient ftp = rpc.connectFtp(true);
		if (ftp != null) {
			try {
				// Check folder existence
				if (ftp.changeWorkingDirectory(parent)) {

					// Send a command to create the directory
					int reply = ftp.sendCommand(FTPCmd.MKD.name(), parent
							+ dirname);

					if (FTPReply.isPositiveCompletion(reply))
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

		if (success == false)
			success = rpc.makeDirectory(parent, dirname);
		return success;
	}

	public boolean playMovie(String moviePath, Activity activity,
			boolean transcoding, String title, EpgEvent event) {
		return Enigma2Client.getInstance().startStreamPlayback(activity, null,
				moviePath, transcoding, title, event);
	}

	public boolean scanTimers(Service2 service, Activity activity,
			boolean playOnly, EpgEvent event) {
		return Enigma2Client.getInstance().playChannel(service, activity,
				playOnly, event);
	}

	/**
	 * A non-empty filter lists directories remotely and merges new ones into the stored list. With
	 * manual, the receiver's location list is stored and used to set default movie and trash
	 * directories. Otherwise the cache is used, reloaded when the server flag differs, and fetched
	 * from the receiver when nothing is stored.
	 */
	public RecentList loadLocations(boolean server, boolean manual,
			String filter) {

		if (filter != null && filter.length() > 0) {

			RecentList infos;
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
					// Only SSH directories made of letters, digits, '.', '_', space, '-', '/' and
					// backslash are added.
					if (!infos.items.contains(sshItem)) {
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
			// Nothing changes unless at least one remote location is new; in that case the stored
			// list is replaced and the cache reloaded.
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
				for (String orig : infos.items) {
					boolean isRoot = false;

					// Check only one level
					// Check suggestions
					for (String suggestion : suggestions.items) {
						// A location is visible when it sits one level under a suggestion or
						// another listed location. E.g. suggestion "/media/hdd/" with
						// "/media/hdd/movie/" leaves "movie/", one part; "/media/hdd/movie/old/"
						// leaves two parts. Locations passing neither test are disabled below.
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
					if (isRoot == false)
						invisibleOnes.add(orig);
				}

				// Disable all root locations
				getInstance(activity).database.setLocationsEnabled(
						invisibleOnes, false);
			}

			// Returns the cached field, which still holds the previous locations when nothing was
			// new.
			return locations;
		} else {
			// Load locations from the receiver if requested
			if (manual) {
				// The receiver call below uses the network, so on the main thread StrictMode is
				// relaxed first.
				if (android.os.Looper.myLooper() == android.os.Looper
						.getMainLooper()) {
					log("You are on the main thread. Avoid network connection here",
							false, false, false);
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(policy);
				}
				locations = Enigma2Client.getInstance().getLocation();

				if (locations != null && locations.items.size() > 0) {
					log("Singleton: Received locations #: "
							+ locations.items.size(), false, false,
							false);

					// The flags start from stored "Exists" preferences and are only raised by the
					// received list; they are not written back here.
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
					if (movieLocation == null || movieLocation.length() == 0 ) {
						String movieDir = "/hdd/movie";

						// /hdd/movie is preferred over /media/hdd/movie, and is also the default
						// when neither was found.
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
					if (trashLocation == null || trashLocation.length() == 0) {
						String trashDir = "/hdd/movie/.Trash";
						// Preference order: /hdd trash, /media/hdd trash, then the two trashcan
						// directories.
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
					// The server flag picks which stored set is read; a different flag than last
					// time forces this reload.
					locations = database.getLocations(server,
							Preferences.getInstance(getContext())
									.getCustomProfileId());

					// Load from the receiver if there are no local ones
					if (locations == null || locations.items.size() == 0) {
						// The recursive call runs the manual branch, which never recurses, so this
						// goes at most one level deep.
						locations = loadLocations(server, true, filter);
					}
					lastRecursive = server;
				}
			}

			return locations;
		}
	}

	/**
	 * Only non-player editions manage alarms. First, active notifications whose timer still exists
	 * are kept (API 23 and newer). Second, every other scheduled alarm is cancelled except
	 * ignoreTimerId. Third, if notifications are enabled, alarms are added for upcoming timers.
	 * Notification ids equal timer hashes throughout.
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

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					for (int i = 0; i < notificationManager
							.getActiveNotifications().length; i++) {

						int id = notificationManager
								.getActiveNotifications()[i].getId();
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

				List<Integer> toDelete = new ArrayList<Integer>();
				for (Integer id : alarmTimers.keySet()) {

					// Both request codes of a timer are cancelled: the notify alarm at id and the
					// cancel alarm at id + 1000.
					if (ignoredIds.contains(id) == false && id.intValue() != ignoreTimerId) {
						log("Cancelling timer because it is not active "
								+ id, false, false, false);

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

				getTimers();
				if (this.timers != null && this.timers.size() > 0) {
					TimerItem lastItem = null;

					Date now = getRecentDate();
					for (TimerItem item : this.timers) {

						// Skip timers whose ids are on the ignore list
						boolean ignored = false; // indicator if timer was
													// ignored
						for (Integer ignore : ignoredTimerIds) {
							// Timers added through addPendingChannel never get an alarm.
							if (item.computeHash() == ignore.intValue()) {
								ignored = true;
							}
						}
						if (ignored)
							continue;

						boolean existsAlready = false;
						// A timer already scheduled under any id is not scheduled again.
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
							// After the first eligible timer, scheduling continues only while each
							// next timer still ends in the future and begins before the previous
							// one ends. E.g. A 20:00 to 21:00, B 20:30 to 22:00 and C 23:00: A and
							// B get alarms, and C ends the loop.
							if (item.endDate == null
									|| !item.endDate.after(now))
								break;
							if (item.beginDate == null)
								break;
							if (lastItem.endDate == null
									|| !item.beginDate.before(lastItem.endDate))
								break;
						}

						// Timers that have already ended are skipped and do not become lastItem.
						if (item.endDate == null
								|| !item.endDate.after(now))
							continue;

						// Do not add timers which are active now and are
						// already added
						if (ignoredIds.contains(item.computeHash()) == false
								&& item.computeHash() != ignoreTimerId) {

							// Timers shown as active notifications, or the one to ignore, do not
							// get a new alarm but still become lastItem.
							log("Add timer notification "
									+ new Integer(item.computeHash()).toString(),
									false, false, false);

							int idx = item.computeHash();
							Date beginDate = item.beginDate;
							Date currentDate = getRecentDate();
							// A timer that is already running gets its alarm 5 s from now instead
							// of at a past time.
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
							String timername = "";
							// Notification text from name and directory: "Evening News" with
							// "News" gives "Evening News", "News" with "Sport" gives "News Sport",
							// and an empty name uses the directory.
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
									.format(beginDate.getTime()));
							if (item.endDate != null)
								intent.putExtra("end", EpgDatabase.dbDateTime()
										.format(item.endDate.getTime()));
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
									+ EpgDatabase.dbDateTime().format(beginDate.getTime()),
									false, false, false);

							// Uses the exact, idle-capable alarm variant available on the running
							// API level.
							scheduleExactAlarm(alarmManager, beginDate, sender);
						}

						lastItem = item;
					}
				}
			}
		}
	}
	
	/**
	 * Player editions take no locks. processor releases both old locks, then takes a partial wake
	 * lock. wifi, unless airplane mode is on, takes a full wifi lock, turns wifi on, logs the
	 * connection state and calls wakeUpWifi, which can block up to 15 s. Exceptions are logged.
	 */
	public void acquireWakeLocks(Context ctx, boolean wifi, boolean processor) {
		try {
			
			// Aquire wake lock
			if (processor && !busy && !altPlayerMode) {
				log("Aquiring wake lock", false, false, false);
				
				releaseLocks();
	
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
				// Airplane mode moved from System to Global settings in API 17; read errors count
				// as airplane mode off.
				boolean enabledAirplane = false;
				try {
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
				
				if (!enabledAirplane) {
					WifiManager myWifiManager = null;
					if (activity != null) {
						myWifiManager = (WifiManager) activity
								.getApplicationContext().getSystemService(
										Context.WIFI_SERVICE);
					} else {
						myWifiManager = (WifiManager) ctx
								.getSystemService(Context.WIFI_SERVICE);
					}
	
					// Created fresh on each call and stored in wifiLock for releaseLocks.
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
	 * Dates on today or tomorrow give the localized today or tomorrow label, short when
	 * forceShortToday; null gives an empty string. Other dates use full, then shortForm, then
	 * dateWeekday, then yearWeekday, else the weekday-date format.
	 */
	public String formatDateWithShortDay(Date date, boolean shortForm,
			boolean full, boolean today, boolean dateWeekday,
			boolean yearWeekday, boolean forceShortToday) {

		if (date != null) {
			Date currentDate = new Date();
			String currentStr = EpgDatabase.dateOnlyFormat()
					.format(currentDate);
			String dateStr = EpgDatabase.dateOnlyFormat().format(date);

			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_YEAR, 1);
			String tomorrowStr = EpgDatabase.dateOnlyFormat()
					.format(cal.getTime());

			// Today and tomorrow are detected by comparing date-only strings, so the time of day
			// does not matter.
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
					if (EpgDatabase.cachedFormatO == null) {
						EpgDatabase.cachedFormatO = FastDateFormat
								.getInstance(
										EpgDatabase.timePattern(9),
										EpgDatabase.currentLocale());
					}
					return EpgDatabase.cachedFormatO.format(date);
				} else if (shortForm) {
					// Two-letter weekday plus day and month, e.g. "Mo" for a German Montag;
					// forceShortToday gives the same result here.
					if (today) {
						if (forceShortToday)
							return EpgDatabase.weekdayFormat().format(date)
									.substring(0, 2)
									+ " "
									+ EpgDatabase.dayMonthFormat().format(date);
						else
							return EpgDatabase.weekdayFormat().format(date)
									.substring(0, 2)
									+ " "
									+ EpgDatabase.dayMonthFormat().format(date);
					} else
						return EpgDatabase.dayMonthWeekdayFormat().format(date);
				} else {
					// long form
					if (dateWeekday)
						return EpgDatabase.dayMonthWeekdayFormat().format(date);
					else {
						if (yearWeekday)
							return EpgDatabase.weekdayLongFormat().format(date);
						else
							return EpgDatabase.weekdayDateFormat().format(date);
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

  /**
   * Attribute to resource id to colour, cached per attribute in channelCounts. Without an
   * activity, or on any exception, it logs and returns 0.
   */
  public int getColorFromAttr(int attrId, Activity activity)
  {
    int colorResourceId = 0;
    try
    {
      if (activity != null)
      {
        if (!channelCounts.containsKey(attrId))
        {
          TypedArray attrs = activity.getTheme().obtainStyledAttributes(new int[]{attrId});
          channelCounts.put(attrId, activity.getResources().getColor(attrs.getResourceId(0, 0)));
        }
        return channelCounts.get(attrId);
      }
      else
        log("getColorResourceID for id " + attrId + " can not be fulfilled because not Mainactivity", false, false, false);
    }
    catch (Exception e)
    {
      log("EXCEPTION getColorResourceID for id " + attrId + " can not be fulfilled because not Mainactivity", false, false, false);

    }

    return colorResourceId;
  }

  /**
   * In multi-window mode a given view's height wins. Below API 17 the raw height is read by
   * reflection; otherwise useScreenSize selects the real size including system bars and false the
   * window size. Reflection failures fall back to getSize, and without any activity the result is
   * 0.
   */
  @SuppressWarnings("deprecation")
  public int getViewHeight(boolean useScreenSize, View v, Activity activityPara)
  {

    int height = 0;
    Activity currentActivtiy = activityPara;
    if (currentActivtiy == null)
      currentActivtiy = activity;
    if (currentActivtiy != null)
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      {
        if (currentActivtiy.isInMultiWindowMode() && v != null)
        {
          height = v.getHeight();
          return height;
        }
      }

      WindowManager windowManager = (WindowManager) currentActivtiy.getWindowManager();
      try
      {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
          Method mGetRawH = Display.class.getMethod("getRawHeight");
          height = (Integer) mGetRawH.invoke(windowManager.getDefaultDisplay());
        }
        else
        {
          Point size = new Point();
          if (useScreenSize)
          {
            Method mGetRealSize = Display.class.getMethod("getRealSize", Point.class);
            mGetRealSize.invoke(windowManager.getDefaultDisplay(), size);
          }
          else
          {
            Method mgetSize = Display.class.getMethod("getSize", Point.class);
            mgetSize.invoke(windowManager.getDefaultDisplay(), size);
          }
          height = size.y;
        }
      }
      catch (Exception e)
      {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        height = size.y;
      }
    }
    return height;
  }

  /**
   * Matches stored bouquets with equals and returns the live services list of the match; no
   * receiver update is triggered.
   */
  public List<Service2> getBouquetServices(ServiceGroup bouquet)
  {
    if (bouquet != null)
    {
      int profile = Preferences.getInstance(getContext()).getCustomProfileId();
      List<ServiceGroup> bouquets = fetchBouquets(profile, false, false);
      for (ServiceGroup b : bouquets)
      {
        if (bouquet.equals(b))
          return b.services;
      }
    }
    return null;
  }

  public void contactSupport(String name, String message, Activity context)
  {
    // Queued ahead of normal-priority tasks.
    ContactTask cTask = new ContactTask("Contact support", BaseTask.TaskPriority.NORMAL_BEFORE, name, message, context);
    TaskManager.getInstance(context).addTask(cTask);
  }

  public void setRandomDate(Activity context)
  {
    try
    {
      Calendar cal = GregorianCalendar.getInstance();
      Random r = new Random();
      int randomZahl = 0 + r.nextInt(25);

      cal = Calendar.getInstance();
      cal.set(Calendar.YEAR, 2016);
      cal.set(Calendar.MONTH, 3);
      cal.set(Calendar.DAY_OF_MONTH, 5 + randomZahl);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Only below API 21, and only the exact id "light" gets dark drawables; "light_grey" and other
   * variants get the white ones.
   */
  @SuppressWarnings("deprecation")
  public void applyCheckBoxTheme(CheckBox chkbox, Activity activity)
  {
    if (Build.VERSION.SDK_INT < 21)
    {

      Preferences pref = Preferences.getInstance(activity);
      String key = pref.toProfileKey("theme_id");
      String themeId = pref.getPrefs().getString(key, "light");
      if ("light".equals(themeId))
      {
        if (chkbox.isChecked())
          chkbox.setButtonDrawable(de.zenrotec.dreamepg.free.R.drawable.abc_btn_check_to_on_mtrl_015_material);
        else
          chkbox.setButtonDrawable(de.zenrotec.dreamepg.free.R.drawable.abc_btn_check_to_on_mtrl_000_material);
      }
      else
      {
        if (chkbox.isChecked())
          chkbox.setButtonDrawable(de.zenrotec.dreamepg.free.R.drawable.abc_btn_check_to_on_mtrl_015_white);
        else
          chkbox.setButtonDrawable(de.zenrotec.dreamepg.free.R.drawable.abc_btn_check_to_on_mtrl_000_white);
      }
    }

  }

  /**
   * The hash lands in ignoredTimerIds, so updateTimerAlarms never schedules an alarm for this
   * timer afterwards.
   */
  public void addPendingChannel(TimerItem ti)
  {
    if (ti != null)
    {
      ignoredTimerIds.add(ti.computeHash());
    }
  }

  /**
   * Sends an HTTP request to the given IP and the edition port from getStatusCode. With a service,
   * the event details come from the database's now-playing event. url set sends PLAY_MOVIE,
   * otherwise PLAY_SVC. Returns true only for a response starting with "OK"; any exception logs
   * and returns false.
   */
  public boolean sendToAndroidTv(Service2 event, Activity context, String ip, String url, EpgEvent defaultEvent)
  {
    try
    {
      boolean result = false;

      // In this case we start the current service
      if (event != null)
        defaultEvent = getInstance(context).database.getNowPlayingEvent(event.getServiceRef(), event.serviceName, context.getString(de.zenrotec.dreamepg.free.R.string.no_details));

      String urlService = "http://" + ip + ":" + getStatusCode(context);
      WebClient con = new WebClient(urlService);
      con.open();
      if (url != null)
      {
        con.addParam("action", "PLAY_MOVIE");
        con.addParam("movie_svcref", url);
        con.addParam("svcref", defaultEvent.getServiceRef());
      }
      else
      {
        con.addParam("svcref", event.getServiceRef());
        con.addParam("action", "PLAY_SVC");
      }

      if (defaultEvent != null)
      {
        con.addParam("event_title", defaultEvent.getDisplayName());
        con.addParam("event_desc", defaultEvent.getShortDescription());
        con.addParam("event_start", defaultEvent.getStartSeconds() + "");
        con.addParam("event_duration", defaultEvent.durationSeconds / 60 + "");
      }
      con.send();

      String res = con.getResponse();
      log("Response: " + res, false, false, false);
      if (res != null && res.startsWith("OK"))
        result = true;
      return result;
    }
    catch (Exception e)
    {
      Strings.logException(e, Strings.builder("Exception while sending to Android TV "), false, false, false);
    }
    return false;

  }

  /**
   * Replaces the <title> placeholder with the URL-encoded title stripped of its episode code, e.g.
   * "Show S01E02" fills in "Show". Launch failures are ignored.
   */
  public void openEventUrl(String urlTemplate, EpgEvent current, Activity context)
  {
    if (current != null)
    {
      try
      {

        String title = stripEpisodeCode(current.getDisplayName());

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTemplate.replace("<title>", Enigma2Client.urlEncode(title))));
        context.startActivity(intent);
      }
      catch (Exception e)
      {

      }
    }

  }

  /**
   * Lists the movies stored for the trash directory through the fragment's current page loader.
   * The dialog shows one title, a numbered list, or an empty-trash note, and is shown on the UI
   * thread.
   */
  public void showDeleteMoviesDialog(final Activity context, final DreamFragment fragment)
  {
    EpgManager mgr = getInstance(context);
    EpgDatabase database = mgr.database;
    Cursor movies = database.getMoviesCursorByLocation(getInstance(context).getTrashDir(true), 0, null);
    movies.moveToFirst();
    Indexable indexItem = ((BasePagerAdapter) fragment.page).currentPage().createLoader(movies);

    List<EpgEvent> list = new ArrayList<>();
    while (!movies.isAfterLast())
    {
      EpgEvent combitem = (EpgEvent) ((BasePagerAdapter) fragment.page).currentPage().attachCursor(movies, indexItem);
      list.add(combitem);
      movies.moveToNext();
    }

    AlertDialog.Builder builder;
    if (list.size() == 0)
    {
      builder = new AlertDialog.Builder(context);
      builder.setTitle(de.zenrotec.dreamepg.free.R.string.delete_movie);
      builder.setMessage(de.zenrotec.dreamepg.free.R.string.empty_trash);
      builder.setPositiveButton(de.zenrotec.dreamepg.free.R.string.ok, null);
    }
    else
    {
      builder = new AlertDialog.Builder(context);
      if (list.size() == 1)
      {
        builder.setTitle(de.zenrotec.dreamepg.free.R.string.delete_movie);
        builder.setMessage(list.get(0).getDisplayName());
      }
      else
      {
        builder.setTitle(de.zenrotec.dreamepg.free.R.string.delete_movies);
        StringBuilder sb = new StringBuilder();
        int i = 1;
        for (EpgEvent ee : list)
        {
          sb.append(i).append(". ").append(ee.getDisplayName()).append("\n");
          i++;
        }
        builder.setMessage(sb.toString());
      }
      builder.setPositiveButton(de.zenrotec.dreamepg.free.R.string.ok, new DeleteClickListener(this, list, context, fragment));
      builder.setNegativeButton(de.zenrotec.dreamepg.free.R.string.cancel, new CallbackClickListener(this, fragment));
    }
    context.runOnUiThread(new DialogShowRunnable(this, builder));
  }

  /**
   * Returns {tree roots, sorted directory list}. With onlyEnabled, entries are marked enabled only
   * when present in the stored enabled list. Directories are sorted, the movie directory is moved
   * to the front, and each directory is attached under an existing ancestor or under synthetic
   * parents (index -1) built up to the root.
   */
  public Object[] buildPlaylistTree(boolean onlyEnabled)
  {
    ArrayList<String> existingDirectories = new ArrayList<>();
    if (onlyEnabled)
    {
      EpgDatabase db = getInstance(activity).database;
      RecentList rl = db.getLocations(true, Preferences.peekInstance().getCustomProfileId());
      existingDirectories = rl.items;
    }

    List<FileEntry> treeItems = new ArrayList<>();

    RecentList rl = loadLocations(!onlyEnabled, false, null);
    ArrayList<String> directories = new ArrayList<>(rl.items);
    Collections.sort(directories);

    // Move recording dir to front
    String movieDir = getMovieDirectory(true);
    // Any entry after the first that equals the movie directory after normalization is replaced by
    // the movie directory string at index 0.
    for (int i = directories.size() - 1; i >= 0; i--)
    {
      if (i > 0 && RecentList.sameEntryNormalized(directories.get(i), movieDir))
      {
        directories.remove(i);
        directories.add(0, movieDir);
      }
    }

    int index = 0;
    for (String child : directories)
    {
      FileEntry curNode = new FileEntry(child, index, !onlyEnabled || existingDirectories.contains(child));
      FileEntry parentNode = findTreeNode(treeItems, curNode);

      if (parentNode == null)
      {
        String parentStr = child;
        // Walks upward one path level at a time. E.g. "/media/hdd/movie/" with an empty tree
        // creates "/media/hdd/" and "/media/", and the topmost becomes a root when "/" is reached.
        while (parentStr.endsWith("/") && parentNode == null)
        {
          parentStr = parentStr.substring(0, parentStr.length() - 1);

          if (parentStr.contains("/"))
            parentStr = parentStr.substring(0, parentStr.lastIndexOf("/") + 1);

          if (parentStr.equals("/") || parentStr.length() <= 0)
          {
            treeItems.add(curNode);
            break;
          }

          FileEntry fe = new FileEntry(parentStr, -1, false);
          fe.expanded = true;
          parentNode = findTreeNode(treeItems, fe);
          if (parentNode != null)
            parentNode.children.add(fe);
          fe.children.add(curNode);
          curNode = fe;
        }
      }
      else
      {
        parentNode.children.add(curNode);
      }
      index++;
    }

    // Collapse tree
    List<FileEntry> foo = new ArrayList<>();
    // Each root that is expanded with a single child is replaced by the first descendant that does
    // not meet that rule.
    for (FileEntry bar : treeItems)
    {
      FileEntry barOriginal = bar;
      boolean flag = false;
      while (bar.expanded && bar.children.size() == 1)
      {
        bar = bar.children.get(0);
        flag = true;
      }
      if (flag)
        foo.add(bar);
      else
        foo.add(barOriginal);
    }

    return new Object[]{foo, directories};
  }

  /**
   * Depth-first: each node is tested before its children, and the first node that item is a child
   * of wins.
   */
  public final FileEntry findTreeNode(List<FileEntry> nodes, FileEntry item)
  {
    for (FileEntry treeItem : nodes)
    {
      if (item.isChildOf(treeItem))
        return treeItem;
      else
      {
        FileEntry foo = findTreeNode(treeItem.children, item);
        if (foo != null)
          return foo;
      }
    }

    return null;
  }

  /**
   * Returns the original bitmap only for a dark theme with color; otherwise a new ARGB_8888 copy
   * with opaque black and two fixed RGB colours, compared regardless of alpha, turned white.
   */
  public Bitmap whitenBitmap(Bitmap image, boolean color)
  {
    if (isDarkTheme())
      if (color)
        return image;

    int w = image.getWidth();
    int h = image.getHeight();
    int[] pixels = new int[w * h];
    image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    for (int i = 0; i < pixels.length; i++)
    {
      int red = Color.red(pixels[i]);
      int green = Color.green(pixels[i]);
      int blue = Color.blue(pixels[i]);
      if (pixels[i] == 0xFF000000)
        pixels[i] = 0xFFFFFFFF;
      if (red == 0 && green == 26 && blue == 75)
        pixels[i] = 0xFFFFFFFF;
      if (red == 63 && green == 22 && blue == 99)
        pixels[i] = 0xFFFFFFFF;
    }
    Bitmap outBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
    outBitmap.setPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    return outBitmap;
  }

  /**
   * From Android O a service started this way must call startForeground promptly, as the platform
   * requires.
   */
  public void startServiceCompat(Context context, Intent i)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      context.startForegroundService(i);
    else
      context.startService(i);
  }

  /**
   * The first call records the zone id; a later change records the new id and clears the database
   * caches.
   */
  public void checkTimeZoneChange()
  {
    if (lastAddress == null)
    {
      lastAddress = TimeZone.getDefault().getID();
    }
    else if (!lastAddress.equals(TimeZone.getDefault().getID()))
    {
      lastAddress = TimeZone.getDefault().getID();
      database.clearCaches();
    }

  }

  /**
   * The first item is styled as a group mark when showGroupmark is set and its text equals
   * selected; the item at itemPosition is bold. Colours come from cached theme attributes.
   */
  public void styleComboItem(View view, String selected, int position, int itemPosition, boolean showGroupmark)
  {
    CheckedTextView tv = ((CheckedTextView) view.findViewById(android.R.id.text1));
    if (showGroupmark && position == 0 && tv.getText().toString().equals(selected))
    {
      tv.setTextColor(getThemeAttrColor(de.zenrotec.dreamepg.free.R.attr.color_combo_first));
      tv.setBackgroundColor(getThemeAttrColor(de.zenrotec.dreamepg.free.R.attr.color_combo_back));
      tv.setTypeface(Typeface.DEFAULT);
    }
    else
    {
      if (itemPosition == position)
      {
        tv.setTextColor(getThemeAttrColor(de.zenrotec.dreamepg.free.R.attr.color_combo_default));
        tv.setBackgroundColor(getThemeAttrColor(de.zenrotec.dreamepg.free.R.attr.color_combo_back_default));
        tv.setTypeface(Typeface.DEFAULT_BOLD);
      }
      else
      {
        tv.setTextColor(getThemeAttrColor(de.zenrotec.dreamepg.free.R.attr.color_combo_default));
        tv.setBackgroundColor(getThemeAttrColor(de.zenrotec.dreamepg.free.R.attr.color_combo_back_default));
        tv.setTypeface(Typeface.DEFAULT);
      }
    }

  }

  /**
   * The wifi lock is requested only when wifiOnly and check_autoupdate_wifi (default true); the
   * CPU lock follows check_autoupdate_wakelock, also default true.
   */
  public void checkAutoUpdate(Context context, boolean wifiOnly)
  {
    boolean wifiCheck = false;
    if (wifiOnly)
    {
      Preferences pref = Preferences.getInstance(context);
      String keyWifi = pref.toProfileKey("check_autoupdate_wifi");
      boolean checkWifi = pref.getPrefs().getBoolean(keyWifi, true);
      if (checkWifi)
        wifiCheck = true;
    }

    Preferences pref = Preferences.getInstance(context);
    String keyCpu = pref.toProfileKey("check_autoupdate_wakelock");
    boolean useCpu = pref.getPrefs().getBoolean(keyCpu, true);

    acquireWakeLocks(context, wifiCheck, useCpu);
  }

  /**
   * Parses an SSDP answer split on CRLF, with header names uppercased. Returns the LOCATION value
   * of a "HTTP/1.1 200 OK" response that has an ST header and a non-blank LOCATION; any other
   * message, or a malformed header line, gives null.
   */
  public String parseSsdpResponse(DatagramPacket packet) {
    try
    {
      String data = new String(packet.getData(), packet.getOffset(), packet.getLength());

      if (data.trim().length() == 0)
        throw new IllegalArgumentException("Empty HTTP response message");

      StringBuffer bodyMessage = new StringBuffer();
      Map<String, String> headerFields = new HashMap<String, String>();

      boolean emptyLineEncountered = false;
      String[] rawMessageLines = data.split("\\r\\n");
      int rawMessageLinesCount = rawMessageLines.length;
      String responseLine = rawMessageLines[0].trim();
      for (int i = 1; i < rawMessageLinesCount; i++)
      {
        // An empty line ends the headers; later lines are collected as body.
        if (rawMessageLines[i].length() == 0)
        {
          emptyLineEncountered = true;
          continue;
        }

        if (emptyLineEncountered)
        {
          bodyMessage.append(rawMessageLines[i]);
          bodyMessage.append("\r\n");
        }
        else if (rawMessageLines[i].length() > 0)
        {
          int separatorPos = rawMessageLines[i].indexOf(':');
          if (separatorPos == -1)
            throw new IllegalArgumentException("Invalid HTTP message header :" + rawMessageLines[i]);

          String hdrName = rawMessageLines[i].substring(0, separatorPos).toUpperCase();
          String hdrValue = rawMessageLines[i].substring(separatorPos + 1).trim();
          headerFields.put(hdrName, hdrValue);
        }
      }
      String body = (emptyLineEncountered ? bodyMessage.toString() : null);

      if (responseLine != null && responseLine.startsWith("HTTP/1.1 200 OK"))
      {
        String hdrName = "st";
        String stValue = headerFields.get(hdrName.toUpperCase());

        if (stValue == null)
          throw new IllegalArgumentException("HTTP field " + hdrName + " is not present");

          if (stValue != null)
          {
            hdrName = "location";
            String locationStr = headerFields.get(hdrName.toUpperCase());
            if (locationStr == null)
              throw new IllegalArgumentException("HTTP field " + hdrName + " is not present");

            if (locationStr != null && locationStr.trim().length() > 0)
            {
              log("LOCATION: " + locationStr, false, false, false);
               return locationStr;
            }
          }
      }
    } 
    catch (Exception ex)
    {

    }

  return null;
  }

/**
 * Modes 2 and 3 offer to install the player through ModeClickListener; other modes only show a
 * close dialog. Always returns false.
 */
public static boolean showNotInstalledDialog(Activity activity, String name, int mode)
{
  if (mode == 2 || mode == 3)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity, getInstance(activity).getAlertDialogTheme());
    builder.setTitle(de.zenrotec.dreamepg.free.R.string.player_not_installed_title);
    builder.setMessage(MessageFormat.format(activity.getString(de.zenrotec.dreamepg.free.R.string.player_not_installed_msg), name));
    builder.setPositiveButton(de.zenrotec.dreamepg.free.R.string.yes, new ModeClickListener(activity, mode));
    builder.setNegativeButton(de.zenrotec.dreamepg.free.R.string.no, new NoOpClickListener());
    Dialog pd = builder.create();
    try
    {
      pd.show();
    }
    catch (Exception e)
    {
    }
  }
  else
  {
    int dialogTheme = getInstance(activity).getAlertDialogTheme();
    AlertDialog.Builder p = new AlertDialog.Builder(activity, dialogTheme);
    p.setTitle(de.zenrotec.dreamepg.free.R.string.app_not_installed_title);
    p.setMessage(MessageFormat.format(activity.getString(de.zenrotec.dreamepg.free.R.string.app_not_installed_msg), name));
    p.setPositiveButton(de.zenrotec.dreamepg.free.R.string.close, null);

    AlertDialog dialog = p.create();
    try
    {
      dialog.show();
    }
    catch (Exception e)
    {
    }
  }
  return false;
}

  /**
   * Show failures are ignored; the dialog only has an OK button.
   */
  public void showThemedMessage(int title, int message, Activity activity, int dialogTheme)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity, dialogTheme);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(de.zenrotec.dreamepg.free.R.string.ok, null);
    Dialog dialog = builder.create();
    try
    {
      dialog.show();
    }
    catch (Exception e)
    {
    }
  }

  public void showThemedTextMessage(String title, String message, Activity activity, int dialogTheme)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity, dialogTheme);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(de.zenrotec.dreamepg.free.R.string.ok, null);
    Dialog dialog = builder.create();
    try
    {
      dialog.show();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Uses the activity's default dialog theme; show failures are logged.
   */
  public void showMessage(int title, int message, Activity activity)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(de.zenrotec.dreamepg.free.R.string.ok, null);
    Dialog dialog = builder.create();
    try
    {
      dialog.show();
    }
    catch (Exception e)
    {
      Strings.logException(e, Strings.builder("Exception: "), false, false, false);
    }
  }

  /**
   * True when an installer is recorded and it is not one of five excluded installer substrings;
   * otherwise the answer is isAmazonBuild.
   */
  public static boolean isInstalledFromStore(Application app)
  {
    String packageName = app.getPackageName();
    PackageManager packageManager = app.getPackageManager();
    String installer = packageManager.getInstallerPackageName(packageName);
    boolean b = false;
    if (installer != null && installer.length() != 0 && !installer.contains("aptoide") && !installer.contains("xiaomi") && !installer.contains("org.mozilla.firefox") && !installer.contains("com.ghisler") && !installer.contains("org.telegram"))
      b = true;
    if (!b)
    {
      EpgManager mgr = getInstance(app);
      return mgr.isAmazonBuild();
    }
    else
      return b;
  }

  /**
   * A pending permission request ends this call. Full import asks for confirmation and continues
   * in RestartClickListener; otherwise the import dialog opens in legacy mode.
   */
  public void askImport(final Activity activity, boolean fullImport)
  {
    EpgManager manager = EpgManager.getInstance(activity);
    if (!manager.checkWritePermission(activity))
      return;

    if (fullImport)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity, getAlertDialogTheme());
      builder.setTitle(de.zenrotec.dreamepg.free.R.string.import_question_title);
      builder.setMessage(de.zenrotec.dreamepg.free.R.string.import_question_msg);
      builder.setPositiveButton(de.zenrotec.dreamepg.free.R.string.yes, new RestartClickListener(this, activity));
      builder.setNegativeButton(de.zenrotec.dreamepg.free.R.string.no, null);
      Dialog pd = builder.create();
      try
      {
        pd.show();
      }
      catch (Exception e)
      {
        logError("Exception", e);
      }
    }
    else
      showImportDialog(activity, false);
  }

  /**
   * Before API 21 a default click listener is set only when none exists.
   */
  @SuppressWarnings("deprecation")
  public static void fixPreferenceClick(Preference pref)
  {
    if (Build.VERSION.SDK_INT < 21)
    {
      if (pref != null && pref.getOnPreferenceClickListener() == null)
      {
        pref.setOnPreferenceClickListener(new PreferenceClickListener());
      }
    }
  }

  /**
   * Before API 21 the dialog window gets a transparent background.
   */
  public static void fixDialogBackground(Dialog dialog)
  {
    if (Build.VERSION.SDK_INT < 21)
    {
      if (dialog != null)
      {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      }
    }
  }

  /**
   * Appends a slash and strips quotes, e.g. "'/hdd/x'" becomes "/hdd/x/". The entry is added to
   * the cached location list, which is the same list object the cache holds, and the list is
   * stored.
   */
  public void addExcludedPath(String path)
  {
    if (path != null && path.length() > 0)
    {
      if (!path.endsWith("/"))
        path = Strings.concat(path, "/");

      String reckey = path.replace("'", "").replace("\"", "");
      RecentList rl = loadLocations(false, false, null);
      if (!rl.items.contains(reckey))
      {
        rl.items.add(reckey);
        database.syncLocations(rl, Preferences.getInstance(getContext()).getCustomProfileId());
      }
    }
  }

	/**
	 * Background tuner check: it resolves the service when none was given, counts free tuners and
	 * hands the count to handleStreamCheckResult on the UI thread.
	 */
	class RefreshTask extends AsyncTask<String, Integer, Boolean> {

		public final EpgManager epgManager;
		public final Activity context;
		public boolean forceRefresh;
		public final EpgEvent channel;
		public Service2 service;
		/**
		 * Passed through to handleStreamCheckResult as url2, where it routes the stream to an
		 * Android TV device.
		 */
		public final String serviceRef;
		public int tunerCount = 0;
		public boolean noconfig = false;

		public RefreshTask(Activity context, EpgManager epgManager, Service2 service, boolean forceRefresh, String serviceRef,
				EpgEvent channel) {
			this.epgManager = epgManager;
			this.service = service;
			this.context = context;
			this.forceRefresh = forceRefresh;
			this.serviceRef = serviceRef;
			this.channel = channel;
		}

		/**
		 * This method contains the code which the thread should execute.
		 */
		@Override
		public Boolean doInBackground(String... strings) {

			ProviderGroup services = null;
			services = Enigma2Client.getInstance().getDeviceAbout();
			// Without device information the check assumes two tuners and keeps the given service.
			if (services == null) {
				tunerCount = 2;
			} else {
				// With no service given, it is looked up by the current service reference, then by
				// the channel name mapped from that reference. If both fail, noconfig is set and
				// the task returns early.
				if (this.service == null) {

					String id = Enigma2Client.getInstance().getCurrentServiceRef();
					this.service = getInstance(getContext(EpgManager.this)).findChannel(id);
					if (this.service == null) {
						String id2 = getInstance(getContext(EpgManager.this)).getChannelName(id);
						this.service = getInstance(getContext(EpgManager.this)).findChannel(id2);
					}

					if (this.service == null) {
						noconfig = true;
						return false;
					}
				}

				// The detected tuner count, replaced by a positive number_tuners preference; a
				// count below 1 is raised to 2.
				tunerCount = services.channels.size();

				// A tuner count set in the preferences overrides the detected one.
				if (Preferences.getInstance(context).getInt2("number_tuners", 0) > 0) {
					tunerCount = Preferences.getInstance(context).getInt2("number_tuners", 0);
				}

				log("Tuner count: " + tunerCount, false, false, false);

				if (tunerCount < 1) {
					tunerCount = 2;
				}

				// Now we filter by running timers. Timers on other services occupy a tuner, so we need to reduce the count.
				List<EpgEvent> runningTimers = this.epgManager.database.getRunningTimers();
				// Each running timer on another service with a non-empty name takes one tuner.
				for (EpgEvent m : runningTimers) {
					if (m.getServiceRef() != null && !m.getServiceRef().equals(this.service.getServiceRef())) {
						if (m.getDisplayName() != null && m.getDisplayName() != null && m.getDisplayName().length() > 0)
							tunerCount--;
					}
				}

				log("Tuner count after timer: " + tunerCount, false, false, false);

				// The current service of the device occupies a tuner as well
				String sName = this.epgManager.getChannelName(services.url);
				// The device's current service, looked up by name, takes one more tuner when it
				// differs. E.g. 2 tuners, one recording elsewhere and another channel showing give
				// 0, so startStream asks before zapping.
				if (sName != null && !sName.equals(this.service.getServiceRef())) {
					tunerCount--;
				}

				log("Tuner count after svc: " + tunerCount, false, false, false);

			}
			// The normal path returns null; onPostExecute ignores the result and uses the fields.
			return null;
		}

		@Override
		public void onPostExecute(Boolean result) {
			this.epgManager.handleStreamCheckResult(this.context, tunerCount, service, noconfig, forceRefresh, serviceRef, channel);
		}

	}

	public static String getErrorMessage(Context c) {
		String msg;
		// Maps the last response text, uppercased, to a localized message; the first match wins in
		// order 403, 401, 412, SSL handshake, unknown host, unreachable or null pointer, EOF or
		// refused, file not found, socket timeout, exact UNKNOWN. 401 and file-not-found depend on
		// the authentication preference.
		if (Enigma2Client.getInstance().lastResponse != null && Enigma2Client.getInstance().lastResponse.toUpperCase().contains("403/"))
			msg = c.getString(R.string.server_forbidden);
		else if (Enigma2Client.getInstance().lastResponse != null && Enigma2Client.getInstance().lastResponse.toUpperCase().contains("401/")) {
			Preferences pref = Preferences.getInstance(c);

			boolean useAuth = pref.getPrefs().getBoolean(pref.toProfileKey("check_useauthentication_internal"), false);

			if (useAuth)
				msg = c.getString(R.string.check_user_password);
			else
				msg = c.getString(R.string.check_user_password_needlogin);
		} else if (Enigma2Client.getInstance().lastResponse != null && Enigma2Client.getInstance().lastResponse.toUpperCase().contains("412/"))
			msg = c.getString(R.string.check_user_password_token);
		else if (Enigma2Client.getInstance().lastResponse != null && Enigma2Client.getInstance().lastResponse.toUpperCase().contains("SSLHANDSHAKE"))
			msg = c.getString(R.string.server_msg_ssl);
		else if (Enigma2Client.getInstance().lastResponse != null && Enigma2Client.getInstance().lastResponse.toUpperCase().contains("UNKNOWNHOSTEXCEPTION"))
			msg = c.getString(R.string.server_unknownhost_msg);
		else if (Enigma2Client.getInstance().lastResponse != null && Enigma2Client.getInstance().lastResponse.toUpperCase().contains("EHOSTUNREACH")
				|| Enigma2Client.getInstance().lastResponse != null && Enigma2Client.getInstance().lastResponse.toUpperCase().contains("NULLPOINTEREXCEPTION"))
			msg = c.getString(R.string.server_unreachable_msg);
		else if (Enigma2Client.getInstance().lastResponse != null && Enigma2Client.getInstance().lastResponse.toUpperCase().contains("EOFEXCEPTION")
				|| Enigma2Client.getInstance().lastResponse != null && Enigma2Client.getInstance().lastResponse.toUpperCase().contains("ECONNREFUSED"))
			msg = c.getString(R.string.server_msg_https);
		else if (Enigma2Client.getInstance().lastResponse != null && Enigma2Client.getInstance().lastResponse.toUpperCase().contains("FILENOTFOUNDEXCEPTION")) {
			Preferences pref = Preferences.getInstance(c);

			boolean useAuth = pref.getPrefs().getBoolean(pref.toProfileKey("check_useauthentication_internal"), false);

			if (useAuth)
				msg = c.getString(R.string.check_user_password);
			else
				msg = c.getString(R.string.check_user_password_needlogin);
		} else if (Enigma2Client.getInstance().lastResponse != null && Enigma2Client.getInstance().lastResponse.toUpperCase().contains("SOCKETTIMEOUTEXCEPTION"))
			msg = c.getString(R.string.server_unreachable_port_msg);
		else if (Enigma2Client.getInstance().lastResponse != null && Enigma2Client.getInstance().lastResponse.toUpperCase().equals("UNKNOWN"))
			msg = c.getString(R.string.server_unreachable_msg);
		else {
			// Anything else, including a null response, gives the generic message followed by the
			// raw response text.
			msg = c.getString(R.string.please_check_data) + " " + Enigma2Client.getInstance().lastResponse;

			msg = translateConnectionError(c, msg);

		}
		return msg;
	}

	/**
	 * Overwrites this.context with c, loads a raw HTML resource, replaces each style placeholder
	 * div with cssDiv and, when requested, cuts the first <PREMIUM> section including both tags.
	 * Read errors become IllegalStateException.
	 */
	public String loadLicenseHtml(Context c, int resource, String cssDiv, boolean removePremiumSection) {
		this.context = c;
		String text = null;

		BufferedReader in = null;
		try {

			InputStream content = c.getResources().openRawResource(resource);
			if (content != null) {
				in = new BufferedReader(new InputStreamReader(content));
				text = readStream(in);

				text = text.replace("<div style=\"REPLACE\">", "<div style=\"" + cssDiv + "\">");

				if (removePremiumSection) {
					if (text.contains("<PREMIUM>") && text.contains("</PREMIUM>")) {
						String pre = text.substring(0, text.indexOf("<PREMIUM>"));
						// 10 is the length of the closing tag, so the cut resumes right after it.
						String post = text.substring(text.indexOf("</PREMIUM>") + 10, text.length());
						text = pre + post;

					}
				}
			} else {
				throw new IOException("Error opening license file.");
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}

		return text;
	}

	/**
	 * Each line is followed by the system line separator, so non-empty input always ends with one.
	 */
	public final String readStream(BufferedReader in) throws IOException {
		StringBuilder sb = new StringBuilder();
		String line = null;
		String newLine = System.getProperty("line.separator");

		while ((line = in.readLine()) != null) {
			sb.append(line);
			sb.append(newLine);
		}
		return sb.toString();
	}

	// ////////////////////////////////////////////////////////////////////
	// ///////////// HDPICON SECTION ////////////////////////////////
	// ////////////////////////////////////////////////////////////////////

	public static Map<String, String> buildPiconIndex(List<String> allFiles) {
		// Key is the normalized name plus ".png", e.g. "Das_Erste_HD.png" gives "daserstehd.png".
		// Files normalizing to the same key keep the last one.
		Map<String, String> piconIndex = new HashMap<String, String>();
		for (String s : allFiles) {
			piconIndex.put(normalizeName(s.toLowerCase().replace(".png", "")) + ".png", s);
		}
		return piconIndex;
	}

	/**
	 * Tries progressively looser names: exact, digit-HD order swapped, two renames, digits
	 * removed, then a trailing "hd" dropped. Trace: "Sport 1 HD" gives "sport1hd.png",
	 * "sporthd1.png", "sporthd.png", and finally "sport.png".
	 */
	public static String findPicon(Map<String, String> piconIndex, String name) {
		String normName = normalizeName(name) + ".png";
		if (piconIndex.containsKey(normName))
			return piconIndex.get(normName);

		normName = normName.replace("1hd", "hd1").replace("2hd", "hd2").replace("3hd", "hd3").replace("4hd", "hd4").replace("5hd", "hd5")
				.replace("6hd", "hd6").replace("7hd", "hd7").replace("8hd", "hd8").replace("9hd", "hd9").replace("10hd", "hd10")
				.replace("11hd", "hd11").replace("12hd", "hd12");

		if (piconIndex.containsKey(normName))
			return piconIndex.get(normName);

		// Some special cases
		normName = normName.replace("scotland", "scot").replace("skybundesliga", "skysportbundesliga");

		if (piconIndex.containsKey(normName))
			return piconIndex.get(normName);

		normName = normName.replace("1", "").replace("2", "").replace("3", "").replace("4", "").replace("5", "").replace("6", "").replace("7", "")
				.replace("8", "").replace("9", "").replace("0", "").replace(" ", "");

		if (piconIndex.containsKey(normName))
			return piconIndex.get(normName);

		normName = normName.replace("hd.png", ".png");

		if (piconIndex.containsKey(normName))
			return piconIndex.get(normName);

		return null;
	}

	public Bitmap downloadPicon(String name, String hdFile) {
		// A null or empty file name, or any download or decode failure, gives null.
		if (hdFile != null && hdFile.length() > 0) {
			try {
				String type = "phone";
				// The TV edition (altPlayerMode) downloads the tv variant, all others the phone
				// variant.
				if (EpgManager.getDefaultInstance().isTvMode())
					type = "tv";

				URL url2 = new URL("https://tvguide-app.example/images/picons/2.0/" + type + "/" + hdFile);

				InputStream icon = url2.openStream();
				try {
					return BitmapFactory.decodeStream(icon);
				} finally {
					icon.close();
				}

			} catch (Exception e) {
				// No logging here
			}
		}

		return null;

	}

	/**
	 * ListView reports its first visible row. A RecyclerView must use StatefulLayoutManager and
	 * reports the first completely visible item. Anything else gives 0.
	 */
	public int getFirstVisiblePosition2(View list) {
		int firstPos = 0;

		if (list instanceof ListView) {
			firstPos = ((ListView) list).getFirstVisiblePosition();
		} else if (list instanceof RecyclerView) {
			if (((RecyclerView) list).getLayoutManager() != null)
				firstPos = ((StatefulLayoutManager) ((RecyclerView) list).getLayoutManager()).findFirstCompletelyVisibleItemPosition();
		}

		return firstPos;

	}

	public void setFirstVisiblePosition(View list, int firstPos) {
		if (list instanceof ListView) {
			((ListView) list).setSelectionFromTop(firstPos, 0);
		} else if (list instanceof RecyclerView) {
			if (((RecyclerView) list).getLayoutManager() != null)
				((StatefulLayoutManager) ((RecyclerView) list).getLayoutManager()).scrollToPosition(firstPos);
		}
	}

	/**
	 * SRC_IN keeps the bitmap's alpha shape and paints it in the colour; a negative alpha keeps
	 * the paint fully opaque.
	 */
	public Bitmap tintBitmap(Bitmap bitmap, int color, int alpha) {
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		if (alpha >= 0)
			paint.setAlpha(alpha);
		Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvasResult = new Canvas(bitmapResult);
		canvasResult.drawBitmap(bitmap, 0, 0, paint);
		return bitmapResult;
	}

	/**
	 * The genre table is built on first use. The first entry whose width equals the code is used,
	 * and its height is the string resource returned. A null code gives the unknown label when
	 * unknownDefault, else null.
	 */
	public String getGenreName(Context context, Integer genreInt, boolean unknownDefault) {
		if (genreInt != null) {

			SizePair sp = null;
			if (genres == null) {
				genres = new ArrayList<SizePair>();
				genres.add(new SizePair(1, R.string.genre_movie, Integer.valueOf(0x10), Integer.valueOf(0x11), Integer.valueOf(0x12), Integer.valueOf(0x13),
						Integer.valueOf(0x14), Integer.valueOf(0x15), Integer.valueOf(0x16), Integer.valueOf(0x17), Integer.valueOf(0x18)));
				genres.add(new SizePair(2, R.string.genre_news, Integer.valueOf(0x20), Integer.valueOf(0x22), Integer.valueOf(0x23), Integer.valueOf(0x24)));
				genres.add(new SizePair(3, R.string.genre_show, Integer.valueOf(0x30), Integer.valueOf(0x32), Integer.valueOf(0x33)));
				genres.add(new SizePair(4, R.string.genre_sports, Integer.valueOf(0x40)));
				genres.add(new SizePair(5, R.string.genre_children, Integer.valueOf(0x50), Integer.valueOf(0x52)));
				genres.add(new SizePair(6, R.string.genre_music, Integer.valueOf(0x60)));
				genres.add(new SizePair(7, R.string.genre_arts, Integer.valueOf(0x70)));
				genres.add(new SizePair(8, R.string.genre_social, Integer.valueOf(0x80), Integer.valueOf(0x82)));
				genres.add(new SizePair(9, R.string.genre_education, Integer.valueOf(0x90), Integer.valueOf(0x91), Integer.valueOf(0x95), Integer.valueOf(0x96)));
				genres.add(new SizePair(10, R.string.genre_hobby, Integer.valueOf(0xa0), Integer.valueOf(0xa1), Integer.valueOf(0xaf)));

				// Detailed list
				genres.add(new SizePair(16, R.string.genre_movie, Integer.valueOf(0x10)));
				genres.add(new SizePair(17, R.string.genre_movie_detective, Integer.valueOf(0x11)));
				genres.add(new SizePair(18, R.string.genre_movie_adventure, Integer.valueOf(0x12)));
				genres.add(new SizePair(19, R.string.genre_movie_scifi, Integer.valueOf(0x13)));
				genres.add(new SizePair(20, R.string.genre_movie_comedy, Integer.valueOf(0x14)));
				genres.add(new SizePair(21, R.string.genre_movie_soap, Integer.valueOf(0x15)));
				genres.add(new SizePair(22, R.string.genre_movie_romance, Integer.valueOf(0x16)));
				genres.add(new SizePair(23, R.string.genre_movie_history, Integer.valueOf(0x17)));
				genres.add(new SizePair(24, R.string.genre_movie, Integer.valueOf(0x18)));

				genres.add(new SizePair(32, R.string.genre_news, Integer.valueOf(0x20)));
				genres.add(new SizePair(34, R.string.genre_news_magazine, Integer.valueOf(0x22)));
				genres.add(new SizePair(35, R.string.genre_news_docu, Integer.valueOf(0x23)));
				genres.add(new SizePair(36, R.string.genre_news_debate, Integer.valueOf(0x24)));

				genres.add(new SizePair(48, R.string.genre_show, Integer.valueOf(0x30)));
				genres.add(new SizePair(50, R.string.genre_show_variety, Integer.valueOf(0x32)));
				genres.add(new SizePair(51, R.string.genre_show_talk, Integer.valueOf(0x33)));

				genres.add(new SizePair(64, R.string.genre_sports, Integer.valueOf(0x40)));
				genres.add(new SizePair(66, R.string.genre_sports_mag, Integer.valueOf(0x42)));
				genres.add(new SizePair(67, R.string.genre_sports_soccer, Integer.valueOf(0x43)));

				genres.add(new SizePair(80, R.string.genre_children, Integer.valueOf(0x50)));
				genres.add(new SizePair(81, R.string.genre_children_preschool, Integer.valueOf(0x51)));
				genres.add(new SizePair(82, R.string.genre_children_entertainment, Integer.valueOf(0x52)));

				genres.add(new SizePair(96, R.string.genre_music, Integer.valueOf(0x60)));

				genres.add(new SizePair(112, R.string.genre_arts, Integer.valueOf(0x70)));
				genres.add(new SizePair(118, R.string.genre_arts_cinema, Integer.valueOf(0x76)));

				genres.add(new SizePair(128, R.string.genre_social, Integer.valueOf(0x80)));
				genres.add(new SizePair(130, R.string.genre_social, Integer.valueOf(0x82)));
				genres.add(new SizePair(131, R.string.genre_sitcom, Integer.valueOf(0x83)));

				genres.add(new SizePair(144, R.string.genre_education, Integer.valueOf(0x90)));
				genres.add(new SizePair(145, R.string.genre_education_nature, Integer.valueOf(0x91)));
				genres.add(new SizePair(147, R.string.genre_education_medicine, Integer.valueOf(0x93)));
				genres.add(new SizePair(149, R.string.genre_education_spiritual, Integer.valueOf(0x95)));
				genres.add(new SizePair(150, R.string.genre_education, Integer.valueOf(0x96)));

				genres.add(new SizePair(160, R.string.genre_hobby, Integer.valueOf(0xa0)));
				genres.add(new SizePair(161, R.string.genre_hobby_travel, Integer.valueOf(0xa1)));
				genres.add(new SizePair(165, R.string.genre_hobby_cooking, Integer.valueOf(0xa5)));
				genres.add(new SizePair(175, R.string.genre_hobby, Integer.valueOf(0xaf)));
			}

			for (SizePair s : genres) {
				if (s.width == genreInt.intValue()) {
					sp = s;
					break;
				}
			}

			// Not found.
			if (sp == null) {
				// An unlisted code from 16 up gets a group entry by range, e.g. 68 (0x44) lies in
				// 0x40 to 0x4F and is named as sports. The entry is appended to genres.
				if (genreInt.intValue() >= 0xa0)
					sp = new SizePair(genreInt, R.string.genre_hobby, genreInt);
				else if (genreInt.intValue() >= 0x90)
					sp = new SizePair(genreInt, R.string.genre_education, genreInt);
				else if (genreInt.intValue() >= 0x80)
					sp = new SizePair(genreInt, R.string.genre_social, genreInt);
				else if (genreInt.intValue() >= 0x70)
					sp = new SizePair(genreInt, R.string.genre_arts, genreInt);
				else if (genreInt.intValue() >= 0x60)
					sp = new SizePair(genreInt, R.string.genre_music, genreInt);
				else if (genreInt.intValue() >= 0x50)
					sp = new SizePair(genreInt, R.string.genre_children, genreInt);
				else if (genreInt.intValue() >= 0x40)
					sp = new SizePair(genreInt, R.string.genre_sports, genreInt);
				else if (genreInt.intValue() >= 0x30)
					sp = new SizePair(genreInt, R.string.genre_show, genreInt);
				else if (genreInt.intValue() >= 0x20)
					sp = new SizePair(genreInt, R.string.genre_news, genreInt);
				else if (genreInt.intValue() >= 0x10)
					sp = new SizePair(genreInt, R.string.genre_movie, genreInt);

				if (sp != null) {
					genres.add(sp);
					String fallbackMessage = "Fallback genre: " + genreInt;

				}
			}

			if (sp != null)
				return context.getString(sp.height);
		}

		// Codes below 16 that are not in the table fall through to the unknown label or null.
		if (unknownDefault)
			return context.getString(R.string.genre_unknown);
		return null;

	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean isPipSupported(Activity c) {
		return false;
	}

	/**
	 * Always the light alert theme, unlike getAlertDialogTheme, which follows the theme
	 * preference.
	 */
	public int getDialogTheme() {
		return R.style.Theme_ZenroTec_Material_Alert_Dialog_Light;
	}

	public static boolean dialogOpen = false;
	public boolean screenOnRequested = false;
	/** Only a build whose app_version_code is not a free one (1 or 3) is premium. */
	public boolean premium = false;

	/**
	 * Returns the singleton; no profile state is involved.
	 */
	public static EpgManager getCurrentProfile() {
		return getDefaultInstance();
	}

	/** The free edition (hasOneTuner) is restricted; so is an instance that cannot read its build yet. */
	public boolean isRestricted() {
		return context == null || hasOneTuner() || !premium;
	}

	/**
	 * This and the next three accessors all return isRestricted(), so they cannot differ.
	 */
	public boolean isRestrictedMode() {
		return isRestricted();
	}

	public boolean isFeatureRestricted() {
		return isRestricted();
	}

	public boolean isFileDownloadDisabled() {
		return isRestricted();
	}

	public boolean isTimerRefreshRestricted() {
		return isRestricted();
	}

	/**
	 * The player editions; the four accessors after this one return the same value.
	 */
	public boolean isPlayerApp() {
		return busy || altPlayerMode;
	}

	public boolean isPlayerEdition() {
		return isPlayerApp();
	}

	public boolean isPlayerOnly() {
		return isPlayerApp();
	}

	public boolean isTimerStatusHidden() {
		return isPlayerApp();
	}

	public boolean useLoadAnchor() {
		return isPlayerApp();
	}

	/**
	 * Backed by altPlayerMode; downloadPicon uses it to pick the tv picon variant.
	 */
	public boolean isTvMode() {
		return isFlagJ();
	}

	public boolean isNowPlayingHidden() {
		return isFlagI();
	}

	public boolean isLargeScreen() {
		return isVersionGroupA();
	}

	public boolean isLargePicons() {
		return useHdIcon();
	}

	/**
	 * Same preference and default as the picon checks in loadPicons and updatePicons.
	 */
	public boolean hasPicons() {
		Preferences pref = Preferences.getInstance(context);
		return pref.getPrefs().getBoolean(pref.toProfileKey("check_usepicons"), true);
	}

	public boolean isSetupComplete() {
		Preferences pref = Preferences.getInstance(context);
		return pref.getPrefs().getBoolean(pref.toProfileKey("setup_complete"), false);
	}

	/**
	 * Conflict dialogs are on by default.
	 */
	public boolean isConflictDialogDisabled() {
		Preferences pref = Preferences.getInstance(context);
		return !pref.getPrefs().getBoolean(pref.toProfileKey("check_timer_conflict"), true);
	}

	public boolean isUpdatePromptDisabled() {
		return silentMode;
	}

	public boolean isQuietUpdate() {
		return silentMode;
	}

	public boolean isSyncRunning() {
		return updating;
	}

	/**
	 * Reads the background service's own flag, not the static updating flag here.
	 */
	public boolean isBackgroundSync() {
		return BackgroundService.isUpdating;
	}

	public boolean isMovieUpdateRunning() {
		return refreshing;
	}

	public boolean isUpdatePaused() {
		return paused;
	}

	public boolean isProfileCheckPaused() {
		return paused;
	}

	public boolean isUpdateSuppressed() {
		return stopped;
	}

	public boolean isProfileCheckBlocked() {
		return stopped;
	}

	public boolean isReceiverSwitchBlocked() {
		return stopped;
	}

	/** No cast or external-player hand-off exists in this tree, so streams take the internal path. */
	public boolean isExternalPlayerSet() {
		return false;
	}

	public boolean isCastEnabled() {
		return false;
	}

	/**
	 * Clears both progress flags; onUpdateSkipped clears only updating.
	 */
	public void finishDataUpdate() {
		updating = false;
		refreshing = false;
	}

	public void onUpdateSkipped() {
		log("Data update skipped", false, false, false);
		updating = false;
	}

	/**
	 * Order: flags first, then the timer cache from the database, then the bouquet caches, which
	 * may contact the receiver when no bouquets are stored.
	 */
	public void refreshAll() {
		finishDataUpdate();
		refreshTimers();
		reloadBouquets();
	}

	public boolean isTvheadend() {
		return tvhPlayerMode;
	}

	/**
	 * True in the dvb and tvh player modes.
	 */
	public boolean isRemoteStreamingOnly() {
		return dvbPlayerMode || dvbPlayerAltMode || tvhPlayerMode;
	}

	public boolean isLocalPlayback() {
		return busy;
	}

	public boolean isDarkThemeVariant() {
		return isDarkTheme();
	}

	/**
	 * Compares the streaming_app preference with one fixed package name; the empty default never
	 * matches.
	 */
	public boolean isVlcPlayer() {
		Preferences pref = Preferences.getInstance(context);
		return "org.videolan.vlc".equals(pref.getPrefs().getString(pref.toProfileKey("streaming_app"), ""));
	}

	/** "System" hands the stream URL to whatever app Android picks. */
	public boolean isDirectPlay() {
		Preferences pref = Preferences.getInstance(context);
		return "System".equals(pref.getPrefs().getString(pref.toProfileKey("streaming_app"), ""));
	}

	/** A 401 is retried (with digest authentication) when the profile uses authentication. */
	public boolean isAuthRetryEnabled() {
		Preferences pref = Preferences.getInstance(context);
		return pref.getPrefs().getBoolean(pref.toProfileKey("check_useauthentication_internal"), false);
	}

	public boolean isAuthFallbackEnabled() {
		return isAuthRetryEnabled();
	}

	/**
	 * Replaces the cache but not lastRecursive, so loadLocations treats it as loaded with the last
	 * server flag.
	 */
	public void setLocation(RecentList locations) {
		this.locations = locations;
	}

}
