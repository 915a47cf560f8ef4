package app.enigma.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import app.log.android.Cache;
import app.listeners.Preferences;
import app.database.EpgDatabase;
import app.model2.EpgEvent;
import app.model2.ProviderGroup;
import app.model2.Service2;
import app.model2.SizePair;
import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.log4j.Logger;

public class EpgManager {
	public static Map<String, Integer> attrIds = new HashMap<String, Integer>();
	public static boolean debugMode = false;
	public List<SizePair> genres = null;

	/**
	 * Works out how many tuners are still free for this service in the background, then hands the
	 * count to handleStreamCheckResult on the UI thread.
	 */
	class RefreshTask extends AsyncTask<String, Integer, Boolean> {

		public final EpgManager epgManager;
		public final Activity context;
		public boolean forceRefresh;
		public final EpgEvent channel;
		public Service2 service;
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

			// Without device info the count falls back to 2, and neither the service lookup nor
			// the timer and current-service deductions run.
			ProviderGroup services = null;
			services = Enigma2Client.getInstance().getDeviceAbout();
			if (services == null) {
				tunerCount = 2;
			} else {
				// With no service given, it is looked up by the device name, then by the channel
				// name mapped from that name. If both fail, noconfig is set and the task returns
				// early.
				if (this.service == null) {

					String id = Enigma2Client.getInstance().getDeviceName();
					this.service = getInstance(contextOf(EpgManager.this)).findChannel(id);
					if (this.service == null) {
						String id2 = getInstance(contextOf(EpgManager.this)).getChannelName(id);
						this.service = getInstance(contextOf(EpgManager.this)).findChannel(id2);
					}

					if (this.service == null) {
						noconfig = true;
						// noconfig is a field, so onPostExecute still reports it together with the
						// default tunerCount of 0.
						return false;
					}
				}

				// The detected count is the number of channels in the device info.
				tunerCount = services.channels.size();

				// A tuner count set in the preferences overrides the detected one.
				if (Preferences.getInstance(context).getInt2("number_tuners", 0) > 0) {
					tunerCount = Preferences.getInstance(context).getInt2("number_tuners", 0);
				}

				log("Tuner count: " + tunerCount, false, false, false);

				// This floor applies before any deductions, so the final count can still drop to
				// zero or below.
				if (tunerCount < 1) {
					tunerCount = 2;
				}

				// Now we filter by running timers. Timers on other services occupy a tuner, so we need to reduce the count.
				List<EpgEvent> runningTimers = this.epgManager.database.getRunningTimers();
				// Example: 4 tuners, one timer on another service and the box tuned to a third
				// channel leaves 4 - 1 - 1 = 2.
				for (EpgEvent m : runningTimers) {
					if (m.getServiceRef() != null && !m.getServiceRef().equals(this.service.getServiceRef())) {
						// A timer on another service counts only if it has a non-empty display
						// name.
						if (m.getDisplayName() != null && m.getDisplayName() != null && m.getDisplayName().length() > 0)
							tunerCount--;
					}
				}

				log("Tuner count after timer: " + tunerCount, false, false, false);

				// The current service of the device occupies a tuner as well
				String sName = this.epgManager.getChannelName(services.url);
				// Nothing is deducted when the device's channel name is null or equals this
				// service's reference.
				if (sName != null && !sName.equals(this.service.getServiceRef())) {
					tunerCount--;
				}

				log("Tuner count after svc: " + tunerCount, false, false, false);

			}
			// The result is ignored, because onPostExecute works from the fields. Only the early
			// exit returns false.
			return null;
		}

