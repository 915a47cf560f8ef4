package app.enigma.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import app.listeners.Preferences;
import app.autotimer.AutoTimer;
import app.model2.ProgressInfo;
import app.model2.ProviderGroup;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.enigma.remote.parser.FrontendStatusParser;
import app.enigma.remote.parser.SimpleXmlParser;
import app.enigma.remote.parser.SimpleXmlResult;
import app.enigma.remote.parser.TimerListParser;
import app.enigma.remote.parser.api.VpsTimerParser;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to handle Enigma2 OpenWebif communication
 */
@SuppressLint("DefaultLocale")
public class Enigma2Client {
	public enum PowerCommand {
		TOGGLE_STANDBY,  DEEPSTANDBY, REBOOT, RESTART_GUI, WAKEUP, STANDBY;
	}
	
	public static String networkUnreachableError = "ENETUNREACH";
	public static Enigma2Client instance;
	
	public String address;
	public String lastResponse = "Unknown"; 
	public StringBuilder buffer = new StringBuilder();
	public boolean autoTimerMode = true;
	
	public boolean removeAutotimer(AutoTimer timer) {
		List<?> results = queryWithParser("autotimer/remove?id=" + timer.id, new SimpleXmlParser("e2simplexmlresult"));
		// lastResponse changes only when exactly one result comes back.
		if (results != null && results.size() == 1)  {
			lastResponse = ((SimpleXmlResult) results.get(0)).message;
			EpgManager.log("Remove Autotimer: " + timer.getName() + " -> " + lastResponse, false, false, false);
			return ((SimpleXmlResult) results.get(0)).success;
		}
		return false;
	}

	public final void updateTimerNode(Document doc, Node edit, AutoTimer timer) {
		// The document must already hold an "autotimer" element. The new "timer" node is appended
		// to the first one.
		if (edit == null) {
			edit = doc.createElement("timer");
			NodeList timers = doc.getElementsByTagName("autotimer");
			timers.item(0).appendChild(edit);
			
		}
		Node node = null;
		
		node = getOrCreateAttribute(doc, edit, "name");
		node.setNodeValue(timer.getName());

		node = getOrCreateAttribute(doc, edit, "match");		
		node.setNodeValue(timer.getChannelName());

		node = getOrCreateAttribute(doc, edit, "enabled");		
		node.setNodeValue(timer.getEnabledString());
	}
	public final Node getOrCreateAttribute(Document doc, Node edit, String attribute) {
		Node node = edit.getAttributes().getNamedItem(attribute);
		if (node == null) {
			Attr attr = doc.createAttribute(attribute);
			// setNamedItem returns the node it replaced, which is null for a new attribute, so the
			// attribute is read back.
			node = edit.getAttributes().setNamedItem(attr);
			if (node == null) {
				node = edit.getAttributes().getNamedItem(attribute);
			}
		}
		return node;
	}

	public final Node findTimerNode(Element autotimerDoc, AutoTimer timer) {
		if (timer == null)
			return null;
		NodeList nl = autotimerDoc.getChildNodes();
		List<Node> found = new ArrayList<Node>();
		Node n;
		for (int i=0; i < nl.getLength(); i++) {
			n = nl.item(i);
			// Attribut "name" + "match" muessen passen
			if (n.getAttributes() != null && attributeMatches(n, "name", timer.getName(), false) && attributeMatches(n, "match", timer.getChannelName(), false)) {
				found.add(n);
			}
		}
		
		// Several nodes share name and match, so more attributes narrow the choice. If none
		// matches all of them, null is returned even though candidates exist.
		if (found.size() > 1) {
			EpgManager.log("Autotimer: Found more than 1 autotimer, choosing the right one", false, false, false);
			for (Node node: found) {
				// "name" + "match" muessen zusaetzlich zu searchType, searchCase, from, enabled und encoding passen
				if ( attributeMatches(node, "name", timer.getName(), false) 
						&& attributeMatches(node, "match", timer.getChannelName(), false) 
						&& attributeMatches(node, "searchType", timer.getSearchType(), true)
						&& attributeMatches(node, "searchCase", timer.getCaseSensitivity(), true) 
						&& attributeMatches(node, "from", timer.getSearchText(), true) 
						&& attributeMatches(node, "enabled", timer.getEnabledString(), true) 
						&& attributeMatches(node, "encoding", timer.getCharset(), true)
						) {
					return node;
				}
			}
		}
		
		if (found.size() == 1)
			return found.get(0);
		EpgManager.log("Autotimer: No timer node found, creating a new one.", false, false, false);
		return null;
	}
	/**
	 * A missing attribute or a null expected value never matches. The comparison is exact and
	 * case-sensitive.
	 */
	public boolean attributeMatches(Node node, String name, String attValue, boolean allowEmptyExisting)	{
		if (node.getAttributes().getNamedItem(name) == null) { 
			return false;
		}
		return (attValue != null && attValue.equals(node.getAttributes().getNamedItem(name).getNodeValue()));
	}

