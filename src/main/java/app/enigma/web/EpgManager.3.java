package app.enigma.web;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import app.listeners.AppState;
import app.listeners.Preferences;
import app.adapter.BouquetSpinnerAdapter2;
import app.backup2.BackupHelper;
import app.database.EpgDatabase;
import app.backup.BackupDialogFragment;
import app.backup.DreamFragment;
import app.model2.DatedLabel;
import app.model2.EpgEvent;
import app.model2.ProgramDetails;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.query.EpgQuery;
import app.searchrequest.SearchQuery;
import app.listeners2.TimerItem;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Central holder for the database, context and activity, plus process-wide flags. The static
 * fields are shared by every instance.
 */
public class EpgManager {
	public static EpgManager instance = null;
	public static boolean busy = false;
	public static app.log.android.Cache cache = null;
	public static BouquetSpinnerAdapter2 epgCache = null;
	public static boolean dvbPlayerMode = false;
	public static boolean dvbPlayerAltMode = false;
	public static boolean forceSync = false;
	public static boolean coverSearchRunning = false;
	public static boolean reloadPending = false;
	public static boolean silentMode = false;
	public Map<String, Integer> bouquetTypes;
	public EpgDatabase database = null;
	public Context context = null;
	public static int counter = 0;
	public Activity activity = null;
	public final Map<Integer, ArrayList<DatedLabel>> labelLists = new HashMap<>();

	// Looks up the genre; an unknown genre falls back to the part after its first '-' or ' '.
	public Integer getGenreColor(String genre) {
		// Null or empty input gives null, not a value, so callers must handle a missing color.
		if (genre == null || genre.length() == 0) {
			return null;
		}
		// The table is built lazily on the first non-empty lookup, and every later call reuses it.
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
		// An unknown genre is retried once with the text after its first '-': "US-Late Night Show"
		// becomes "Late Night Show", which gives 48. If that suffix is unknown too, the result is
		// null, and no retry after a space is made.
		if ((!this.bouquetTypes.containsKey(genre)) && (genre.contains("-"))) {
			return (Integer) this.bouquetTypes.get(genre.substring(genre.indexOf("-") + 1));
		}
		// Only reached when the genre has no '-'. For example, "Britische Sitcom" becomes
		// "Sitcom", which gives 131.
		if ((!this.bouquetTypes.containsKey(genre)) && (genre.contains(" "))) {
			return (Integer) this.bouquetTypes.get(genre.substring(genre.indexOf(" ") + 1));
		}
		return (Integer) this.bouquetTypes.get(genre);
	}

	/**
	 * A null list from the client reports an error even when flush is false. A successful list is
	 * saved under the current profile.
	 */
	public void fetchMovieList(String movieListRef, boolean flush) {
		log("Movies: Start updating movielist for " + movieListRef, false, false, false);
		List<ProgramDetails> movies = Enigma2Client.getInstance().getMovies(movieListRef, false);
		if (movies != null) {
			log("Movies: Received movieList for " + movieListRef + " #movies: " + movies.size(), false, false, false);
			this.database.saveMovies(movies, movieListRef, Preferences.getInstance(this.context).getCustomProfileId());
			log("Movies: Done saving movielist for " + movieListRef, false, false, false);
			// Listeners are notified only when flush is set, which lets several lists be saved
			// before one refresh.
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
			// Throttle pause. An interrupt only ends the pause early.
			if (AppState.throttle) {
				Thread.sleep(100L);
			}
		}
		catch (InterruptedException e){}
	}

	/**
	 * Returns 0 without a MainActivity, or on any exception, such as when no action bar exists
	 * yet.
	 */
	public int getActionBarHeight() {
		try {
			if ((activity != null) && ((activity instanceof MainActivity))) {
				return ((MainActivity)activity).getSupportActionBar().getHeight();
			}
		} catch (Exception e) {}
		return 0;
	}

