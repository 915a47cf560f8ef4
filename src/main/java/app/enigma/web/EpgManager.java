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

import app.listeners.AppConfig;
import app.model2.DatedLabel;
import app.model2.NamedValue;
import app.model2.RecentList;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.model2.SizePair;
import app.model2.StreamCallback;
import app.tasks.AndroidTvStreamTask;
import app.tasks.BaseTask;
import app.tasks.StreamTask;
import app.tasks.TaskManager;
import app.tasks.ZapAction;
import app.listeners2.TimerItem;
import app.adapter.BouquetSpinnerAdapter2;
import app.database.EpgDatabase;
import app.log.android.Cache;
import e.a.a.a.c.e_2;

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

public class EpgManager {
	
	public static final e_2 timeFormat = e_2.a("HH:mm:ss", new Locale("de"));

	public static boolean debugLogging = false;

	public static CopyOnWriteArrayList<String> logBuffer = new CopyOnWriteArrayList<String>();

	public boolean flagU = false;
	public boolean debugBuild = false;
	public static boolean forceSync = false;
	public static BouquetSpinnerAdapter2 epgCache = null;

	public static EpgManager instance = null;

	public static boolean loaded = false;
	public static boolean coverSearchRunning = false;

	public ServiceGroup bouquets;

	public static boolean busy = false;
	public static boolean altPlayerMode = false;
	public static boolean dvbPlayerMode = false;
	public static boolean dvbPlayerAltMode = false;

	public static boolean flagM = false;
	public static boolean flagN = false;

	public static boolean debugMode = false;

	public static Map<String, Integer> attrIds = new HashMap<String, Integer>();
	public static Map<Integer, TimerItem> alarmTimers = new HashMap<Integer, TimerItem>();

	public static List<Integer> ignoredTimerIds = new ArrayList<Integer>();

	public CopyOnWriteArrayList<TimerItem> timers;
	public static int defaultMaxServices = 1000;

	public RecentList locations;
	public static Cache cache = null;

	public static Logger log = null;
	
	public static int counter = 0;
	
	public static Map<Integer, Date> lastUpdate = null;
	public static String lastAddress = null;
	
	public void refreshTimers() {
		logStatic("Refresh cached timer list", false, false, false);
		// A fresh list is assigned rather than cleared, so code iterating the old list keeps a
		// consistent copy.
		timers = new CopyOnWriteArrayList<TimerItem>();
		timers.addAll(database.getCurrentTimers());
	}

	public boolean lastRecursive;

	public void clearCaches() {
		booleanSettings.clear();
		EpgDatabase epgDatabase = database;
		epgDatabase.piconCache.clear();
		epgDatabase.piconFileCache.clear();
	}

	public List<ServiceGroup> getBouquetsForType(int bouquetType) {
		fetchBouquets(bouquetType, false, true);

		return bouquetCacheAll;
	}