	public boolean playStream(String recordingName, String channelRef, Activity activity) {
		{
			String streamText = "4097:0:1:0:0:0:0:0:0:0:"+recordingName+":"+channelRef;
			String url = "/web/mediaplayerplay?file=" + streamText;
			// Without a Preferences instance nothing is sent and false is returned.
			if (Preferences.getInstance(activity)!= null) {
				List<?> results = queryWithParser(url,  new SimpleXmlParser("e2simplexmlresult"));
				if (results != null && results.size() == 1) {
					this.lastResponse = ((SimpleXmlResult) results.get(0)).message;
					EpgManager.log("Played stream on receiver: " + streamText + " -> " + lastResponse, false, false, false);
					return ((SimpleXmlResult) results.get(0)).success;
				}
			}
		}
		return false;
	}

	public String readStream(InputStream is) throws IOException {
		String s = "";
		while (is != null && is.available() > 0)
			s += (char) is.read();
		return s;
	}

	public boolean copyMovie(String recordingName, String destinationPath, Long fileSize) {
		int l = recordingName.lastIndexOf("/");
		String recordingPath = recordingName.substring(0, l + 1);
		String recordingFileName = recordingName.substring(recordingName.lastIndexOf("/") + 1);
		// Swaps the extension for a bare dot, so "movie.ts" becomes "movie." and the later "cp
		// movie.*" also copies every companion file that shares the base name.
		recordingFileName = recordingFileName.replace(recordingName.substring(recordingName.lastIndexOf(".")), ".");
		
		if (!destinationPath.endsWith("/"))
			destinationPath = destinationPath + "/";

		if (!recordingPath.endsWith("/"))
			recordingPath = recordingPath + "/";
		
		// -1 means free space is unknown, and the size check below then lets the copy go ahead.
		long bytesTotal = -1;
		try {
			executeSsh("df " + shellQuote(destinationPath));
			String res = buffer.toString();
			// Line 0 is the df header, so parsing starts at line 1.
			String[] lines = res.split("\n");
			if (lines.length > 1) {
				// the first parsable value left of the percentage column is taken
				lineLoop:
				for (int i = 1; i < lines.length; i++) {
					// Splitting on single spaces leaves empty cells for runs of blanks, so the
					// scan walks left past them to the nearest non-empty cell.
					String[] values = lines[i].split(" ");
					for (int j = 0; j < values.length; j++) {
						if (values[j].contains("%")) {
							int k = j-1;
							while (k >= 0 && values[k].trim().length() == 0)
								k--;
							
							String sBytesTotal = values[k].trim();
							try {
								// df reports 1K blocks, scaled here by 1000: 2048 becomes
								// 2,048,000 bytes.
								bytesTotal = Long.parseLong(sBytesTotal) * 1000;
								break lineLoop;
							} catch (Exception e) { 
								//ok, we seem to be on the wrong path
							}
						}
					}
				}
			}
		} catch (Exception e) {
			EpgManager.log("getFreeSpace Exception " + e, false, false, false);
		}
		EpgManager.log("Free space in destination is " + bytesTotal + " " + destinationPath, false, false, false);
		if (fileSize != null)
			EpgManager.log("Moviesize is " + fileSize + " " + recordingName, false, false, false);
		// Refuses the copy only when both sizes are known and the movie is larger than the free
		// space.
		if (fileSize != null && fileSize > bytesTotal && bytesTotal >= 0)
			return false;

		// The "*" stays outside the quotes so the shell still expands it, while the path itself is
		// quoted.
		boolean result = executeSsh("cp " + shellQuote(recordingPath + recordingFileName) + "* " + shellQuote(destinationPath));
		return result;
	}