	public void showImportDialog(Activity activity, boolean modernMode) {
		// The busy flag selects the player backup file instead of the EPG one.
		String fileName = "dreamEPGBackup.bkp";
		if (busy) {
			fileName = "dreamPlayerBackup.bkp";
		}
		BackupHelper backupHelper = new BackupHelper(fileName);
		if (!backupHelper.hasExportFile(activity)) {
			// This may only start a permission request. The import is abandoned, and the user has
			// to start it again after granting.
			if (!getInstance(activity).checkWritePermission(activity)) {
				return;
			}
			// Checked again because the permission check may have returned true without the file
			// appearing.
			if (!backupHelper.hasExportFile(activity)) {
				showThemedTextMessage( activity.getString(R.string.import_notfound_title),  String.format(activity.getString(R.string.import_notfound_msg), new Object[] { fileName }), activity, getInstance(this.activity).getAlertDialogTheme());
				return;
			}
		}
		BackupDialogFragment backup = new BackupDialogFragment();
		backup.backupModeImport = false;
		backup.modernDialog = modernMode;
		if (activity == null) {
			backup.activity = getDefaultInstance().activity;
		} else {
			backup.activity = activity;
		}
		try
		{
			// Any exception while showing the dialog is ignored, so nothing appears.
			backup.show(activity.getFragmentManager(), "fragment_import_export");
		} catch (Exception e) {}
	}

	/**
	 * Probes writability by creating and deleting test.txt in the folder. The alias "Downloads"
	 * maps to the public downloads directory.
	 */
	public boolean checkFolderWritable(String folderName) {
		if ("Downloads".equals(folderName)) {
			folderName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		}
		log("Folder check start " + folderName, false, false, false);
		try {
			File f = new File(folderName);
			// The result of mkdirs is not checked. A folder that cannot be created surfaces as a
			// failure when opening the file.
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
			// On failure, a permission request is triggered so that a later attempt can succeed.
			checkWritePermission(activity);
			return false;
		}
	}

	public final Map<Integer, Integer> channelCounts2 = new HashMap<>();

	/**
	 * Resolved ids are cached per attribute. The first lookup uses the current activity's theme,
	 * and later calls return the cached value even after a theme change. Returns 0 without an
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
	 * Lookup order is context, then activity, then DreamFragment.appContext. Returns "" when none
	 * is set.
	 */
	public final String getStringById(int id) {
		if (context != null) {
			return context.getString(id);
		}
		if (activity != null) {
			return activity.getString(id);
		}
		if (DreamFragment.appContext != null) {
			return DreamFragment.appContext.getString(id);
		}
		return "";
	}

	public void applyBasicTheme(Activity activity) {
		Preferences prefs = Preferences.getInstance(activity);
		String key = prefs.toProfileKey("theme_id");
		String themeName = prefs.getPrefs().getString(key, "light");
		// Prefix matching sends every "light…" value, such as "light_teal", to the light settings
		// theme. Anything else that does not start with "amoled" falls back to dark.
		if ((themeName != null) && (themeName.startsWith("light"))) {
			activity.setTheme(R.style.Theme_ZenroTec_Material_Settings_Light);
		} else if ((themeName != null) && (themeName.startsWith("amoled"))) {
			activity.setTheme(R.style.Theme_ZenroTec_Material_Settings_AMOLED);
		} else {
			activity.setTheme(R.style.Theme_ZenroTec_Material_Settings_Dark);
		}
		// Read after setTheme so that the color comes from the theme just applied.
		int statusBarColor = getColorFromAttr(com.unnamed.b.atv.R.attr.colorPrimaryDark, activity);
		try {
			// setStatusBarColor exists only from API 21. Failures are ignored.
			if (Build.VERSION.SDK_INT >= 21) {
				activity.getWindow().setStatusBarColor(statusBarColor);
			}
		} catch (Exception e) {}
	}

	/**
	 * Below API 23 the permission is granted at install, so this returns true.
	 */
	public boolean checkWritePermission(Activity activity) {
		if (Build.VERSION.SDK_INT >= 23) {
			int permissionCheck = activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
			// On denial, a request is fired and false is returned. The user's answer arrives later
			// through the activity callback with request code 0, so callers must retry.
			if (permissionCheck == -1) {
				activity.requestPermissions(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 0);
				return false;
			}
		}
		return true;
	}

