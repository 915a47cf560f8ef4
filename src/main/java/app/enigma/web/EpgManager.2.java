package app.enigma.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v7.app.AlertController;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.WindowManager;

import app.listeners.AppState;
import app.listeners.Preferences;
import app.database.EpgDatabase;
import app.enigma.core.model.Channel;
import app.model2.DatedLabel;
import app.model2.EpgEvent;
import app.model2.NamedValue;
import app.model2.RecentList;
import app.model2.ServiceGroup;
import app.model2.SizePair;
import app.listeners2.TimerItem;
import app.external.lib.core.api.ApiClient;

import de.zenrotec.dreamepg.MainActivity;

import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.log4j.Logger;

/**
 * Application-wide state, held partly in static flags and maps shared by all code and partly in
 * per-instance caches keyed by service ref, theme attribute or id.
 */
public class EpgManager {

	public static boolean debugLogging = false;

	public static EpgManager instance = null;

	public static boolean loaded = false;
	public static boolean busy = false;
	public static boolean updating = false;
	public static boolean refreshing = false;
	public static boolean paused = false;
	public static boolean started = false;
	public static boolean stopped = false;
	public static boolean offline = false;

	public static Map<String, Integer> nameIndexes = new HashMap<String, Integer>();

	public static Map<Integer, TimerItem> timerById = new HashMap<Integer, TimerItem>();

	public static int defaultLimit = 1000;

	public static ApiClient apiClient = null;

	public static Logger log = null;

	public static int counter = 0;

	public static Map<Integer, Date> lastUpdate = null;

	public static String lastAddress = null;

	public ServiceGroup bouquets;

	public CopyOnWriteArrayList<TimerItem> timers;

	public RecentList locations;

	public boolean lastRecursive;

	public WifiManager.WifiLock wifiLock;

	public List<SizePair> genres;

	public final CopyOnWriteArrayList<PropertyChangeListener> propertyListeners = new CopyOnWriteArrayList<PropertyChangeListener>();

	public final Map<String, Boolean> booleanSettings = new HashMap<String, Boolean>();

	public final Map<Integer, Integer> idMappings = new HashMap<Integer, Integer>();

	public final Map<Integer, Integer> themeResourceIds = new HashMap<Integer, Integer>();

	public final Map<Integer, ArrayList<DatedLabel>> labelsByKey = new HashMap<Integer, ArrayList<DatedLabel>>();

	public EpgDatabase database = null;

	public final CopyOnWriteArrayList<ServiceGroup> bouquetCache = new CopyOnWriteArrayList<ServiceGroup>();

	public Context context = null;

	public Activity activity = null;

	public boolean notificationChannelCreated = false;

