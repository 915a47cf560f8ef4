package app.enigma.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import app.listeners.Preferences;
import app.backup.DreamFragment;
import app.database.EpgDatabase;
import app.dialogs.DataPolicyDialog;
import app.dialogs.TranscodingDialog;
import app.log.android.Cache;
import app.model2.EpgEvent;
import app.model2.Service2;
import app.model2.ServiceGroup;
import de.zenrotec.dreamepg.free.R;
import formatting.DateFormatter;
import helpers.Strings;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class EpgManager
{
	public static final DateFormatter timeFormat = DateFormatter.create("HH:mm:ss", new Locale("de"));
	public static boolean debugLogging = false;
	public static CopyOnWriteArrayList<String> logBuffer = new CopyOnWriteArrayList<>();
	public static boolean forceSync = false;
	public static EpgManager instance = null;
	public static boolean loaded = false;
	public static boolean coverSearchRunning = false;
	public static boolean busy = false;
	public static boolean altPlayerMode = false;
	public static boolean dvbPlayerMode = false;
	public static boolean dvbPlayerAltMode = false;
	public static boolean tvhPlayerMode = false;
	public static boolean debugMode = false;
	public static Cache cache = null;
	public static Logger log = null;

	public PowerManager.WakeLock wakeLock;
	public RefreshTask streamCheckTask;
	public boolean bouquetUpdating;

	public final Map<String, Boolean> booleanSettings = new HashMap<>();
	public EpgDatabase database = null;
	public final CopyOnWriteArrayList<ServiceGroup> bouquetCache = new CopyOnWriteArrayList<>();
	public final CopyOnWriteArrayList<ServiceGroup> bouquetCacheAll = new CopyOnWriteArrayList<>();

	public Context context = null;

	public Activity activity = null;

	public ProgressDialog showProgressDialog(int title, int msg, Activity activity)
	{
		int theme = getThemeResource();
		ProgressDialog progress = new ProgressDialog(activity, theme);
		progress.setTitle(title);
		progress.setMessage(activity.getString(msg));
		// Showing can fail, for instance on a finishing activity. The dialog is still returned, so
		// callers should not assume it is visible.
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

	public ServiceGroup findBouquet(String bouquetName)
	{
		if (bouquetName != null)
		{
			// Null returns null. Otherwise the first bouquet whose name matches exactly is
			// returned.
			for (ServiceGroup bouquet : getBouquets())
			{
				if (bouquetName.equals(bouquet.name))
					return bouquet;
			}
		}

		return null;
	}

	public String fetchUrlContent(String location)
	{
		if (location == null)
			return null;

		HttpURLConnection connection = null;

		try
		{
			URL url = new URL(location);
			connection = (HttpURLConnection) url.openConnection();
			// Each of connect and read gives up after 5 seconds. Lines are concatenated without
			// separators, and any failure returns null.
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

	public static Context loadLanguage(Context context)
	{
		Preferences preferences = Preferences.getInstance(context);
		String key = preferences.toProfileKey("language_id");

		String language = preferences.getPrefs().getString(key, "");

		// With no stored language, the system language is used if it is one of the supported ones,
		// else "en". The choice is saved so later starts skip this.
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

		// From Android N on, the caller must use the returned context for the locale to apply.
		// Earlier versions return the same context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
			Context newContext = context.createConfigurationContext(config);
			return newContext;
		}

		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		return context;
	}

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

	public double getScreenSizeInch(Activity activity)
	{
		double height = 0;

		try
		{
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The diagonal comes from pixels per dpi. For example, 1920x1080 at 480 dpi gives 4 by
			// 2.25 inches, so about 4.59. It returns 0 on failure.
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

	public boolean hasStream(EpgEvent epgEvent)
	{
		// This is true whenever a timer exists for the event.
		return findTimerForEvent(epgEvent) != null;
	}

	public String getMovieDirectory(boolean addSlash)
	{
		Preferences preferences = Preferences.getInstance(context);
		String key = preferences.toProfileKey("edittext_movie_dir");
		String movieDir = preferences.getPrefs().getString(key, "/hdd/movie").trim();

		// Only one trailing separator is removed. For example, "/hdd/movie/" becomes "/hdd/movie",
		// while the default "/hdd/movie" gets "/" appended when addSlash is set.
		if (addSlash && !movieDir.endsWith("/"))
			movieDir = Strings.concat(movieDir, "/");
		else if (!addSlash && (movieDir.endsWith("/") || movieDir.endsWith("\\")))
			movieDir = movieDir.substring(0, movieDir.length() - 1);

		return movieDir;
	}

	public void showInfoDialog(Activity activity, String title, String message, boolean forceDialog)
	{
		try
		{

			// This is checked before translation, because translation replaces the matching text.
			// A connection failure always gets a dialog instead of a toast.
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

	public int getSettingInt(int key)
	{
		return Enigma2Client.getInstance().getMessageAnswer(key);
	}

	public String extractTag(String xml, String name)
	{
		if (xml == null)
			return null;

		if (xml.contains("<" + name + ">"))
		{
			// The start index skips "<", the name and ">". For example, with name "id" and xml
			// "<a><id> 5 </id>", the tag is at index 3, so the value starts at 3 + 4 = 7, giving "
			// 5 " and then "5". Only the first occurrence is used, and tags with attributes do not
			// match.
			String values = xml.substring(xml.indexOf("<" + name + ">") + name.length() + 2);

			if (values.contains("</" + name + ">"))
			{
				String result = values.substring(0, values.indexOf("</" + name + ">"));
				return result.trim();
			}
		}

		return null;
	}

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
				// The fallback applies only to that build. In other builds a failed launch is
				// silently ignored.
				if (getInstance(activity).isAmazonBuild())
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://www.amazon.de/dp/B00EQX8LDU"));
					activity.startActivity(i);
				}
			}
		}
	}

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

			// The player preference is stored only after the store page was opened without an
			// exception.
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

	public void handleStreamCheckResult(Activity activity, int eventIndex, Service2 service, boolean check, boolean refresh, String url2, EpgEvent epgEvent)
	{
		log("onStreamCheckTaskCompleted", false, false, false);
		// Any running check task is cancelled first. A failed check only shows a toast, and
		// processing still continues below.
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
			zap(activity, eventIndex, service, false, pritnApView, refresh, url2, epgEvent);
		}
		else
		{
			Preferences preferences2 = Preferences.getInstance(activity);
			String key2 = preferences2.toProfileKey("transcoding_enabled");
			boolean transcoding = preferences2.getPrefs().getBoolean(key2, false);

			Preferences preferences3 = Preferences.getInstance(activity);
			String key3 = preferences3.toProfileKey("check_always_zap");
			boolean printApView = preferences3.getPrefs().getBoolean(key3, false);

			// The transcoding dialog appears only when behaviour is 1. Otherwise zap runs
			// directly, with the transcoding flag passed through.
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
					zap(activity, eventIndex, service, true, printApView, refresh, null, epgEvent);
				else
					zap(activity, eventIndex, service, false, printApView, refresh, null, epgEvent);
			}
		}
	}

	public void showHelpOnce(int resource, int msgResource, Activity activity)
	{
		// The flag is stored before showing, so each resource's help appears at most once per
		// profile, even if the dialog fails.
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

		// The busy flag decides which of the two consent keys receives the value.
		if (busy)
			preferences.putProfileBoolean("data_policy_consent", enabled);
		else
			preferences.putProfileBoolean("data_policy_checked", enabled);
	}

	public static void logError(String message, Throwable throwable)
	{
		if (throwable != null)
			message = Strings.startBuilder(message, " - Exception: ").append(throwable.toString()).append(" ").append(throwable.getMessage()).toString();

		log(message, false, throwable != null, false);
	}

	public static void log(String message, boolean full, boolean error, boolean trace)
	{
		// Nothing is logged unless debug mode or logging is enabled, or full forces it.
		if (debugMode || isLogEnabled() || full)
		{
			if (message != null && message.length() > 0)
			{
				String TAG = "dreamEPG";

				// The tag follows the mode flags in this priority: busy, then the dvb modes, then
				// tvh.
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
					// The check runs before the add, so the buffer holds at most 201 entries, with
					// the oldest dropped first.
					if (logBuffer.size() > 200)
						logBuffer.remove(0);

					logBuffer.add(timeFormat.printer.format(new Date()) + " " + message);
				}
			}

			if (debugMode && !trace)
			{
				try
				{
					// The file logger is created once. Its file name is fixed by the mode flags at
					// that first call, later mode changes do not rename it, and each file is
					// capped at 1 MiB. Failures are swallowed.
					if (cache == null)
					{
						cache = new Cache();
						String fileName = "dreamEPG.log";

						if (busy || altPlayerMode)
							fileName = "dreamPlayer.log";
						else if (dvbPlayerMode || dvbPlayerAltMode)
							fileName = "dvbPlayer.log";

						cache.fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + fileName;
						cache.rootLevel = Level.DEBUG;
						cache.maxFileSize = 1024 * 1024L;
						cache.activate();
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

	public static String formatText(String text1, String text2, int maxLength, boolean ellipsis)
	{
		// An empty first text is replaced by the second, and two different non-empty texts are
		// joined.
		if (text1 == null || text1.length() == 0)
			text1 = text2;
		else if (text2 != null && text2.length() != 0 && !text2.equals(text1))
			text1 = Strings.join(text1, " ", text2);

		// A maxLength of 0 means no limit. The ellipsis is added after truncation, so the result
		// can be maxLength + 3 long. For example, "Evening News" with maxLength 7 becomes
		// "Evening...".
		if (text1 != null && text1.length() > maxLength && maxLength != 0)
		{
			text1 = text1.substring(0, text1.length() < maxLength ? text1.length() : maxLength);
			if (ellipsis)
				text1 = Strings.concat(text1, "...");
		}

		// Null becomes empty, and "N/A" in any case is shown as empty.
		if (text1 == null)
			text1 = "";

		if(text1.equalsIgnoreCase("N/A"))
			text1 = "";

		return text1;
	}

	public static String translateConnectionError(Context context, String message)
	{
		if (message == null)
			return "";

		// The unreachable error is replaced by the localized no-connection text. If no context is
		// available at all, the message becomes empty.
		if (message.toUpperCase().contains(Enigma2Client.unreachableError))
		{
			message = "";
			if (context != null)
				message = context.getString(R.string.no_connection_msg);
			else if (DreamFragment.appContext != null)
				message = DreamFragment.appContext.getString(R.string.no_connection_msg);
		}

		return message;
	}

	public static void setLoggingState(boolean value, Context context)
	{
		loaded = value;

		// coverSearchRunning follows the extended logging preference only when loaded is true.
		// Otherwise it keeps its previous value.
		if (loaded)
		{
			Preferences preferences = Preferences.getInstance(context);
			String key = preferences.toProfileKey("extended_logging");
			coverSearchRunning = preferences.getPrefs().getBoolean(key, false);
		}
	}

	public Bitmap getPicon(String serviceRef, boolean external)
	{
		Bitmap logo = null;

		if (external)
		{
			ArrayList<String> serviceRefs = new ArrayList<>();
			serviceRefs.add(serviceRef);
			loadPicons(serviceRefs);
		}

		// A ref with no entry in booleanSettings yields null here, before the picon cache or the
		// database is consulted, even right after loadPicons.
		if (booleanSettings.get(serviceRef) == null)
			return null;

		// Then load from cache
		if (database.piconCache.containsKey(serviceRef))
		{
			logo = database.piconCache.get(serviceRef);
		}
		else
		{
			// The database is keyed by the cleaned ref, while piconCache is keyed by the raw ref.
			// An empty result or a null blob leaves logo null. The cursor is closed in every case.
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

	public List<ServiceGroup> fetchBouquets(int megaBouquet9000Id, boolean force, boolean saved)
	{
		// While this flag is set, updateBouquets skips clearing the caches, so the rebuild below
		// is not emptied under the lock. The finally block resets it, even on an exception.
		bouquetUpdating = true;

		try
		{
			synchronized (bouquetCache)
			{
				// The rebuild runs only when the cache is empty. Otherwise the cached lists are
				// returned unchanged.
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
						if ((limitedOffline == null || limitedOffline.size() == 0) && saved)
						{
							EpgManager.log("Updating bqs: ", false, false, false);
							updateBouquets(megaBouquet9000Id, false, false, null);
						}
					}
					catch (Exception e)
					{
						logError("ERROR: BQ Update error 2", e);
					}

					// The offline list is used only if the server update left the cache still
					// empty. A null offline list leaves it empty.
					if (bouquetCache.size() == 0 && limitedOffline != null)
					{
						EpgManager.log("Using offline limitedBouquets with size " + limitedOffline.size(), false, false, false);
						bouquetCache.clear();
						bouquetCache.addAll(limitedOffline);
					}

					// The full list is copied before the single-tuner trim and the exclusion step,
					// so force callers get every bouquet.
					bouquetCacheAll.clear();
					bouquetCacheAll.addAll(bouquetCache);

					// Only the first bouquet is kept in this mode
					if (hasOneTuner() && bouquetCache.size() > 1)
					{
						try
						{
							// Removing from the end keeps the remaining indices stable. Index 0 is
							// always kept.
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

			// bouquetCacheAll is final and never null, so force alone decides which list is
			// returned.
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

	public void updateBouquets(int megaBouquet9000Id, boolean save, boolean waitForResult, ServiceGroup groupToRefresh)
	{
		String logEntry = "updateBouquets " + megaBouquet9000Id + save + waitForResult + groupToRefresh;
		try
		{
			List<ServiceGroup> updateBouquets = new ArrayList<>();
			if (bouquetCache != null)
				updateBouquets.addAll(bouquetCache);

			// When the preferences are dirty, nothing is fetched or saved.
			if (!Preferences.getInstance(context).dirty)
			{
				// Network calls on the main thread would otherwise throw
				// NetworkOnMainThreadException. This relaxes the policy for the whole main thread,
				// not just this call.
				if (Looper.myLooper() == Looper.getMainLooper())
				{
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy(policy);
					log("Disabled strict mode", false, false, false);
				}

				List<ServiceGroup> limitedUpdate = Enigma2Client.getInstance().getBouquets(context, save);

				// An empty server reply keeps the currently cached bouquets as the list to save.
				// Otherwise counter numbers the new bouquets 0..n-1 in the order received.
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

					// The caches are cleared and re-read only when no fetchBouquets rebuild is in
					// progress. Listeners are notified either way.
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

}