	/**
	 * A null or empty list counts as unchanged. Otherwise only timers that are not type one and
	 * end after now are compared, keyed by service name plus begin and end.
	 */
	public final boolean timersChanged(List<TimerItem> newTimers) {
		if ((newTimers != null) && (newTimers.size() > 0)) {
			List<TimerItem> oldTimers = this.database.getCurrentTimers();
			List<String> newKeys = new ArrayList<String>();
			Date now = new Date();
			for (TimerItem newTimerItem : newTimers) {
				if ((!newTimerItem.isTypeOne()) && (newTimerItem.endDate.after(now))) {
					newKeys.add(newTimerItem.serviceName + EpgDatabase.dbDateTime().format(newTimerItem.beginDate) + EpgDatabase.dbDateTime().format(newTimerItem.endDate));
				}
			}
			// A different count means the timers changed.
			if (newKeys.size() != oldTimers.size()) {
				new StringBuilder("New timer: Different size ").append(newKeys.size()).append("/").append(oldTimers.size()).toString();
				return true;
			}
			// With equal counts, every stored timer must still appear among the new keys. This
			// catches a timer that was replaced by another.
			for (TimerItem oldTimerItem : oldTimers) {
				if (!newKeys.contains(oldTimerItem.serviceName + EpgDatabase.dbDateTimePlain().format(oldTimerItem.beginDate) + EpgDatabase.dbDateTimePlain().format(oldTimerItem.endDate))) {
					new StringBuilder("New timer: ").append(oldTimerItem.serviceName).append(EpgDatabase.dbDateTimePlain().format(oldTimerItem.beginDate)).append(EpgDatabase.dbDateTimePlain().format(oldTimerItem.endDate)).toString();
					return true;
				}
			}
		}
		return false;
	}

	public boolean isDataPolicyAccepted(Context context) {
		Preferences prefs = Preferences.getInstance(context);
		String key = null;
		// The busy flag selects which consent key is read. An absent key counts as not accepted.
		if (busy) {
			key = prefs.toProfileKey("data_policy_consent");
		} else {
			key = prefs.toProfileKey("data_policy_checked");
		}
		return prefs.getPrefs().getBoolean(key, false);
	}

	/**
	 * When the preference is unset it is read as "light". An unknown value keeps the Dark default.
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
		// Resolved against the manager's own activity field, not against the parameter.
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
	 * Services are returned in bouquet order. A service found in several bouquets appears once per
	 * bouquet.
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
	 * Created once, with the first context passed in. Later contexts are ignored.
	 */
	public BouquetSpinnerAdapter2 getSpinnerAdapter(Context context) {
		if (epgCache == null) {
			epgCache = new BouquetSpinnerAdapter2(context, 17367048);
		}
		return epgCache;
	}

	public static Context getContext(EpgManager manager) {
		return manager.context;
	}

