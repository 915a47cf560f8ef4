package app.enigma.web;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;

import app.listeners.Preferences;
import app.model2.Endpoint;
import app.model2.EpgEvent;
import app.model2.NamedValue;
import app.model2.NetworkInfo2;
import app.model2.RecentList;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.model2.Token;
import app.enigma.parser.DeviceInfoRequest;
import app.enigma.parser.EpgQuery;
import app.enigma.parser.SimpleXmlParser;
import app.enigma.parser.SimpleXmlResult;
import app.enigma.parser.TagRequest;
import app.enigma.parser.TimerListParser;
import app.enigma.parser.api.TimerApiParser;
import app.listeners2.TimerItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.xml.parsers.SAXParser;

@SuppressLint("DefaultLocale")
public class Enigma2Client {
	public static String unreachableError = "ENETUNREACH";
	public static Enigma2Client instance;


	public boolean connected;
	public NetworkInfo2 deviceInfo;
	public String address;
	public String lastResponse = "Unknown";

	public String sslProtocol = "SSL";
	public SAXParser saxParser = null;


	public enum PowerCommand {
		TOGGLE_STANDBY,
		DEEPSTANDBY,
		REBOOT,
		RESTART_GUI,
		WAKEUP,
		STANDBY
	}

	public HttpURLConnection openConnection2(String connectionString, String urlParameters, String sessionId, boolean post, boolean addAuthentication, String username, String password, boolean isBackground, int connectTimeout, int readTimeout) throws IOException
	{
		return openConnectionInternal(connectionString, urlParameters, sessionId, post, addAuthentication, username, password, isBackground, connectTimeout, readTimeout,false,null);
	}

	public HttpURLConnection openConnectionInternal(String connectionString, String urlParameters, String sessionId, boolean post, boolean addAuthentication, String username, String password, boolean isBackground, int connectTimeout, int readTimeout, boolean useDigest, HttpURLConnection prevCon) throws IOException
	{
		if (sessionId != null && sessionId.length() > 0 && isBackground == false)
		{
			if (urlParameters.contains("?"))
			{
				urlParameters = urlParameters + "&sessionid=" + sessionId;
			}
			else
			{
				urlParameters = urlParameters + "?sessionid=" + sessionId;
			}
		}
		String url = connectionString + urlParameters;
		URL u = new URL(url);
		HttpURLConnection con;
		c.a.a.c_2 da = null;
		if (useDigest)
		{
			try
				{
					da = c.a.a.c_2.a(prevCon);
					da.b(username);
					da.a(password);
				}
				catch (Exception e)
				{

				}
		}

		con = (HttpURLConnection) u.openConnection();

		con.setConnectTimeout(connectTimeout);
		con.setReadTimeout(readTimeout);

		if (useDigest)
		{
			AppLogger.log("Using digest authentication",false,false,false);
			if (da != null) {
				con.setRequestProperty("Authorization", da.a("GET", con.getURL().getPath()));
			}
		}
		else if (addAuthentication)
		{
			String credentials = username + ":" + password;
			byte[] encodedBytes = e.a.a.b.c.a_2.a(credentials.getBytes(),false);
			String encoded = new String(encodedBytes);
			connected = true;

			if (addAuthentication)
			{
				Authenticator.setDefault (new CredentialsAuthenticator(this, username, password));
			}

			con.setRequestProperty("Authorization", "Basic " + encoded);
		}

		if (post)
		{
			con.setRequestMethod("POST");
		}

		return con;
	}

	public String readStream(InputStream is, String charset) throws IOException
	{
		String response = "";
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
			StringBuilder result = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
			{
				result.append(line).append('\n');
			}
			response = result.toString();
		}
		catch (OutOfMemoryError e)
		{
			AppLogger.log("Exception getStreamContent: Out of memory", false, false, false);
		}