		@Override
		public void onPostExecute(Boolean result) {
			this.epgManager.handleStreamCheckResult(this.context, tunerCount, service, noconfig, forceRefresh, serviceRef, channel);
		}

	}

	public EpgDatabase database = null;

	public static CopyOnWriteArrayList<String> logBuffer = new CopyOnWriteArrayList<String>();

	/**
	 * Picks a user-facing message from the last client response. The checks are case-insensitive
	 * substring matches tested in order, and the first match wins. "UNKNOWN" alone must equal the
	 * whole response. If lastResponse is null, every check fails and the final branch is used.
	 */
	public static String getErrorMessage(Context c) {
		String msg;
		if (Enigma2Client.getInstance().lastResponse != null && Enigma2Client.getInstance().lastResponse.toUpperCase().contains("403/"))
			msg = c.getString(R.string.server_forbidden);
		else if (Enigma2Client.getInstance().lastResponse != null && Enigma2Client.getInstance().lastResponse.toUpperCase().contains("401/")) {
			// A 401 gives a different hint depending on whether authentication is enabled in the
			// current profile. FileNotFoundException below is handled the same way.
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
			// Any other response is shown raw after the generic hint and then passed through
			// translateConnectionError.
			msg = c.getString(R.string.please_check_data) + " " + Enigma2Client.getInstance().lastResponse;

			msg = translateConnectionError(c, msg);

		}
		return msg;
	}

	public static boolean forceSync = false;
	public static boolean debugLogging = false;

	public static EpgManager instance = null;

	public static boolean loaded = false;
	public static boolean coverSearchRunning = false;

	public boolean updating;

	public static boolean altPlayerMode = false;
	public static boolean dvbPlayerAltMode = false;

	public static Cache cache = null;

	public Context context = null;

	public static Logger log = null;

	/**
	 * Also stores c as this.context. A missing or unreadable resource surfaces as
	 * IllegalStateException, not IOException.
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

				// The template's placeholder div style is replaced with the caller's CSS.
				text = text.replace("<div style=\"REPLACE\">", "<div style=\"" + cssDiv + "\">");

				if (removePremiumSection) {
					if (text.contains("<PREMIUM>") && text.contains("</PREMIUM>")) {
						String pre = text.substring(0, text.indexOf("<PREMIUM>"));
						// 10 is the length of "</PREMIUM>". Only the first start and end tags are
						// used, and the tags themselves are removed too.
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
	 * Every line, including the last, is followed by the platform line separator, so the original
	 * line endings are not kept.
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
		// Keys are the lowercased, normalized name with ".png" re-appended, and values are the
		// original file names. If two files normalize alike, the later one wins.
		Map<String, String> piconIndex = new HashMap<String, String>();
		for (String s : allFiles) {
			piconIndex.put(normalizeName(s.toLowerCase().replace(".png", "")) + ".png", s);
		}
		return piconIndex;
	}

	/**
	 * Each step rewrites the result of the one before, so the later steps are more lossy and must
	 * stay in this order. Returns null if no form matches.
	 */
	public static String findPicon(Map<String, String> piconIndex, String name) {
		String normName = normalizeName(name) + ".png";
		if (piconIndex.containsKey(normName))
			return piconIndex.get(normName);

		// Moves a trailing tuner digit behind "hd", e.g. "sport2hd.png" becomes "sporthd2.png".
		normName = normName.replace("1hd", "hd1").replace("2hd", "hd2").replace("3hd", "hd3").replace("4hd", "hd4").replace("5hd", "hd5")
				.replace("6hd", "hd6").replace("7hd", "hd7").replace("8hd", "hd8").replace("9hd", "hd9").replace("10hd", "hd10")
				.replace("11hd", "hd11").replace("12hd", "hd12");

		if (piconIndex.containsKey(normName))
			return piconIndex.get(normName);

		// Some special cases
		normName = normName.replace("scotland", "scot").replace("skybundesliga", "skysportbundesliga");

		if (piconIndex.containsKey(normName))
			return piconIndex.get(normName);

		// Strips all digits and spaces. Done after the digit swaps, because otherwise the swapped
		// forms could never match.
		normName = normName.replace("1", "").replace("2", "").replace("3", "").replace("4", "").replace("5", "").replace("6", "").replace("7", "")
				.replace("8", "").replace("9", "").replace("0", "").replace(" ", "");

		if (piconIndex.containsKey(normName))
			return piconIndex.get(normName);

		// Last resort: drops an "hd" just before the extension.
		normName = normName.replace("hd.png", ".png");

		if (piconIndex.containsKey(normName))
			return piconIndex.get(normName);

		return null;
	}

	/**
	 * Any failure, including a null hdFile, a network error or an undecodable image, returns null
	 * without logging. This call opens a network stream, so it must not run on Android's main
	 * thread.
	 */
	public Bitmap downloadPicon(String name, String hdFile) {
		if (hdFile != null && hdFile.length() > 0) {
			try {
				String type = "phone";
				if (EpgManager.getDefaultInstance().isTv())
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
	 * For a RecyclerView, the layout manager must be a StatefulLayoutManager, or the cast throws.
	 * Any other view gives 0. A RecyclerView reports the first completely visible item, while a
	 * ListView reports the first partially visible one.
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

	/**
	 * A ListView is scrolled so the item sits flush at the top. A RecyclerView only scrolls it
	 * into view.
	 */
	public void setFirstVisiblePosition(View list, int firstPos) {
		if (list instanceof ListView) {
			((ListView) list).setSelectionFromTop(firstPos, 0);
		} else if (list instanceof RecyclerView) {
			if (((RecyclerView) list).getLayoutManager() != null)
				((StatefulLayoutManager) ((RecyclerView) list).getLayoutManager()).scrollToPosition(firstPos);
		}
	}

	/**
	 * Returns a new ARGB_8888 bitmap and leaves the input unchanged.
	 */
	public Bitmap tintBitmap(Bitmap bitmap, int color, int alpha) {
		Paint paint = new Paint();
		// SRC_IN keeps the source's alpha shape and replaces every visible pixel's color with the
		// given color.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		// A negative alpha keeps the paint's default opacity.
		if (alpha >= 0)
			paint.setAlpha(alpha);
		Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvasResult = new Canvas(bitmapResult);
		canvasResult.drawBitmap(bitmap, 0, 0, paint);
		return bitmapResult;
	}

	/**
	 * Maps an EPG genre code to a localized name. In SizePair, width is the code and height is the
	 * string resource. Returns null for a null or unmapped code unless unknownDefault is set.
	 */
	public String getGenreName(Context context, Integer genreInt, boolean unknownDefault) {
		if (genreInt != null) {

			SizePair sp = null;
			// The table is built once, on first use. Entries 1 to 10 are the main groups, and the
			// detailed entries use the code itself, e.g. 0x43 = 67.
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

			// The first entry whose width equals the code wins, so the order of the adds decides
			// duplicates.
			for (SizePair s : genres) {
				if (s.width == genreInt.intValue()) {
					sp = s;
					break;
				}
			}

			// Not found.
			if (sp == null) {
				// Unlisted codes fall back to their main group by range. Example: 0x45 (69)
				// becomes sports. Codes below 0x10 that are not listed get no fallback.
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

				// The fallback is added to the table, so the next lookup of the same code matches
				// directly.
				if (sp != null) {
					genres.add(sp);
					String fallbackMessage = "Fallback genre: " + genreInt;

				}
			}

			if (sp != null)
				return context.getString(sp.height);
		}

		if (unknownDefault)
			return context.getString(R.string.genre_unknown);
		return null;

	}

	/**
	 * Always reports that picture-in-picture is unsupported, whatever the API level.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean isPipSupported(Activity c) {
		return false;
	}

	public int getDialogTheme() {
		return R.style.Theme_ZenroTec_Material_Alert_Dialog_Light;
	}

}