	public void updatePicons(boolean loadAll) {
		AppConfig appConfig = AppConfig.peekInstance();
		String key = appConfig.toProfileKey("check_usepicons");

		if (appConfig.getPrefs().getBoolean(key, true)) {
			appConfig = AppConfig.peekInstance();
			key = appConfig.toProfileKey("setup_complete");
			if (appConfig.getPrefs().getBoolean(key, false)) {
				List<ServiceGroup> bouquetsTmp = null;
				List<Service2> services = new ArrayList<Service2>();

				// Single-tuner builds ask the receiver directly, and StrictMode is relaxed so this
				// network call can run on the main thread. Any failure falls back to the bouquets
				// stored in the database.
				if (hasOneTuner()) {
					try {
						if (Looper.myLooper() == Looper.getMainLooper()) {
							StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
							logStatic("Disabled strict mode", false, false, false);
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
						
						if (hasOneTuner())
							s = bouquet.allServices;
						
						// contains() keeps a service shared by several bouquets from being loaded
						// twice. With loadAll false, only the first bouquet's services are
						// collected.
						for (Service2 service : s)
							if (!services.contains(service))
								services.add(service);

						if (!loadAll)
							break;
					}

					database.loadPicons(services);
				}
			}
		}
	}

	public boolean useHdIcon() {
		// Either dimension above 1700 px forces HD icons regardless of the preference.
		if (getScreenWidth() > 1700 || getScreenHeight() > 1700) {
			return true;
		}

		AppConfig appConfig = AppConfig.getInstance(context);
		String key = appConfig.toProfileKey("alwaysHDIcon");

		return (appConfig.getPrefs().getBoolean(key, false));
	}

	public boolean usePiconsWide() {
		if (useHdIcon()) {
			AppConfig appConfig = AppConfig.getInstance(context);
			String key = appConfig.toProfileKey("maxPiconWidth");

			// With the default of 100, wide picons stay off until the width is set above 200.
			long maxWidth = appConfig.getPrefs().getLong(key, 100);

			if (maxWidth > 200)
				return true;
		}

		return false;
	}

	/**
	 * Only applies when busy or altPlayerMode is set. Any exception leaves the cache partly
	 * filtered.
	 */
	public final void removeExcludedBouquets() {
		if (busy || altPlayerMode) {
			try {
				AppConfig appConfig = AppConfig.getInstance(activity);
				String key = appConfig.toProfileKey("excluded_bouquets");
				Set<String> ignoredBouquets = appConfig.getPrefs().getStringSet(key, null);

				if (ignoredBouquets != null && ignoredBouquets.size() > 0) {
					// Iterates backwards so that removing by index does not skip the element that
					// shifts into the freed slot.
					for (int i = bouquetCache.size() - 1; i >= 0; i--) {
						if (ignoredBouquets.contains(bouquetCache.get(i).id))
							bouquetCache.remove(i);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public void releaseLocks() {
		logStatic("removeWakeLock()", false, false, false);

		try {
			// Each lock is nulled after release, so a second call does nothing.
			if (this.wakeLock != null) {
				logStatic("Removing wakelock", false, false, false);
				this.wakeLock.release();
				this.wakeLock = null;
			}

			if (this.wifiLock != null) {
				logStatic("Removing Wifi Lock", false, false, false);
				this.wifiLock.release();
				this.wifiLock = null;
			}
		} catch (Exception e) {
			logStatic("ERROR removing Wakelock: " + e.getMessage(), false, false, false);
		}
	}

	public void clearBouquets() {
		// Skipped while an update is running, so the cache is not emptied underneath it.
		if (!bouquetUpdating) {
			bouquetCache.clear();

			database.bouquetCache = null;
		}
	}

	public void reloadBouquets() {

		// Only reload if not already reloading
		if (!bouquetUpdating) {
			bouquetCache.clear();

			database.bouquetCache = null;

			int curCustomProfileId = AppConfig.getInstance(getContext()).getCustomProfileId();
			getBouquetsByType(curCustomProfileId);
		}

		// Listeners are notified even when a running update caused the reload to be skipped.
		getInstance(context).notifyListeners("BOUQUET_DATA_AVAILABLE", null);
	}

	public static boolean isLogEnabled() {
		return loaded || debugMode;
	}

	public List<NamedValue> updateTags() {
		logStatic("Singleton: Start updating tags", false, false, false);
		List<NamedValue> tags = Enigma2Client.getInstance().fetchTags();

		if (tags != null) {
			logStatic("Singleton: Received tags #" + tags.size(), false, false, false);

			EpgDatabase epgDatabase = database;
			// All tags are replaced inside one transaction, so readers never see a half-written
			// table. Every row carries the same timestamp.
			epgDatabase.db.beginTransactionNonExclusive();
			epgDatabase.db.delete("tags", null, null);

			Date now = new Date();
			List<ContentValues> rows = new ArrayList<ContentValues>();

			for (NamedValue tag : tags) {
				String tagName = tag.value.replace("\"", "");
				ContentValues values = new ContentValues();
				values.put("timestamp", EpgDatabase.getInstance().timestampFormat.a(now));
				values.put("tagname", tagName);
				rows.add(values);
			}

			for (ContentValues values : rows) {
				epgDatabase.db.insert("tags", null, values);
			}

			epgDatabase.db.setTransactionSuccessful();
			epgDatabase.db.endTransaction();

			notifyListeners("TAGS_DATA_AVAILABLE", tags);
			return tags;
		}

		// If fetching fails, the previously stored tags are returned and no listener is notified.
		return getTags();
	}

	public void startStream(Activity activity, int tunerCount, Service2 service, boolean streamFlag, boolean zapFirst, boolean playerFlag,
			String androidTvId, StreamCallback callback) {
		String serviceName = service != null ? service.name : "Unknown";

		// The one-second sleep blocks the calling thread so the queued zap can run before
		// streaming starts.
		if (zapFirst) {
			TaskManager.getInstance(activity).addTask(new ZapAction("Zap" + serviceName, BaseTask.Priority.HIGH, service));

			try {
				Thread.sleep(1000L);
			} catch (Exception e) {
			}

			TaskManager.getInstance(activity)
					.addTask(new StreamTask("Stream " + serviceName, BaseTask.Priority.HIGH, service, streamFlag, playerFlag, callback, activity));
		} else if (tunerCount < 1) {
			// Only one tuner: ask before zapping away from the current channel
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, getDialogTheme());
			builder.setTitle(R.string.zap);
			builder.setMessage(R.string.only_one_tuner);
			builder.setPositiveButton(R.string.yes, new ZapConfirmListener(this, activity, serviceName, service, streamFlag, playerFlag));
			builder.setNegativeButton(R.string.no, new ZapDeclineListener(this, service, activity, serviceName, streamFlag, playerFlag));
			builder.setNeutralButton(R.string.always, new ZapAlwaysListener(this, activity, serviceName, service, streamFlag, playerFlag));

			try {
				builder.create().show();
			} catch (Exception e) {
			}
		} else if (service != null) {
			// Without a service, neither stream task is queued.
			if (androidTvId != null) {
				TaskManager.getInstance(activity).addTask(
						new AndroidTvStreamTask("Stream Android TV " + serviceName, BaseTask.Priority.HIGH, service, true, androidTvId, null, null));
			} else {
				TaskManager.getInstance(activity)
						.addTask(new StreamTask("Stream " + serviceName, BaseTask.Priority.HIGH, service, streamFlag, playerFlag, callback, null));
			}
		}
	}

	public List<ServiceGroup> getBouquetsByType(int bouquetType) {
		return fetchBouquets(bouquetType, false, true);
	}

	public int updateLocations(String address) {
		logStatic("Updating locations from " + address, false, false, false);

		RecentList r = getInstance(context).loadLocations(true, true, address);

		logStatic("Singleton: Received locations #" + r.items.size(), false, false, false);
		notifyListeners("LOCATIONS_DATA_AVAILABLE", r);

		return r.items.size();
	}

	public boolean updateAutotimers(boolean notifyListeners) {
		boolean result = false;

		try {
			logStatic("Singleton: Start updating autotimerlist", false, false, false);
			ArrayList events = new ArrayList();
			List receivedEvents = Enigma2Client.getInstance().getAutoTimers();

			if (receivedEvents != null) {
				events.addAll(receivedEvents);

				logStatic("Singleton: Received autotimerlist #events: " + events.size(), false, false, false);
				database.saveAutotimers(events, false, AppConfig.getInstance(context).getCustomProfileId());

				if (notifyListeners)
					notifyListeners("AUTOTIMER_DATA_AVAILABLE", bouquets);

				logStatic("Singleton: Done saving autotimerlist", false, false, false);

				return true;
			}

			if (notifyListeners)
				notifyListeners("AUTOTIMER_DATA_AVAILABLE", bouquets);

			// With no list received, a non-empty last response means the request failed and false
			// is returned. An empty response counts as success with nothing to save. Exceptions
			// also give false.
			if (Enigma2Client.getInstance().lastResponse != null && Enigma2Client.getInstance().lastResponse.length() > 0)
				return result;

			result = true;
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Null gives "". The cut drops one extra character before the marker, which is expected to be
	 * a separator: "Show S01E02 (HD)" becomes "Show XXXXXX (HD)", then "Show"; "Film (2019)"
	 * becomes "Film". Exceptions are swallowed and whatever result holds at that point is
	 * returned.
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

	public static float getScaledDensity() {
		return Resources.getSystem().getDisplayMetrics().scaledDensity;
	}

	public Context getContext() {
		// The stored context is preferred over the activity.
		if (context != null)
			return context;

		if (activity != null)
			return activity;

		return null;
	}

	public final Map<String, Boolean> booleanSettings = new HashMap<String, Boolean>();

	public final Map<Integer, Integer> channelCounts = new HashMap<Integer, Integer>();
	public final Map<Integer, Integer> channelCounts2 = new HashMap<Integer, Integer>();

	public final Map<Integer, ArrayList<DatedLabel>> eventsByBouquet = new HashMap<Integer, ArrayList<DatedLabel>>();

	public final CopyOnWriteArrayList<PropertyChangeListener> propertyListeners = new CopyOnWriteArrayList<PropertyChangeListener>();

	public boolean dirty = false;

	public EpgDatabase database = null;

	public final CopyOnWriteArrayList<ServiceGroup> bouquetCache = new CopyOnWriteArrayList<ServiceGroup>();

	public final CopyOnWriteArrayList<ServiceGroup> bouquetCacheAll = new CopyOnWriteArrayList<ServiceGroup>();

	public Context context = null;

	public DreamTimelineView timelineView = null;

	public DreamMagazineView magazineView = null;

	public boolean bouquetUpdating;

	public Date firstOverviewTime = null;

	public Activity activity = null;

	public PowerManager.WakeLock wakeLock;
	public WifiManager.WifiLock wifiLock;

	public RefreshTask streamCheckTask;
	public List<SizePair> genres;
	public Map<String, Integer> bouquetTypes;

	public static EpgManager getDefaultInstance() {
		return EpgManager.getInstance((Context) null);
	}

	public static String getLogText() {
		String result = "";

		for (String s : logBuffer) {
			// Every entry, including the last, is followed by a newline.
			result += s + "\n";
		}

		return result;
	}

	/**
	 * The instance is created lazily on the first call. If that call passes null, as
	 * getDefaultInstance does, the constructor runs without a context. activity is replaced
	 * whenever a MainActivity is passed, but context is only set while it is still null.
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

	@Override
	public void finalize() throws Throwable {
		// The database stays open for the lifetime of the instance and is closed only on
		// finalization.
		database.close();
		super.finalize();
	}

	public static String joinWithSlash(List<String> list) {
		StringBuilder sb = new StringBuilder();

		for (String entry : list) {
			// Empty list gives "". ["a","b"] gives "a / b". An empty first entry leaves the
			// builder empty, so the next entry gets no separator.
			if (sb.length() != 0) {
				sb.append(" / ");
			}

			sb.append(entry);
		}

		return sb.toString();
	}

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
	
	public EpgManager(Context context) {

		database = new EpgDatabase(context);
		database.openDatabase();
		
		if (context != null) {
			this.context = context;

			if (context instanceof MainActivity)
				this.activity = (Activity) context;
		}

		if (context != null && context.getResources() != null && context.getApplicationInfo() != null) {
			setLoggingState("1".equals(context.getString(R.string.dbg)), context);
			
			try {
				this.debugBuild = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.endsWith("_debug");

				// The debug-build check only switches logging on if the dbg resource left it off.
				if (!loaded) {
					setLoggingState(debugBuild, context);
				}

			} catch (Exception e) {
			}
		} else {
			setLoggingState(loaded, context);
		}

		// busy and altPlayerMode read dvbPlayerMode, flagM, flagN and dvbPlayerAltMode, so those
		// must be assigned first. All of these are static, so every new instance overwrites them.
		if (context != null && context.getResources() != null && context.getApplicationInfo() != null) {
			dvbPlayerMode = "10".equals(getResString(R.string.app_version_code));
			dvbPlayerAltMode = "15".equals(getResString(R.string.app_version_code)) || "16".equals(getResString(R.string.app_version_code));
			flagM = "11".equals(getResString(R.string.app_version_code));
			flagN = "12".equals(getResString(R.string.app_version_code)) || "14".equals(getResString(R.string.app_version_code))
					|| "17".equals(getResString(R.string.app_version_code));
			busy = "7".equals(getResString(R.string.app_version_code)) || dvbPlayerMode || flagM;
			altPlayerMode = "8".equals(getResString(R.string.app_version_code)) || "9".equals(getResString(R.string.app_version_code)) || isVersionGroupB()
					|| flagN || dvbPlayerAltMode;
		}

		AppConfig appConfig = AppConfig.getInstance(this.context);
		String key = appConfig.toProfileKey("logToFileNew");

		debugMode = appConfig.getPrefs().getBoolean(key, false);
	}
	
	
	public boolean hasOneTuner() {
		// Always false without a context, since the resource cannot be read.
		if (context != null)
			return "1".equals(getResString(R.string.app_version_code)) || "3".equals(getResString(R.string.app_version_code));
		else
			return false;
	}

	public boolean isVersionGroupB() {
		return "5".equals(getResString(R.string.app_version_code)) || "14".equals(getResString(R.string.app_version_code))
				|| "15".equals(getResString(R.string.app_version_code));
	}

	public boolean isDarkTheme() {
		AppConfig appConfig = AppConfig.getInstance(activity);

		String key = appConfig.toProfileKey("theme_id");
		String theme = appConfig.getPrefs().getString(key, "light");

		// Any theme id not starting with "light" counts as dark. The default is "light".
		if (theme != null && theme.startsWith("light"))
			return false;

		return true;
	}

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

	public List<String> loadInternetFileList() {
		try {
			logStatic("Loading internet file list", false, false, false);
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

			// A read error midway is logged and the lines read so far are returned. A failure to
			// open the stream returns null.
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	public String getChannelName(String channelName) {
		if (channelName == null)
			return null;

		getBouquets();

		if (bouquetCacheAll != null) {
			// The first service whose name matches case-insensitively wins, searched across
			// allServices of every bouquet.
			for (ServiceGroup bouquet : bouquetCacheAll) {
				for (Service2 service : bouquet.allServices)
					if (channelName.equalsIgnoreCase(service.name))
						return service.getServiceRef();
			}
		}

		return null;
	}

	public Service2 findChannel(String serviceReference) {
		return findServiceInBouquet((ServiceGroup) null, serviceReference);
	}

	public List<Service2> findBouquetChannels(String bouquetReference) {
		if (bouquetReference == null) {
			return null;
		}

		List<ServiceGroup> bouquets = fetchBouquets(AppConfig.getInstance(getContext()).getCustomProfileId(), false, false);

		for (ServiceGroup bouquet : bouquets) {
			// A bouquet matches by either id or reference. Returns null when none matches.
			if (bouquetReference.equals(bouquet.id) || bouquetReference.equals(bouquet.reference)) {
				return bouquet.services;
			}
		}
		return null;
	}

	public boolean ensureBoxAwake(String currentChannelReference) {
		Enigma2Client client = Enigma2Client.getInstance();
		AppConfig appConfig = AppConfig.peekInstance();
		String key = appConfig.toProfileKey("edittext_host_internal");

		// Without a configured internal host, the current channel is set to the unreachable marker
		// and false is returned without contacting the box.
		if (!client.isHostSet(appConfig.getPrefs().getString(key, ""))) {
			Enigma2Client.getInstance().setCurrentChannel(Enigma2Client.unreachableError);

			return false;
		}

		// A WAKEUP is only sent when the first zap fails and isPoweredOn() returns true. The
		// result is then that of a single retry.
		if (!Enigma2Client.getInstance().zap(currentChannelReference) && Enigma2Client.getInstance().isPoweredOn()) {
			logStatic("Box is in standby. Waking up...", false, false, false);

			Enigma2Client.getInstance().setPowerState(Enigma2Client.PowerCommand.WAKEUP);

			return Enigma2Client.getInstance().zap(currentChannelReference);
		}

		return true;
	}

	public void turnScreenOn(Activity activity) {
		logStatic("DEBUG: Turn on screen", false, false, false);

		((PowerManager) (context.getSystemService(Context.POWER_SERVICE)))
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "debug_tag").acquire();
	}

	public static TimeZone getTimeZone() {
		AppConfig appConfig = AppConfig.peekInstance();
		String key = appConfig.toProfileKey("timezone");
		String id = appConfig.getPrefs().getString(key, "");

		// An empty preference falls back to the device zone and writes its id back, so later calls
		// return the same zone even if the device zone changes.
		if (id.length() == 0) {
			id = TimeZone.getDefault().getID();
			AppConfig.peekInstance().putProfileString("timezone", id);
		}

		return TimeZone.getTimeZone(id);
	}

	/**
	 * Computed once and cached in EpgDatabase.cachedInteger, so later changes to the timezone
	 * preference or a DST switch are not picked up until that field is cleared. The value is in
	 * milliseconds, device offset minus configured offset: device at UTC+1 (3600000) with a
	 * configured zone of UTC (0) gives 3600000. Any failure caches 0.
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
	 * Considers non-loopback IPv4 addresses only. A single candidate is returned as is. Otherwise
	 * the first address that is neither of the two listed ones wins, falling back to the first
	 * candidate. Returns null when there are no candidates or on any exception.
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
		return "Amazon".equals(getResString(R.string.app_type));
	}

	public boolean isVersionGroupA() {
		return "4".equals(getResString(R.string.app_version_code)) || "3".equals(getResString(R.string.app_version_code));
	}

	public int getContentHeight() {
		// Status bar height is 0 when there is no activity or the system does not define the
		// dimension.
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

	public List<String> getVpsServices() {
		List<String> services = new ArrayList<String>();
		AppConfig appConfig = AppConfig.getInstance(activity);
		String key = appConfig.toProfileKey("VPS_SERVICES");
		// Entries are comma-separated. An empty preference yields a list with one empty string,
		// because split on "" returns [""].
		String[] entries = appConfig.getPrefs().getString(key, "").split(",");

		// Commas inside an entry are stored as "#31#"
		for (String entry : entries) {
			services.add(entry.replace("#31#", ","));
		}

		return services;
	}

}