	/**
	 * Blocks the caller for up to 15 seconds while sleeping, so it must not run on the UI thread.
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
				// The pause gives the reconnect time to progress before the scan step checks the
				// state again.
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

	public RefreshTask streamCheckTask = null;
	public void startStreamCheck(Service2 service, Activity activity, boolean play, String url, EpgEvent eventCurrent){
		log("Start stream check task", false, false, false);
		// Only the newest task is referenced. An earlier task is not cancelled here.
		streamCheckTask = new RefreshTask(activity, this, service, play, url, eventCurrent);
		streamCheckTask.execute(new String[0]);
	}

	public void loadBouquetEvents(ServiceGroup serviceGroup) {
		Enigma2Client client = Enigma2Client.getInstance();
		// The current channel is cleared before querying the now-events of the bouquet. The
		// results are saved under the group's name3.
		client.setCurrentChannel("");
		String bouquet1 = "/web/epgnow?bRef=" + serviceGroup.bouquetRef;
		List<EpgEvent> epgEvents = client.queryEvents(bouquet1, new EpgQuery("e2event", false));
		this.database.saveSearchResults(epgEvents, null, serviceGroup.name3);
	}

	public int getStatusCode(Context context){
		// Precedence: N or M wins over L or K, and 6767 is returned when none of the four is set.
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

	public static Map<String, Integer> attrIds = new HashMap();
	public static int defaultMaxServices = 1000;
	/**
	 * For each enabled autotimer, this posts a notification listing its matching events.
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
							for (int j = 0; j < count; j++) {
								// At most five event lines are shown, then one summary line. With
								// 8 matches, five lines appear plus a "more" line for 3.
								if (j >= 5) {
									inboxStyle.addLine(MessageFormat.format(context.getString(R.string.sr_found_more), count - j));
									break;
								}
								String title = cursor.getString(cursor.getColumnIndex("title"));
								String servicename = cursor.getString(cursor.getColumnIndex("servicename"));
								// A start that cannot be parsed drops only that line. The cursor
								// still advances below.
								try {
									String summary = EpgDatabase.weekdayDateTimeFormat().format(EpgDatabase.dbDateTime().parse(cursor.getString(cursor.getColumnIndex("start")))) + " - " + title + " (" + servicename + ")";
									inboxStyle.addLine(summary);
								} catch (ParseException e) {}
								cursor.moveToNext();
							}
							inboxStyle.setSummaryText(contentText);
							mBuilder.setStyle(inboxStyle);
							// One notification ID per search title, so a newer result replaces the older one
							if (attrIds.containsKey(searchQuery.title2)) {
								log("Using existing notfication ID " + defaultMaxServices, false, false, false);
								defaultMaxServices = ((Integer)attrIds.get(searchQuery.title2)).intValue();
							}
							else {
								// The counter starts at 1000, so the first new title gets ID 1001.
								defaultMaxServices += 1;
								attrIds.put(searchQuery.title2, Integer.valueOf(defaultMaxServices));
								log("Using new notfication ID " + defaultMaxServices, false, false, false);
							}
							Intent resultIntent = new Intent(context, MainActivity.class);
							resultIntent.setAction("INTENT_SEARCHREQUEST");
							// The timestamp extra and the per-title request code keep these
							// PendingIntents apart. FLAG_UPDATE_CURRENT replaces the extras of an
							// existing one.
							resultIntent.putExtra("INTENTID", EpgDatabase.dbDateTime().format(new Date()));
							resultIntent.putExtra("INTENT_SEARCHREQUEST", true);
							resultIntent.putExtra("title", searchQuery.title2);
							resultIntent.putExtra("title2", "TEST");
							log("Adding search request title " + searchQuery.title2, false, false, false);
							PendingIntent pendingIntent = PendingIntent.getActivity(context, defaultMaxServices, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							mBuilder.setContentIntent(pendingIntent);
							mBuilder.setAutoCancel(true);
							NotificationManager mNotificationManager = (NotificationManager)context.getSystemService("notification");
							mNotificationManager.notify(defaultMaxServices, mBuilder.build());
							// Results are marked read only after the notification is posted.
							// Queries with zero matches are left untouched.
							this.database.markSearchResultRead(searchQuery);
						}
					}
					catch (Exception e) {}finally
					{
						// The cursor is closed on every path. Exceptions are dropped, so one
						// failing query does not stop the rest.
						cursor.close();
					}
				}
			}
		}
	}

	public int getAlertDialogTheme() {
		Preferences prefs1 = Preferences.getInstance(activity);
		String key1 = prefs1.toProfileKey("theme_id");
		// Every theme id starting with "light" gets the light dialog. The amoled and dark themes
		// get the dark one.
		if (prefs1.getPrefs().getString(key1, "light").startsWith("light")) {
			return R.style.Theme_ZenroTec_Material_Alert_Dialog_Light;
		}
		return R.style.Theme_ZenroTec_Material_Alert_Dialog_Dark;
	}

	public EpgDatabase getDatabase() {
		return this.database;
	}

}