		return response;
	}

	public NetworkInfo2 fetchDeviceInfo(boolean useHttps, String username, String password, String host, String port)
	{
		AppLogger.log("Getting device info: " + host + ":" + port + " Username: " + username, false, false, false);
		try
		{
			DeviceInfoRequest parser = new DeviceInfoRequest("e2deviceinfo");
			Preferences prefs = Preferences.peekInstance();
			String key4 = prefs.toProfileKey("check_useauthentication_internal");
			boolean addAuthentication = prefs.getPrefs().getBoolean(key4, false);

			Preferences prefs2 = Preferences.peekInstance();
			String key6 = prefs2.toProfileKey("session_token");
			String sessionId = prefs2.getPrefs().getString(key6, "");

			List<?> ei = requestWithOptions("/web/deviceinfo", parser, useHttps, username, password, host, port, null, addAuthentication, sessionId, 5000, 90000);
			if (ei != null && ei.size() == 1)
			{
				deviceInfo = (NetworkInfo2) ei.get(0);
				if (deviceInfo != null)
				{
					deviceInfo.getValidAddresses();
					if (deviceInfo.getValidAddresses().size() > 0)
					{
						Endpoint endpoint = (Endpoint) deviceInfo.getValidAddresses().get(0);
						String mac = endpoint.mac;
						if (mac != null && mac.trim().length() > 0)
						{
							Preferences prefs3 = Preferences.peekInstance();
							String key = prefs3.toProfileKey("MAC");
							if (prefs3.getPrefs().getString(key, "").length() == 0) {
								Preferences.peekInstance().putProfileString("MAC", mac);
							}
							String ip = InetAddress.getByName(host).getHostAddress();
							Preferences.peekInstance().putProfileString("IP", ip);
						}
					}
				}
				if (deviceInfo != null && deviceInfo.channels != null) {
					Preferences.peekInstance().putProfileInt("tuner_count", deviceInfo.channels.size());
				}
				return deviceInfo;
			}
		}
		catch (Exception e)
		{
			;
		}
		return null;
	}

	public RecentList getFtpLocations(String initialPath, boolean sub, boolean parent)
	{
		RecentList result = new RecentList();

		if (!initialPath.endsWith("/"))
		{
			initialPath =  initialPath + "/";
		}

		Preferences prefs = Preferences.peekInstance();
		String key = prefs.toProfileKey("edittext_host_ftp");
		String host = prefs.getPrefs().getString(key, "");
		if (isHostSet(host))
		{
			e.a.a.b.a.c_2 ftp = connectFtp(true);
			if (ftp != null)
			{
				try
				{
					ftp.h();
					ftp.a(2);
					ftp.b(2);
					List<String> tmpDirs = getDirsRecursive(initialPath, ftp);
					for (String dir : tmpDirs)
					{
						result.items.add(dir);
					}
					return result;
				}
				catch (IOException e)
				{
					AppLogger.logError("IOException loading FTP locations", e);
				}
				catch (OutOfMemoryError e)
				{
					AppLogger.log("Exception loading FTP locations: Out of memory", false, false, false);
				}
				finally
				{
					try
					{
						AppLogger.log("DEBUG: Before disconnect", false, false, false);
						ftp.g();
						AppLogger.log("DEBUG: After disconnect", false, false, false);
					} catch (IOException ex)
					{

					}
				}
			}
		}
		return null;
	}

	public boolean addMovieTag(NamedValue tag, String sRef)
	{
		String arg = tag.value.replace(" ", "");
		String tagUrl = "/web/movietags?add=" + urlEncode(arg);
		if (sRef != null)
		{
			tagUrl = tagUrl + "&sref=" + sRef;
		}

		try
		{
			TagRequest parser = new TagRequest("e2tag");
			List<?> list = queryWithParser(tagUrl, parser);
			if (list != null)
			{
				return true;
			}
		}
		catch (Exception e)
		{

		}
		return false;
	}

	public List<EpgEvent> getEpgNowNext(ServiceGroup serviceRef)
	{
		String escaped = "/web/epgnownext?bRef=" + serviceRef.bouquetRef;
		EpgQuery parser = new EpgQuery("e2event", true);
		List<?> fEpgList = queryWithParser(escaped, parser);
		if (fEpgList == null || fEpgList.size() == 0)
		{
			escaped = "/web/epgnow?bRef=" + serviceRef.bouquetRef;
			parser = new EpgQuery("e2event", true);
			fEpgList = queryWithParser(escaped, parser);
		}
		return (List<EpgEvent>) fEpgList;
	}

	public List<EpgEvent> getEventList(Service2 serviceRef, boolean sendZap, boolean sendStream)
	{
		if (sendStream)
		{
			try
			{
				Preferences prefs = Preferences.peekInstance();
				String key = prefs.toProfileKey("check_https_internal");
				boolean useHttps = prefs.getPrefs().getBoolean(key, false);

				prefs = Preferences.peekInstance();
				key = prefs.toProfileKey("edittext_host_internal");
				String host = prefs.getPrefs().getString(key, "");

				prefs = Preferences.peekInstance();
				key = prefs.toProfileKey("edittext_port_streaming_service");
				String port = prefs.getPrefs().getString(key, "8001");

				String connUrl = buildUrl(useHttps, host, port);

				connUrl += "/" + urlEncode(serviceRef.getServiceRef());

				URL u = new URL(connUrl);
				AppLogger.log("Zap stream before " + serviceRef.getServiceRef(), false, false, false);
				HttpURLConnection con = (HttpURLConnection) u.openConnection();
				try
				{
					con.setConnectTimeout(3000);
					con.setReadTimeout(3000);
					con.connect();
					InputStream is = con.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					try
					{
						Thread.sleep(2000);
					}
					finally
					{
						bis.close();
					}
				}
				catch (Throwable t)
				{
					con.disconnect();
					throw t;
				}
				con.disconnect();
				Thread.sleep(3000);

			}
			catch (Exception e)
			{
				AppLogger.logError("Exception in getEventList", e);
			}
		}
		else if (sendZap)
		{
			boolean wasInStandby = false;
			boolean didZap = zapToChannel(serviceRef);
			if (!didZap || isPoweredOn())
			{
				// Box is in standby. Wakeup...
				AppLogger.log("Box is in standby. Waking up...", false, false, false);
				wasInStandby = true;
				setPowerState(PowerCommand.WAKEUP);
				zapToChannel(serviceRef);
			}
			try
			{
				Thread.sleep(5000);
			} catch (InterruptedException e)
			{
			}
			if (wasInStandby)
			{
				AppLogger.log("Box was in standby. Going to sleep...", false, false, false);
				setPowerState(PowerCommand.STANDBY);
			}
		}
		String escaped = "/web/epgservice?sRef=" + urlEncode(serviceRef.getServiceRef());
		if (serviceRef.displayName != null && serviceRef.displayName.length() > 0)
		{
			escaped = "/web/epgservice?sRef=" + serviceRef.displayName;
		}
		EpgQuery parser = new EpgQuery("e2event", false);

		Preferences prefs = Preferences.peekInstance();
		String key = prefs.toProfileKey("check_https_internal");
		boolean useHttps = prefs.getPrefs().getBoolean(key, false);

		prefs = Preferences.peekInstance();
		key = prefs.toProfileKey("edittext_user_internal");
		String username = prefs.getPrefs().getString(key, "");

		prefs = Preferences.peekInstance();
		key = prefs.toProfileKey("edittext_password_internal");
		String password = prefs.getPrefs().getString(key, "");

		prefs = Preferences.peekInstance();
		key = prefs.toProfileKey("edittext_host_internal");
		String host = prefs.getPrefs().getString(key, "");

		prefs = Preferences.peekInstance();
		key = prefs.toProfileKey("edittext_port_internal");
		String port = prefs.getPrefs().getString(key, "");

		prefs = Preferences.peekInstance();
		key = prefs.toProfileKey("check_useauthentication_internal");
		boolean addAuthentication = prefs.getPrefs().getBoolean(key, false);

		Preferences prefs2 = Preferences.peekInstance();
		String key6 = prefs2.toProfileKey("session_token");
		String sessionId = prefs2.getPrefs().getString(key6, "");

		List<EpgEvent> ei = (List<EpgEvent>) callUrlAndGetObjects(escaped, parser, useHttps, username, password, host, port, null, addAuthentication, sessionId, 5000, 90000,null);
		return ei;
	}

	public List<Token> setPowerState(PowerCommand cmd)
	{
		int newstate = -1;
		switch (cmd)
		{
			case TOGGLE_STANDBY:
				newstate = 0;
				break;
			case DEEPSTANDBY:
				newstate = 1;
				break;
			case REBOOT:
				newstate = 2;
				break;
			case RESTART_GUI:
				newstate = 3;
				break;
			case WAKEUP:
				newstate = 4;
				break;
			case STANDBY:
				newstate = 5;
				break;
			default:
				break;
		}

		String escaped = "/web/powerstate?newstate=" + newstate;
		EpgQuery parser = new EpgQuery("e2powerstate", false);
		List<Token> fEpgList = (List<Token>) queryWithParser(escaped, parser);
		return fEpgList;
	}

	public final List<String> getDirsRecursive(String path, e.a.a.b.a.c_2 ftp)
	{
		List<String> dirs = new ArrayList<String>();
		if (!path.endsWith("/") && !path.endsWith("\\"))
		{
			path =  path + "/";
		}
		dirs.add(path);
		try
		{
			for (e.a.a.b.a.g file : ftp.f(path))
			{
				if (file.b())
				{
					String nestedPath = path + file.c;
					if (!file.c.toLowerCase().equals(".")
						&& !file.c.toLowerCase().equals(".."))
					{
						List<String> dirs2 = getDirsRecursive(nestedPath, ftp);
						dirs.addAll(dirs2);
					}
				}
			}
		}
		catch (Exception e)
		{
			AppLogger.logError("Exception in getDirsRecursive " + path, e);
		}
		return dirs;
	}

	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, boolean pReturnNextBiggerSize, int pMaxWidth)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (reqWidth == 220)
		{
			if (width <= 220)
			{
				return inSampleSize;
			}

			if (width == 300)
			{
				return inSampleSize;
			}
			if (width == 400)
			{
				return inSampleSize;
			}
			if (width == 800)
			{
				return 2;
			}
		}

		if (reqWidth == 100)
		{
			if (width <= 100)
			{
				return inSampleSize;
			}
			if (width == 220)
			{
				return 2;
			}
			if (width == 400)
			{
				return 4;
			}
			if (width == 800)
			{
				return 8;
			}
		}

		if (height > reqHeight || width > reqWidth)
		{
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;

			// Largest power of two that keeps both halved dimensions at or
			// above the requested height and width.
			while ((heightRatio / inSampleSize) >= reqHeight
				&& (widthRatio / inSampleSize) >= reqWidth)
			{
				inSampleSize *= 2;
			}
			if (pReturnNextBiggerSize && (widthRatio / inSampleSize) != reqWidth)
			{
				inSampleSize *= 2;
			}
		}

		if ((width / inSampleSize) > pMaxWidth)
		{
			inSampleSize *= 2;
		}

		return inSampleSize;
	}

	public List<TimerItem> getTimers(boolean useVps, boolean disregardApi)
	{
		setCurrentChannel("");
		String url = "/web/timerlist";
		List<TimerItem> ret = null;
		if (isApiSupported() && !disregardApi)
		{
			url = "/api/timerlist";
		}
		else if (useVps && !disregardApi)
		{
			url = "/vpsplugin" + url;
		}
		if (isApiSupported() && !disregardApi)
		{
			ret = (List<TimerItem>) queryWithParser(url, new TimerApiParser());
		}
		else
		{
			ret = (List<TimerItem>) queryWithParser(url, new TimerListParser("e2timer"));
		}

		if (ret != null)
		{
			for (int i = ret.size() - 1; i >= 0; i--)
			{
				if (ret.get(i).serviceName != null && "EPGRefresh".equalsIgnoreCase(ret.get(i).serviceName))
				{
					ret.remove(i);
				}
			}
		}

		if (ret == null || ret.size() == 0)
		{
			if (disregardApi == false)
			{
				AppLogger.log("Could not get timer from API, using fallback", false, false, false);
				ret = getTimers(false, true);
			}
			else if (lastResponse != null && lastResponse.length() > 0)
			{
				ret = null;
			}
		}
		return ret;
	}

	public void initSsl()
	{
		TrustManager[] trustAllCerts = new TrustManager[] { new AcceptAllTrustManager(this) };
		AcceptAllHostnameVerifier hostnameVerifier = new AcceptAllHostnameVerifier(this);
		SSLContext sc = null;
		try
		{
			sc = SSLContext.getInstance(sslProtocol);
			sc.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
		}
		catch (Exception e)
		{
			sslProtocol = "TLS";
			try
			{
				sc = SSLContext.getInstance(sslProtocol);
				sc.init(null, trustAllCerts, new SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
				HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
			}
			catch (Exception e2)
			{

			}
		}
	}

	public boolean zapToChannel(Service2 zapReference)
	{
		if (zapReference != null)
		{
			String zapPath = "web/zap?sRef=" + urlEncode(zapReference.getServiceRef());
			if (zapReference.displayName != null && zapReference.displayName.length() > 0)
			{
				zapPath = "web/zap?sRef=" + zapReference.displayName;
			}
			SimpleXmlParser parser = new SimpleXmlParser("e2simplexmlresult");
			List<?> list = queryWithParser(zapPath, parser);
			if (list != null && list.size() == 1)
			{
				lastResponse = ((SimpleXmlResult) list.get(0)).message;
				AppLogger.log("Zapped to: " + zapReference.eventUrl2 + " -> " + lastResponse, false, false, false);
				return ((SimpleXmlResult) list.get(0)).success;
			}
		}
		return false;
	}

}