	private static String shellQuote(String value) {
		// Ends the quote, adds an escaped quote, then reopens: it's becomes 'it'\''s'.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	public Bitmap getScreenshot(boolean video, boolean osd, int resolution, int format) {
		try {
			String url = "/grab?" + (format == 1 ? "format=jpg" : "format=png");
			// With both video and OSD requested, no mode is sent.
			if (!video || !osd) {
				if (video)
					url += "&v=&mode=video";
				else if (osd)
					url += "&o=&mode=osd";
			}
			// Resolution is capped at 1920. A format of 1 gives JPEG, any other value gives PNG.
			url += "&r=" + (resolution <= 1920 ? resolution : 1920);
			HttpURLConnection connection = null;
			try {
				Preferences prefs = Preferences.current();
				String httpsKey = prefs.getProfileKey("check_https_internal");
				if (prefs.getSharedPreferences().getBoolean(httpsKey, false)) {
					prepareHttps();
				}
				String baseUrl = getBaseUrl();
				prefs = Preferences.current();
				String tokenKey = prefs.getProfileKey("session_token");
				String sessionToken = prefs.getSharedPreferences().getString(tokenKey, "");
				prefs = Preferences.current();
				String authKey = prefs.getProfileKey("check_useauthentication_internal");
				boolean useAuthentication = prefs.getSharedPreferences().getBoolean(authKey, false);
				prefs = Preferences.current();
				String userKey = prefs.getProfileKey("edittext_user_internal");
				String user = prefs.getSharedPreferences().getString(userKey, "");
				prefs = Preferences.current();
				String passwordKey = prefs.getProfileKey("edittext_password_internal");
				connection = openConnection(baseUrl, url, sessionToken, false, useAuthentication, user,
						prefs.getSharedPreferences().getString(passwordKey, ""), true, 15000, 60000);
				connection.setInstanceFollowRedirects(true);
				EpgManager.log("Calling Screenshot URL: " + getBaseUrl() + url, false, false, false);
				connection.connect();
				// The bitmap is decoded before the finally block disconnects.
				return BitmapFactory.decodeStream(connection.getInputStream());
			} catch (Exception e) {
				this.setCurrentChannel(e.getClass() + " " + e.getMessage());
				EpgManager.log("Exception getScreenshot: " + e.getMessage(), false, false, false);
			} finally {
				if (connection != null)
					connection.disconnect();
			}
			return null;
		} catch (OutOfMemoryError e) {
			EpgManager.log("Exception loading screenshot: Out of memory", false, false, false);
			return null;
		}
	}
	
	public boolean updateVpsOpenWebif(Activity activity) {
		// The VPS plugin's own timer list is tried first. A non-empty list sets vps_openwebif to
		// false.
		List<?> results = queryWithParser("/vpsplugin/web/timerlist",  new TimerListParser("e2timer"));
		boolean remotecontrol135 = results != null && results.size() > 0;
		
		// An empty or failed plugin list falls back to /api/timerlist. True is returned only when
		// that list is non-empty and reports VPS as enabled.
		if (!remotecontrol135) {
			VpsTimerParser parser = new VpsTimerParser();
			results = queryWithParser("/api/timerlist",  parser);
			remotecontrol135 = results != null && results.size() > 0;
			if (remotecontrol135 && parser.vpsEnabled) {
				Preferences.getInstance(activity).putProfileBoolean("vps_openwebif", true);
			} else {
				return false;
			}
		} else {
			Preferences.getInstance(activity).putProfileBoolean("vps_openwebif", false);
		}
		return remotecontrol135;
	}