	public List<NamedValue> getTags() {
		List<NamedValue> result = new ArrayList<NamedValue>();

		Cursor cursor = null;
		// With no open database the cursor stays null, and an empty list is returned.
		if (database.database != null) {
			cursor = database.database.query("tags", null, null, null, null,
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

	public List<TimerItem> getServices() {
		// Timers are loaded from the database only on first use. Later calls return the same list
		// regardless of database changes until the field is reset.
		if (timers == null) {
			timers = new CopyOnWriteArrayList<TimerItem>();
			timers.addAll(database.getCurrentTimers());
		}
		return timers;
	}

	public static String getMacAddress(String ip) throws IOException {

		if (ip == null) {
			return null;
		}

		// try to ping device
		InetAddress address = InetAddress.getByName(ip);
		// Waits at most 1000 ms for the host. An unreachable host returns null without reading the
		// ARP cache, so only a host that has just answered is looked up there.
		if (address == null || !address.isReachable(1000)) {
			return null; // not reachable, no mac address
		}

		BufferedReader bufferedReader = null;
		try {

			// if device is pingable, we query the arp cache
			bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// /proc/net/arp columns are separated by runs of spaces: IP address, HW type,
				// flags, HW address. Index 0 is compared with ip and index 3 is taken as the MAC.
				// The header line never matches because its first column is "IP".
				String[] splitted = line.split(" +");

				if ((splitted != null) && (splitted.length >= 4)) {
					String device = splitted[0];

					if (device.equals(ip)) {
						// Basic sanity check
						String mac = splitted[3];
						// Only checks the shape of the value: six two-character groups joined by
						// colons. The first row for ip decides the result. If its value fails this
						// check, null is returned without looking at later rows.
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

	public void loadPicons(List<String> channels) {

		Preferences sharedPref = Preferences.getInstance(context);
		String keyPref = sharedPref.toProfileKey("check_usepicons");
		boolean usePicons = sharedPref.getPrefs().getBoolean(keyPref, true);

		if (usePicons) {

			try {
				List<String> toLoad = new ArrayList<String>();
				for (String channel : channels) {
					// A ref is queued only if it is non-null, non-empty, not yet queued, and has
					// no cached entry in booleanSettings. Each ref is therefore queried from the
					// database at most once per instance until the map is cleared.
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

	public int getMaxServices() {

		try {
			Preferences sharedPref = Preferences.getInstance(context);
			String keyPref = sharedPref.toProfileKey("max_services");
			int result = Integer.valueOf(sharedPref.getPrefs()
					.getString(keyPref, "1000"));

			// A single tuner caps the limit at 10. For example, a stored "1000" becomes 10. A
			// missing or non-numeric "max_services" lands in the catch and gives 10 or 1000.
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

	public Bitmap loadPicon(String channelRef) {
		return loadPicon(channelRef, false);
	}

	public ServiceGroup getDefaultBouquet() {
		// Lazily caches the first bouquet of the current profile. If the list is empty or null the
		// field stays null, and the lookup is retried on the next call.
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

	public void updateMovieLocations(boolean deep) {
		EpgManager epgManager = EpgManager.getInstance(context);
		RecentList locations = epgManager.loadLocations(true, true, null);
		logMessage("Singleton: Start updating all movie locations: #" + locations.items.size());
		epgManager.notifyListeners("PROGRESS_MOVIE_START", locations.items.size());
		int count = 1;
		for (String loc : locations.items) {
			// Locations are given a trailing slash before fetching, so "/hdd/movie" and
			// "/hdd/movie/" are fetched the same way.
			if (!loc.endsWith("/")) {
				loc += "/";
			}
			fetchMovieList(loc, deep);
			epgManager.notifyListeners("PROGRESS_MOVIE_COUNT", count++);
			try {
				// In slow mode there is a 100 ms pause between locations. An interrupt is
				// swallowed and the loop continues.
				if (AppState.slowMode) {
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
			}
		}

		boolean skipTrash = false;
		if ((epgManager.usesHddMovie() || epgManager.usesMediaHddMovie())) {
			skipTrash = true;
		}

		if (!skipTrash) {
			fetchMovieList(getTrashDir(true), deep);
		}

		notifyListeners("MOVIE_DATA_AVAILABLE", null);
		logMessage("Singleton: Done updating all movie locations: #" + locations.items.size());
	}

	public static String normalizeName(String name) {
		// Order matters. The name is upper-cased first, so umlauts only need their upper-case
		// forms. "[HD+]" is removed before "+" becomes "plus". Example: "RTL+ [HD+]" gives
		// "RTLplus", then "rtlplus". "Sat.1 Gold" gives "sat1gold", and "München TV" gives
		// "muenchentv". A null name throws.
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
		EpgManager epgManager = EpgManager.getInstance(activity);
		boolean hddMovie = false;
		boolean mediaHddMovie = false;
		for (String location : epgManager.loadLocations(false, false, null).items) {
			// Locations are compared with every slash removed, so "/hdd/movie/", "hdd/movie" and
			// "/hdd/movie" all match. When both locations are present, /hdd/movie wins.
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

	public Channel findServiceByRef(String eventServiceId) {
		if (eventServiceId != null) {
			List<ServiceGroup> allBouquets = getBouquets();

			for (ServiceGroup bouquet : allBouquets) {
				for (Channel channel : bouquet.limitedServices) {

					// The match is case-insensitive against Channel.reference. Only each bouquet's
					// limitedServices are searched, and the first hit across bouquets is returned.
					if (eventServiceId.equalsIgnoreCase(channel.reference)) {
						return channel;
					}
				}
			}
		}
		return null;
	}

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

	public boolean hasPicon(String ref) {
		// Only checks that a non-null entry exists. The stored Boolean value itself is not read.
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

	public Calendar getPrimeTimeCalendar() {
		Preferences sharedPref = Preferences.getInstance(context);
		String keyPref = sharedPref.toProfileKey("prime_time");
		long primeTimeInt = sharedPref.getPrefs().getLong(keyPref, 0);

		int hourOfDay = 20;
		int minute = 15;

		// A stored 0 means unset and keeps 20:15. Only the hour and minute of the stored millis
		// are used. The date is always today.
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

	public static Date getRecentDate() {

		Date today = new Date();
		Date recentDate = new Date(today.getTime() - getTimezoneOffset());

		return recentDate;
	}

	public String getActiveService(boolean informListeners) {

		String serviceName = Enigma2Client.getInstance().getDeviceName();

		if (informListeners) {
			Channel activeService = findServiceByRef(serviceName);
			notifyListeners("ACTIVE_SERVICE_INFORMATION", activeService);
		}

		return serviceName;
	}

	public void deletePicons() {
		logMessage("Deleting all picons");

		database.deletePicons();
	}

	public int getScreenWidth() {
		if (activity != null) {
			int width = 0;

			int apiLevel = Build.VERSION.SDK_INT;

			if (apiLevel >= Build.VERSION_CODES.N) {
				activity.isInMultiWindowMode();
			}

			WindowManager windowManager = activity.getWindowManager();

			try {
				// Below API 17 the width is read through getRawWidth by reflection. Any reflection
				// failure falls back to the plain getSize width.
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

	public Drawable getThemeDrawable(int themeId) {

		Drawable image = null;
		if (activity != null) {

			// Resolved resource ids are cached by attribute only. A later change of the activity
			// theme still returns the first resolved id. An attribute the theme does not define is
			// cached as 0.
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

	public ServiceGroup findBouquetForService(String serviceRef) {
		try {
			if (serviceRef != null) {
				for (ServiceGroup bouquet : getBouquets()) {
					for (Channel channel : bouquet.limitedServices) {
						// Unlike findServiceByRef, this match is case-sensitive and uses
						// getServiceRef(). Any exception, such as getBouquets() returning null,
						// yields null.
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

	public int getCurrentIndex() {
		return getScreenSizeAt(false, null, activity);
	}

	public static int dpToPx(int dp) {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		// Uses system-wide metrics, not the activity's. The cast truncates: 16 dp at density 2.0
		// gives 32, and 3 dp at 1.5 gives 4.5, truncated to 4.
		int px = (int) (dp * displayMetrics.density);
		return px;
	}

	public void updatePiconsForBouquet(ServiceGroup bouquet2) {
		List<String> channels = new ArrayList<String>();

		if (bouquet2 != null) {
			for (Channel c : bouquet2.services) {
				channels.add(c.getServiceRef());
			}

			loadPicons(channels);
		}
	}

	public static String cleanChannelName(String name) {

		if (name != null) {
			// 8bit stuff
			name = name.replace(Character.toString('\u008A'), " ");
			name = name.replace(Character.toString('\u0087'), "");
			name = name.replace(Character.toString('\u0086'), "");
		}

		return name;
	}

	public boolean startStreamPlayer(Channel channel,
			Activity activity, EpgEvent currentEvent) {
		boolean result = true;

		String streamUrl = channel.reference;
		String streamRef = channel.getServiceRef();

		String title = "";
		String currentMin = "";
		String currentStart = "";
		String currentEnd = "";
		String nextTitle = "";

		if (currentEvent != null) {
			title = currentEvent.getDisplayName();
			// Integer division drops the remainder: 150 gives "2", 59 gives "0".
			currentMin = "" + (currentEvent.offsetMinutes / 60);
			currentStart = "" + currentEvent.getStartMillis();
			currentEnd = "" + currentEvent.getEndMillis();
			if (currentEvent.nextItem != null) {
				nextTitle = currentEvent.nextItem.getDisplayName();
			}
		}

		String shortDesc = "";
		if (currentEvent != null) {
			shortDesc = currentEvent.description;
			// A null description falls back to the name of the bouquet found via shortDescription,
			// else to "".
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

		// serviceDetails is positional, 13 entries: title, RTSP URL, "svc", service ref, stream
		// reference, currentMin, start millis, end millis, next title, short description, "false",
		// null, null. Receivers of STREAM_PLAYER depend on this order and count.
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

	public String getTrashDir(boolean ending) {

		// Trash Dir
		String defaultTrashDir = "/hdd/movie/.Trash";

		Preferences sharedPref = Preferences.getInstance(context);
		String keyPref = sharedPref.toProfileKey("edittext_trash_dir");
		String trashName = sharedPref.getPrefs().getString(keyPref, defaultTrashDir);

		// Only one trailing slash is added or removed. "/hdd/movie/.Trash" with ending=true
		// becomes "/hdd/movie/.Trash/". "/x//" with ending=false becomes "/x/".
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

	@TargetApi(26)
	public void createNotificationChannel(Context context) {

		// Guarded by a per-instance flag, so the channel "default" is registered once per manager.
		// It uses low importance and no sound.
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

	public void searchCovers(boolean all) {

		// Movies whose cover blob is null are collected by their servicereffile value. On an empty
		// cursor, moveToFirst leaves isAfterLast true, so the loop is skipped.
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

		// Group A only shows a dialog asking for a manual restart. The setCancelable(false) call
		// after the listeners are attached wins, so the dialog cannot be cancelled. Any failure
		// while building it is swallowed and nothing is shown.
		if (EpgManager.getInstance(activity).isVersionGroupA()) {
			try {
				int themeId = EpgManager.getInstance(activity).getAlertDialogTheme();
				AlertController.AlertParams p = new AlertController.AlertParams(new ContextThemeWrapper(activity, AlertDialog.resolveDialogTheme(activity, themeId)));
				p.mTitle = p.mContext.getText(de.zenrotec.dreamepg.free.R.string.chrome_restart_title);
				p.mMessage = p.mContext.getText(de.zenrotec.dreamepg.free.R.string.chrome_restart_msg);
				p.mPositiveButtonText = p.mContext.getText(de.zenrotec.dreamepg.free.R.string.ok);
				p.mPositiveButtonListener = null;
				AlertDialog dialog = new AlertDialog(p.mContext, themeId);
				p.apply(dialog.mAlert);
				dialog.setCancelable(p.mCancelable);
				if (p.mCancelable) {
					dialog.setCanceledOnTouchOutside(true);
				}
				dialog.setOnCancelListener(p.mOnCancelListener);
				dialog.setOnDismissListener(p.mOnDismissListener);
				dialog.setCancelable(false);

				if (p.mOnKeyListener != null) {
					dialog.setOnKeyListener(p.mOnKeyListener);
				}

				dialog.show();
			} catch (Exception e) {
			}
		} else {
			// The manager's activity takes precedence over the argument. A relaunch is scheduled
			// only from MainActivity. Any other case ends the process with no relaunch.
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
					// The alarm must be registered before System.exit. It relaunches the original
					// intent 200 ms later. RTC does not wake a sleeping device.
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

	public void updateEpg(int numServices, boolean first, boolean boot) {
		updateBouquets(numServices, first, boot, null);
	}

	public void updateLocations(boolean fetch) {

		locations = database.loadLocations(true, Preferences.getInstance(
				getContext()).getCustomProfileId());
		lastRecursive = true;

		if (fetch) {
			notifyListeners("LOCATIONS_DATA_AVAILABLE", locations);
			notifyListeners("LOCATIONS_DATA_CHANGED", locations);
		}
	}

}