	@SuppressWarnings("unchecked")
	public List<ProgressInfo> getSignal(List<Service2> list) {
		this.setCurrentChannel("");
		List<?> results = queryWithParser("/web/signal", new FrontendStatusParser("e2frontendstatus"));
		if (results != null && results.size() == 1) {
			// A zero total while the box is on marks the result complete. Otherwise the device
			// info URL goes into the message, when it is available.
			if (((ProgressInfo) results.get(0)).total == 0 && this.isPoweredOn()) {
				((ProgressInfo) results.get(0)).complete = true;
			} else {
				ProviderGroup about = this.getDeviceAbout();
				if (about != null)
					((ProgressInfo) results.get(0)).message = about.url;
			}
			return (List<ProgressInfo>) results;
		}
		return null;
	}

	// BOUQUETS
	public boolean addBouquet(String bqtName, boolean isRadioList) {
		this.setCurrentChannel("");
		String url = getApiBasePath() + "addbouquet?name=" + urlEncode(bqtName);
		// mode=0 is sent for radio lists and mode=1 for TV lists, the same in every bouquet call
		// below.
		if (isRadioList)
			url += "&mode=0";
		else
			url += "&mode=1";
		List<?> results = queryWithParser(url,  newResultParser());
		if (results != null && results.size() == 1) {
			// On failure the receiver's message is handed to setCurrentChannel, which was cleared
			// at the start.
			if (!((SimpleXmlResult)results.get(0)).success)
				this.setCurrentChannel(((SimpleXmlResult)results.get(0)).message);
			return ((SimpleXmlResult)results.get(0)).success;
		}
		return false;
	}

	public boolean removeService(String sRef, String sRefToRemove, boolean isRadioList) {
		this.setCurrentChannel("");
		String url = getApiBasePath() + "removeservice?sBouquetRef=" + urlEncode(sRef) + "&sRef=" + urlEncode(sRefToRemove);
		if (isRadioList)
			url += "&mode=0";
		else
			url += "&mode=1";
		List<?> results = queryWithParser(url, newResultParser());
		if (results != null && results.size() == 1) {
			if (!((SimpleXmlResult)results.get(0)).success)
				this.setCurrentChannel(((SimpleXmlResult)results.get(0)).message);
			return ((SimpleXmlResult)results.get(0)).success;
		}
		return false;
	}

	public boolean addServiceToBouquet(String boquetRef, String sRef, String sRefBqtTo, boolean isRadioList) {
		this.setCurrentChannel("");
		String url = getApiBasePath() + "addservicetobouquet?sBouquetRef=" + urlEncode(boquetRef) + "&sRef=" + urlEncode(sRef);
		if (isRadioList)
			url += "&mode=0";
		else
			url += "&mode=1";
		List<?> results = queryWithParser(url, newResultParser());
		if (results != null && results.size() == 1) {
			if (!((SimpleXmlResult)results.get(0)).success) {
				String message = ((SimpleXmlResult)results.get(0)).message;
				// A service that is already in the bouquet counts as success, so repeating the
				// call does no harm.
				if (message != null && message.contains("already exists")) {
					return true;
				} else {
					this.setCurrentChannel(message);
				}
			}
			return ((SimpleXmlResult)results.get(0)).success;
		}
		return false;
	}

	public boolean moveBouquet(String sBouquetRef, int position, boolean isRadioList) {
		this.setCurrentChannel("");
		String url = getApiBasePath() + "movebouquet?sBouquetRef=" + urlEncode(sBouquetRef) + "&position=" + position;
		if (isRadioList)
			url += "&mode=0";
		else
			url += "&mode=1";
		List<?> results = queryWithParser(url, newResultParser());
		if (results != null && results.size() == 1) {
			if (!((SimpleXmlResult)results.get(0)).success)
				this.setCurrentChannel(((SimpleXmlResult)results.get(0)).message);
			return ((SimpleXmlResult)results.get(0)).success;
		}
		return false;
	}

	public boolean moveService(String sBouquetRef, String sRef, int position, boolean isRadioList) {
		this.setCurrentChannel("");
		String url = getApiBasePath() + "moveservice?sBouquetRef=" + urlEncode(sBouquetRef) + "&sRef=" + urlEncode(sRef) + "&position=" + position;
		if (isRadioList)
			url += "&mode=0";
		else
			url += "&mode=1";
		List<?> results = queryWithParser(url, newResultParser());
		if (results != null && results.size() == 1) {
			if (!((SimpleXmlResult)results.get(0)).success)
				this.setCurrentChannel(((SimpleXmlResult)results.get(0)).message);
			return ((SimpleXmlResult)results.get(0)).success;
		}
		return false;
	}

	public boolean renameService(String newName, String sBouquetRef, String sRef, String sRefBefore, boolean isRadioList) {
		this.setCurrentChannel("");
		String url = getApiBasePath() +  "renameservice?";
		if (sBouquetRef == null) {
			url += "&sRef=" + sRef;
		} else {
			url += "sBouquetRef=" + urlEncode(sBouquetRef) + "&sRef=" + urlEncode(sRef) +
			"&sRefBefore=" + urlEncode(sRefBefore);
		}
		url += "&newName=" + newName;
		
		if (isRadioList)
			url += "&mode=0";
		else
			url += "&mode=1";
		List<?> results = queryWithParser(url, newResultParser());
		if (results != null && results.size() == 1) {
			if (!((SimpleXmlResult)results.get(0)).success)
				this.setCurrentChannel(((SimpleXmlResult)results.get(0)).message);
			return ((SimpleXmlResult)results.get(0)).success;
		}
		return false;
	}

	public boolean addMarkerToBouquet(ServiceGroup bouquet, String newName, String sRefBefore) {
		this.setCurrentChannel("");
		String url = getApiBasePath() + "addmarkertobouquet?sBouquetRef=" + urlEncode(bouquet.bouquetRef) + "&Name=" + urlEncode(newName);
		if (sRefBefore != null) {
			url += "&sRefBefore=" + sRefBefore;
		}
		List<?> results = queryWithParser(url, newResultParser());
		if (results != null && results.size() == 1) {
			if (!((SimpleXmlResult)results.get(0)).success)
				this.setCurrentChannel(((SimpleXmlResult)results.get(0)).message);
			return ((SimpleXmlResult)results.get(0)).success;
		}
		return false;
	}

	public boolean isKnownHost(String hostAddress, InetAddress hostAddress2) {
		String mac = null;
		if (hostAddress != null) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader("/proc/net/arp"));
				String line;
				while ((line = br.readLine()) != null) {
					// /proc/net/arp columns are separated by runs of spaces. Column 0 is the IP
					// and column 3 is the MAC.
					String[] splitted = line.split(" +");
					if (splitted != null && splitted.length >= 4) {
						// Basic sanity check
						String device = splitted[0];
						if (hostAddress.equals(device)) {
							String mac2 = splitted[3];
							// A MAC is kept only if it has the xx:xx:xx:xx:xx:xx shape. The scan
							// stops at the first row for the host either way.
							if (mac2.matches("..:..:..:..:..:..")) {
								mac = mac2;
							}
							break;
						}
					}
				}
			} catch (Exception e) {
				// ok -> fallback
			} finally {
				if (br != null)
					try {
						br.close();
					} catch (Exception e) {
						// ok
					}
			}
		}
		// hostAddress2 must not be null. When no MAC was found, the host name check alone decides.
		EpgManager.log("Mac: " + mac + " Host: " + hostAddress2.getHostName(), false, false, false);
		return Enigma2Client.getInstance().isKnownVendorMac(mac) || Enigma2Client.getInstance().isSupportedBoxModel(hostAddress2.getHostName());
	}	

	public final boolean isSuccessCode(int statusCode) {
		// Any 2xx status counts, including 204. Redirects do not.
		return statusCode >= 200 && statusCode < 300;
	}
}
