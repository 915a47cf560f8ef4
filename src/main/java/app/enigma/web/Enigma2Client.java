package app.enigma.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.JsonReader;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerFilter;
import app.database.EpgDatabase;
import app.enigma.parser.AboutParser;
import app.enigma.parser.ApiResponseFlag;
import app.enigma.parser.BouquetRequest;
import app.enigma.parser.DeviceInfoRequest;
import app.enigma.parser.EpgQuery;
import app.enigma.parser.FrontendStatusParser;
import app.enigma.parser.JsonResultParser;
import app.enigma.parser.JsonResultParser2;
import app.enigma.parser.LocationHandler;
import app.enigma.parser.MovieHandler;
import app.enigma.parser.PlainResultParser;
import app.enigma.parser.PowerStateHandler;
import app.enigma.parser.ServiceHandler;
import app.enigma.parser.ServiceRequest;
import app.enigma.parser.SessionEntry;
import app.enigma.parser.SimpleXmlParser;
import app.enigma.parser.SimpleXmlResult;
import app.enigma.parser.TagRequest;
import app.enigma.parser.TimerApiParser;
import app.enigma.parser.TimerListParser;
import app.enigma.parser.TimerXmlHandler;
import app.enigma.parser.XmlSessionHandler;
import app.listeners.Preferences;
import app.listeners2.TimerItem;
import app.model.StringHolder;
import app.model2.Endpoint;
import app.model2.EpgEvent;
import app.model2.ExtraKeys;
import app.model2.NamedValue;
import app.model2.NetworkInfo2;
import app.model2.ProgramDetails;
import app.model2.ProgressInfo;
import app.model2.ProviderGroup;
import app.model2.RecentList;
import app.model2.SearchHit;
import app.model2.Selectable;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.model2.Token;
import app.util.Strings;
import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;
import digest.DigestAuthentication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.util.Base64;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Client for the receiver's web interface.
 */
@SuppressLint("DefaultLocale")
public class Enigma2Client {

    public static String unreachableError = "ENETUNREACH";

    public static Enigma2Client instance;

    public StringBuilder buffer = new StringBuilder();
    public String lastException = "Unknown";
    public String sslProtocol = "SSL";

    public SAXParser saxParser = null;

    public boolean autoTimerMode = true;
    public boolean busy = false;
    public boolean connected;

    public NetworkInfo2 deviceInfo;

    public String lastRemoteKey;

    public List<String> playPauseModels;

    public Resources resources;

    public Enigma2Client() {
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            // If the parser cannot be created, the failure is swallowed and saxParser stays null.
            saxParser = factory.newSAXParser();
        } catch (ParserConfigurationException e) {
        } catch (SAXException e) {
        }
    }

    /**
     * Returns the connection state of the given client.
     *
     * @param client the client to query
     *
     * @return true if connected, otherwise false
     */
    public static boolean isConnected(final Enigma2Client client) {
        return client.connected;
    }

    /**
     * Sets the connection state of the given client.
     *
     * @param client    the client to update
     * @param connected true if connected
     *
     * @return the new connection state
     */
    public static boolean setConnected(final Enigma2Client client, final boolean connected) {
        client.connected = connected;
        // Returns the value passed in, so the call can be used inside a condition.
        return connected;
    }

    /**
     * Percent-encodes one character at a time; null gives an empty string.
     */
    public static String urlEncode(final String str) {
        String s = str;
        if (s == null) {
            return "";
        } else {
            final StringBuilder sb = new StringBuilder();
            int i = 0;

            try {
                for (i = 0; i < s.length(); ++i) {
                    final char c = s.charAt(i);
                    // Letters, digits, "-._~" and ':' pass through unchanged; everything else
                    // becomes UTF-8 percent escapes, e.g. a space becomes "%20" and 'ä' becomes
                    // "%C3%A4".
                    if ((c < 'A' || c > 'Z') && (c < 'a' || c > 'z') && (c < '0' || c > '9') && c != '-' && c != '.' && c != '_' && c != '~' && c != ':') {
                        final byte[] bytes = ("" + c).getBytes("UTF-8");
                        byte[] bufi = bytes;
                        int i2 = 0;

                        for (int l = bytes.length; i2 < l; ++i2) {
                            final byte b = bufi[i2];
                            sb.append('%');
                            // Shifting the signed byte sign-extends it, so the mask keeps only the
                            // high nibble: for 0xC3 (-61), -61 >> 4 is -4, and -4 & 15 is 12,
                            // giving "C".
                            sb.append(Integer.toHexString(b >> 4 & 15).toUpperCase(Locale.US));
                            sb.append(Integer.toHexString(b & 15).toUpperCase(Locale.US));
                        }
                    } else {
                        sb.append(c);
                    }
                }

                String ret = sb.toString();
                return ret;

            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("UTF-8 unsupported!?", e);
            }
        }
    }

    /**
     * Gets a static and only instance of the Enigma2Client.
     *
     * @return the Enigma2Client stored as a static and only instance.
     */
    public static Enigma2Client getInstance() {
        // Created on the first call and shared by every later call.
        if (instance == null) {
            instance = new Enigma2Client();
        }

        return instance;
    }

    /**
     * Splits a MAC address into its byte groups; a bare 12 character address gets colons inserted first.
     *
     * @return the hex groups of the address
     */
    public static String[] parseMacAddress(String macAddr) {
        // A null address throws here.
        macAddr = macAddr.replace(";", ":");
        // Twelve letters or digits get a colon before every second character, e.g. "001DEC123456"
        // becomes "00:1D:EC:12:34:56". Non-hex letters pass this step but fail the pattern below
        // and throw.
        if (macAddr.matches("([a-zA-Z0-9]){12}")) {
            String newMac = "";
            for (int i = 0; i < macAddr.length(); i++) {
                if (i > 1 && i % 2 == 0) {
                    newMac = Strings.join(newMac, ":");
                }
                newMac = Strings.builder(newMac).append(macAddr.charAt(i)).toString();
            }
            macAddr = newMac;
        }

        final Pattern pattern = Pattern.compile("((([0-9a-fA-F]){2}[-:]){5}([0-9a-fA-F]){2})");
        final Matcher matcher = pattern.matcher(macAddr);

        if (!matcher.find()) {
            throw new IllegalArgumentException("Invalid MAC address");
        }

        // Either separator is accepted, even mixed, so the result always has six two-digit groups.
        return matcher.group().split("(\\:|\\-)");
    }

    /**
     * Reports whether an HTTP connection to the given host and port can be opened within 5 seconds.
     */
    public boolean isReachableFast(final String host, final String port, final boolean httpsInternal) {
        try {

            if (httpsInternal) {
                initSsl();
            }
            final String baseUrl = buildUrl(httpsInternal, host, port);
            final URL url = new URL(baseUrl);
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                // Both timeouts are 5000 ms. Only the connection is opened, no response is read,
                // and any exception, including one from SSL setup, reports false.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.connect();
            } finally {
                conn.disconnect();
            }
            EpgManager.log("isReachableFast TRUE " + host, false, false, false);
            return true;
        } catch (final Exception e) {
            EpgManager.log(Strings.builder("ERROR: isReachableFast ").append(e.getMessage()).toString(), false, false, false);
            Strings.logAppend(new StringBuilder().append("isReachableFast FALSE ").append(host).append(":"), port, false, false, false);
            return false;
        }
    }

    /**
     * Builds the base URL from the active profile's scheme, host and port.
     */
    public String buildUrlFromSettings() {
        final Preferences prefs = Preferences.peekInstance();
        final String httpsInternalKey = prefs.toProfileKey("check_https_internal");
        boolean httpsInternal = prefs.getPrefs().getBoolean(httpsInternalKey, false);
        final Preferences prefs1 = Preferences.peekInstance();
        final String hostKey = prefs1.toProfileKey("edittext_host_internal");
        String hostTxt = prefs1.getPrefs().getString(hostKey, "");
        final Preferences prefs2 = Preferences.peekInstance();
        final String portKey = prefs2.toProfileKey("edittext_port_internal");
        String portTxt = prefs2.getPrefs().getString(portKey, "");
        return buildUrl(httpsInternal, hostTxt, portTxt);
    }

    public boolean isReachable2(final int index) {
        if (!EpgManager.getInstance((Context) null).isFlagK() && !EpgManager.getInstance((Context) null).isFlagL()) {
            // Without flag K or L, reachability comes from the power state, and only the values -1
            // and 2 count as unreachable. With either flag set, the host check below is used.
            final int gr = getPowerState(index);
            if (gr != -1 && gr != 2) {
                EpgManager.log("isReachableFAST TRUE State: " + gr, false, false, false);
                return true;
            }
            EpgManager.log(Strings.builder("isReachableFAST FALSE ").append(Preferences.peekInstance().getStringForProfile("edittext_host_internal", "", index)).toString(), false, false, false);
            return false;
        }

        return isHostReachable(Preferences.peekInstance().getStringForProfile("edittext_host_internal", "", index));
    }

    public String getCurrentServiceRef() {
        final ProviderGroup about = getDeviceAbout();
        if (about != null) {
            return about.url;
        }
        final int profile = Preferences.peekInstance().activeProfileId;
        if (getInstance().isReachable2(profile)) {
            // A single space, not null, marks a box that answers but gave no about data. An
            // unreachable box yields null.
            return " ";
        }

        return null;
    }

    public ProviderGroup getDeviceAbout() {
        try {
            final List<?> xmlList = queryWithParser("/web/about", new AboutParser("e2about"));
            // Only a result with exactly one entry is used. As a side effect it stores the tuner
            // count and model in the active profile. Any failure is logged and yields null.
            if (xmlList != null && xmlList.size() == 1) {
                EpgManager.log("ProviderGroup: " + ((ProviderGroup) xmlList.get(0)).url, false, false, false);
                Preferences.peekInstance().putProfileInt("tuner_count", ((ProviderGroup) xmlList.get(0)).channels.size());
                Preferences.peekInstance().putProfileString("devicemodel", ((ProviderGroup) xmlList.get(0)).model);
                return (ProviderGroup) xmlList.get(0);
            }
        } catch (final Exception e) {
            Strings.logException(e, Strings.builder("Exception in getDeviceAbout "), false, false, false);
        }

        EpgManager.log("ProviderGroup EMPTY", false, false, false);
        return null;
    }

    public List<Service2> getServices(final String ref) {
        EpgManager.log("Get services", false, false, false);
        return (List<Service2>) queryWithParser(Strings.concat(ref, new StringBuilder().append("/web/getservices?sRef=")), new ServiceHandler("e2service"));
    }

    public final String stripInvalidChars(final String name) {
        if (name == null) {
            return "";
        }

        // Keeps letters, digits, '.', '_', space, parentheses and square brackets, so "News:
        // 20:00" becomes "News 2000". Null gives an empty string.
        return name.replaceAll("[^A-Za-z0-9._ ()\\[\\]]", "");
    }

    public String getErrorMessage() {
        return lastResponse;
    }

    public boolean isHostReachable(final String hostName) {
        final Preferences prefs = Preferences.peekInstance();
        final String httpsInternalKey = prefs.toProfileKey("check_https_internal");
        boolean httpsInternal = prefs.getPrefs().getBoolean(httpsInternalKey, false);
        final Preferences prefs1 = Preferences.peekInstance();
        final String userKey = prefs1.toProfileKey("edittext_user_internal");
        String user = prefs1.getPrefs().getString(userKey, "");
        final Preferences prefs2 = Preferences.peekInstance();
        final String passwordKey = prefs2.toProfileKey("edittext_password_internal");
        String password = prefs2.getPrefs().getString(passwordKey, "");
        final Preferences prefs3 = Preferences.peekInstance();
        final String portKey = prefs3.toProfileKey("edittext_port_internal");
        String portTxt = prefs3.getPrefs().getString(portKey, "");
        boolean isReachable = false;

        try {
            // The reachability probe waits at most 2000 ms. When it fails or throws, an HTTP
            // request decides instead. The host comes from the argument, but scheme, port and
            // credentials always come from the active profile.
            isReachable = InetAddress.getByName(hostName).isReachable(2000);
        } catch (final Exception e) {
        }

        if (!isReachable) {
            // Every fallback overwrites deviceInfo, and it is left null when the box does not
            // answer.
            deviceInfo = fetchDeviceInfo(httpsInternal, user, password, hostName, portTxt);

            if (deviceInfo != null) {
                isReachable = true;
            } else {
                isReachable = false;
            }
        }

        return isReachable;
    }

    public boolean checkPiconDirectory() {
        final Preferences prefs = Preferences.peekInstance();
        final String piconDirKey = prefs.toProfileKey("edittext_picon_dir");
        String piconDir = prefs.getPrefs().getString(piconDirKey, "");
        final FTPClient fc = connectFtp(true);
        // A failed FTP connection or an IOException while checking the path gives false.
        if (fc != null) {
            try {
                return canAccess(fc.cwd(piconDir));
            } catch (final IOException e) {
                return false;
            }
        }

        return false;
    }

    public void setErrorMessage(final String message) {
        lastResponse = message;
        // The message is stored even when null or empty; only non-empty ones are logged.
        if (message != null && message.length() > 0) {
            EpgManager.log("ERROR: DreamEPGConnection " + message, true, false, false);
        }
    }

    public List<NamedValue> fetchTags() {
        // Any failure yields null rather than an empty list.
        try {
            final List<NamedValue> xmlList = (List<NamedValue>) queryWithParser("/web/gettags", new TagRequest("e2tag"));
            return xmlList;
        } catch (final Exception e) {
            return null;
        }
    }

    public final boolean isApiSupported() {
        boolean bGr = false;
        final Preferences prefs = Preferences.peekInstance();
        final String webifKey = prefs.toProfileKey("webif");
        String webif = prefs.getPrefs().getString(webifKey, "");

        // The version is cached per profile and only stored when non-blank, so a failed lookup is
        // tried again on the next call. The connection info is asked first, the about data second.
        if (webif == null || webif.length() == 0) {
            EpgManager.log("Retrieving webif version", false, false, false);

            final NetworkInfo2 data = connectWithSettings();
            if (data != null && data.gateway != null && data.gateway.trim().length() > 0) {
                Preferences.peekInstance().putProfileString("webif", data.gateway);
                webif = data.gateway;
            } else {
                final ProviderGroup about = getDeviceAbout();
                if (about != null && about.webifVersion != null && about.webifVersion.trim().length() > 0) {
                    Preferences.peekInstance().putProfileString("webif", about.webifVersion);
                    webif = about.webifVersion;
                }
            }

            Strings.logConcat("Webif version: ", webif, false, false, false);
        }

        if (webif != null || webif.length() > 0) {
            // True only when the version text contains "owif", ignoring case.
            bGr = webif.toLowerCase().contains("owif");
        }
        return bGr;
    }

    public boolean isInStandby() {
        // Defaults to standby: a failed request, a missing result or a null state all report
        // standby. Only an explicit state other than "true" reports the box awake.
        boolean inStandby = true;

        try {
            final List<?> xmlList = queryWithParser("/web/powerstate", new PowerStateHandler("e2powerstate"));
            if (xmlList != null && xmlList.size() == 1) {
                final String state = ((Token) xmlList.get(0)).value;
                if (state != null) {
                    inStandby = "true".equalsIgnoreCase(state.trim());
                }
            }
        } catch (final Exception e) {
        }
        return inStandby;
    }

    public String parseAutotimer() {
        final List<?> resultList = queryWithParser("autotimer/parse", new SimpleXmlParser("e2simplexmlresult"));

        if (resultList != null && resultList.size() == 1) {
            EpgManager.log(Strings.builder("Autotimer parse result: ").append(lastResponse).toString(), false, false, false);
            // A false state copies the returned info into lastResponse and yields null. Null also
            // comes back when the result is missing or has more than one entry.
            if (((SimpleXmlResult) resultList.get(0)).state) {
                return ((SimpleXmlResult) resultList.get(0)).info;
            }
            lastResponse = ((SimpleXmlResult) resultList.get(0)).info;
        }

        return null;
    }

    public void applyTranscodingParams() {
        final Preferences prefs = Preferences.peekInstance();
        final String enabledKey = prefs.toProfileKey("transcoding_params_enabled");
        final boolean isChecked = prefs.getPrefs().getBoolean(enabledKey, false);

        if (isChecked) {
            final Preferences prefs1 = Preferences.peekInstance();
            final String framerateKey = prefs1.toProfileKey("transcoding_framerate");
            final String framerate = prefs1.getPrefs().getString(framerateKey, "29970");
            final Preferences prefs2 = Preferences.peekInstance();
            final String bitrateKey = prefs2.toProfileKey("transcoding_bitrate");
            final String bitrate = prefs2.getPrefs().getString(bitrateKey, "500000");

            // Nothing is sent unless the feature is enabled and the transcoding type is 0.
            if (Preferences.peekInstance().getIntForProfile("transcoding_type", 0) == 0) {
                final Preferences prefs3 = Preferences.peekInstance();
                final String resolutionKey = prefs3.toProfileKey("transcoding_resolution");
                String resolution = prefs3.getPrefs().getString(resolutionKey, "1280x720");
                // Only these three pixel sizes are turned into short names; any other stored value
                // is sent as it is.
                if ("1280x720".equals(resolution)) {
                    resolution = "720p";
                } else if ("768x576".equals(resolution)) {
                    resolution = "576p";
                } else if ("640x480".equals(resolution)) {
                    resolution = "480p";
                }

                // Two requests are sent: first with the resolution, then with bitrate and
                // framerate alone. With the defaults the first is
                // "transcoding?bitrate=500000&framerate=29970&resolution=720p".
                queryDefault(Strings.concatBuilder("transcoding?bitrate=", bitrate, "&framerate=", framerate, "&resolution=").append(resolution).toString());
                queryDefault("transcoding?bitrate=" + bitrate + "&framerate=" + framerate);
            }
        }
    }

    public boolean checkRecordingDirs() {
        final FTPClient fc = connectFtp(true);
        if (fc == null) {
            return false;
        }
        try {
            // This method only ever sets these flags to true and never clears them, so a directory
            // that has gone keeps its earlier flag. Any IOException stops the remaining probes and
            // returns false.
            if (canAccess(fc.cwd("/hdd/movie/"))) {
                Preferences.peekInstance().putProfileBoolean("hddMovieExists", true);
            }
            if (canAccess(fc.cwd("/media/hdd/movie/"))) {
                Preferences.peekInstance().putProfileBoolean("mediaHddMovieExists", true);
            }

            if (canAccess(fc.cwd("/hdd/movie/.Trash/"))) {
                Preferences.peekInstance().putProfileBoolean("hddTrashDirExists", true);
            }
            if (canAccess(fc.cwd("/media/hdd/movie/.Trash/"))) {
                Preferences.peekInstance().putProfileBoolean("mediaHddTrashDirExists", true);
            }

            if (canAccess(fc.cwd("/hdd/movie/trashcan/"))) {
                Preferences.peekInstance().putProfileBoolean("hddTrashcanDirExists", true);
            }
            if (canAccess(fc.cwd("/media/hdd/movie/trashcan/"))) {
                Preferences.peekInstance().putProfileBoolean("mediaHddTrashcanDirExists", true);
            }

            // Reached only when all six probes completed.
            fc.disconnect();
            return true;
        } catch (final IOException e) {
            setErrorMessage(e.getMessage());
        }

        return false;
    }

    public NetworkInfo2 tryConnect() {
        try {
            // Cleared first, so a message from an earlier attempt is not reported after a success.
            lastException = "";
            return connectWithSettings();
        } catch (final Exception e) {
            setErrorMessage(e.getMessage());
            final String message = e.getMessage();
            lastException = message;
            if (message != null && message.length() > 0) {
                EpgManager.log("ERROR: DreamEPGConnection " + message, true, false, false);
            }
            return null;
        }
    }

    public void cleanupTimers() {
        // Clears any message from an earlier call before the request.
        setErrorMessage("");
        queryWithParser("/web/timercleanup?cleanup=true", new SimpleXmlParser("e2simplexmlresult"));
    }

    public static String getLocalIpAddress() {
        final List<InetAddress> ipAddresses = new ArrayList();
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        ipAddresses.add(inetAddress);
                    }
                }
            }

            // A single IPv4 address is returned even if it is one of the two skipped below. With
            // several, the first that equals neither is used. Null comes back when none qualifies
            // or the interface lookup fails.
            if (ipAddresses.size() == 1) {
                return ipAddresses.get(0).getHostAddress();
            } else if (ipAddresses.size() > 0) {
                for (final InetAddress address : ipAddresses) {
                    if (!address.getHostAddress().equals("192.168.1.49") &&
                            !address.getHostAddress().equals("192.168.49.1")) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (final Exception e) {
        }

        return null;
    }

    public boolean isKnownVendorMac(final String macAddress) {
        if (macAddress == null) {
            return false;
        }

        final List<String> addrList = new ArrayList<String>();
        addrList.add("00:1D:EC");
        addrList.add("00:16:B4");
        addrList.add("00:09:34");
        addrList.add("AC:DB:EF");
        addrList.add("00:15:C0");
        addrList.add("00:1E:A0");
        addrList.add("44:70:0B");
        addrList.add("90:98:64");
        addrList.add("EC:F0:0E");
        addrList.add("98:2F:3C");
        addrList.add("98:2F:3C");
        addrList.add("00:0A:E3");
        addrList.add("00:09:34");
        addrList.add("00:16:B4");
        addrList.add("28:F3:67");
        addrList.add("00:1E:B8");
        addrList.add("00:1A:B0");
        addrList.add("7C:C7:09");
        addrList.add("30:00:0A");
        addrList.add("00:16:C0");
        addrList.add("0C:8C:8F");
        addrList.add("00:0D:81");
        addrList.add("E0:B9:4E");
        addrList.add("78:44:76");
        addrList.add("00:0B:81");
        addrList.add("BC:14:EF");
        addrList.add("F4:28:53");

        for (final String macStr : addrList) {
            // Only the first three colon-separated octets are compared, ignoring case, so an
            // address written with '-' or without separators never matches. Duplicate entries do
            // not change the result.
            if (macAddress.toUpperCase().startsWith(macStr)) {
                return true;
            }
        }

        return false;
    }

    public static Bitmap scaleBitmap(final Bitmap bm, final int value) {
        if (value > 0) {
            try {
                final int x = bm.getWidth();
                final int y = bm.getHeight();
                final float scaleWidth = value / (float) x;
                final float scaleHeight = value / (float) y;
                // The smaller factor fits the whole image inside a value-by-value square and keeps
                // its aspect ratio. With 400x200 and value 100 the factors are 0.25 and 0.5, so it
                // scales by 0.25 to 100x50. Smaller images are scaled up the same way.
                final float resize = scaleWidth <= scaleHeight ? scaleWidth : scaleHeight;
                final Matrix matrix = new Matrix();
                matrix.postScale(resize, resize);
                // Float division by a zero side gives infinity rather than throwing, so this check
                // is what keeps zero-sized bitmaps from being scaled. They, a non-positive value
                // and any failure return the input unchanged.
                if (x > 0 && y > 0) {
                    final Bitmap resisedBitMap = Bitmap.createBitmap(bm, 0, 0, x, y, matrix, true);
                    final BitmapDrawable mBitmapDrawable = new BitmapDrawable(resisedBitMap);
                    final int width = resisedBitMap.getWidth();
                    final int height = resisedBitMap.getHeight();
                    return mBitmapDrawable.getBitmap();
                }
            } catch (final Exception e) {
            }
        }
        return bm;
    }

    /**
     * All connection settings come from the active profile.
     */
    public NetworkInfo2 connectWithSettings() {
        final Preferences prefs = Preferences.peekInstance();
        final String httpsInternalKey = prefs.toProfileKey("check_https_internal");
        boolean httpsInternal = prefs.getPrefs().getBoolean(httpsInternalKey, false);
        final Preferences prefs1 = Preferences.peekInstance();
        final String userKey = prefs1.toProfileKey("edittext_user_internal");
        String owifUser = prefs1.getPrefs().getString(userKey, "");
        final Preferences prefs2 = Preferences.peekInstance();
        final String passwordKey = prefs2.toProfileKey("edittext_password_internal");
        String owifPassword = prefs2.getPrefs().getString(passwordKey, "");
        final Preferences prefs3 = Preferences.peekInstance();
        final String hostKey = prefs3.toProfileKey("edittext_host_internal");
        String hostTxt = prefs3.getPrefs().getString(hostKey, "");
        final Preferences prefs4 = Preferences.peekInstance();
        final String portKey = prefs4.toProfileKey("edittext_port_internal");
        String portTxt = prefs4.getPrefs().getString(portKey, "");
        return fetchDeviceInfo(httpsInternal, owifUser, owifPassword, hostTxt, portTxt);
    }

    public boolean isSupportedBoxModel(final String name) {
        // A prefix check that ignores case; null gives false.
        return name != null &&
                ((name.toLowerCase().startsWith("dm")) ||
                        (name.toLowerCase().startsWith("vu")) ||
                        (name.toLowerCase().startsWith("giga")));
    }

    public List<Service2> getServiceList() {
        // The result is ordered TV bouquets, radio bouquets, all TV services, then all radio
        // services. Radio entries carry isRadio.
        List<Service2> fullList = new ArrayList<Service2>();

        final List<ServiceGroup> bouquets = getBouquets(null, false);
        for (final ServiceGroup bq : bouquets) {
            if (bq.radio) continue;
            final Service2 serv = bq.toService();
            serv.setEventUrl(bq.name3);
            serv.isBouquet = true;
            fullList.add(serv);
        }

        for (final ServiceGroup bq : bouquets) {
            if (!bq.radio) continue;
            final Service2 serv = bq.toService();
            serv.setEventUrl(bq.name3);
            serv.isBouquet = true;
            serv.isRadio = true;
            fullList.add(serv);
        }

        // The filter is already percent-encoded, with "%20" for each space.
        String requestStr =
                "1:7:1:0:0:0:0:0:0:0:" +
                        "(type%20==%201)%20||%20(type%20==%2017)%20||%20(type%20==%20195)%20||%20(type%20==%2025)%20ORDER%20BY%20name";

        List<Service2> services = getServices(requestStr);
        fullList.addAll(services);

        requestStr = "1:7:2:0:0:0:0:0:0:0:" +
                "(type%20==%202)%20ORDER%20BY%20name";

        services = getServices(requestStr);
        for (final Service2 serv : services) {
            serv.isRadio = true;
            fullList.add(serv);
        }

        return fullList;
    }

    public List<EpgEvent> searchEvents(final String regExp) {
        return (List<EpgEvent>) queryWithParser(Strings.concat(regExp, Strings.builder("/web/epgsearch?search=")), new EpgQuery("e2event", false));
    }

	/**
	 * Last response message from the receiver
	 */
	public String lastResponse = "Unknown";

	public boolean zap(String ref) {
		List<?> simpleXmlResults = queryWithParser("web/zap?sRef=" + ref, new SimpleXmlParser("e2simplexmlresult"));

 		if (simpleXmlResults != null && simpleXmlResults.size() == 1) {
 			lastResponse = ((SimpleXmlResult) simpleXmlResults.get(0)).message;

			EpgManager.log("Play started " + lastResponse, false, false, false);

			return ((SimpleXmlResult) simpleXmlResults.get(0)).success;
		}

		setErrorMessage(unreachableError);
	    return false;
	}

	public boolean executeSsh(String command) {

		EpgManager.log("Executing SSH command! " + command, false, false, false);

		buffer = new StringBuilder();
		String hostname = "";

		try {

			// Reachability test on the SSH port
			Socket socket = new Socket();
			hostname = Preferences.peekInstance().getPrefs()
					.getString(Preferences.peekInstance().toProfileKey("edittext_host_internal"), "");
			int port = 22;
			int timeout = (int) TimeUnit.SECONDS.toMillis(5);
			socket.connect(new InetSocketAddress(hostname, port), timeout);
			socket.close();

			JSch jsch = new JSch();

			Session session = jsch.getSession("root", hostname, 22);
			
			String password2 = Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_password_ftp"), "");
			session.setPassword(password2);

			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "no");
			session.setConfig(config);
			session.connect();
			
			Channel channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand(command);
			((ChannelExec) channel).setErrStream(System.err);
			InputStream in = channel.getInputStream();
			InputStream err = ((ChannelExec) channel).getErrStream();
			channel.connect();
			
			String data = null;
			
			while (!channel.isClosed()) {

				data = readStream(in);

				if (data != null && data.trim().length() > 0) {
					buffer.append(data);
					buffer.append("\n");
				}
			}

			data = readStream(in);

			if (data != null && data.trim().length() > 0) {
				buffer.append(data);
			}
			
			int exitStatus = channel.getExitStatus();
			channel.disconnect();
			session.disconnect();
			
			if (exitStatus == 1) {
				EpgManager.log("ERROR: Executing SSH command finished with exit status 1! " + command + " Response: " + buffer.toString().trim() + readStream(err), false, false, false);
			} else {
				EpgManager.log("Executing SSH command finished successfully! " + command + " Response: " + buffer.toString(), false, false, false);
				return true;
			}

		} catch (Exception e) {

			EpgManager.log("Exception SSH: " + e.getMessage(), false, false, false);
		}

		return false;
	}

	public RecentList findDirectories (String path, boolean orderByNumParticipantsDesc) {
			RecentList recentList = new RecentList ();
		try {

			String trashFolder = Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_trash_dir"), "/hdd/movie/.Trash");
			
			String searchPath = path;

			if (!searchPath.endsWith("/"))
				searchPath += "/";

			if (!trashFolder.endsWith("/"))
				trashFolder += "/";

			String command = "find '" + searchPath.replace("'", "'\\''") + "' -type d";
			
			if (orderByNumParticipantsDesc)
				command += " -follow";
			
			executeSsh(command);

			String[] directories = buffer.toString().split("\n");
			
			for (String dir : directories) {

				if (dir.startsWith(searchPath)) {
					
					dir = dir.trim();

					if (!dir.endsWith("/"))
						dir += "/";

					if (dir != null && dir.length() > 0 && !trashFolder.equals(dir)){
							recentList.items.add (dir);
					}
				}
			}

		} catch (Exception e) {
		}

		if (recentList.items.size() == 0)
			recentList.items.add(path);

		return recentList;
	}

	public FTPClient connectFtp(boolean usePassive) {
		
		boolean disabled = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("ftp_disabled"), false);		
		if (disabled)
			return null;

		FTPClient ftpClient = null;

		String hostname = Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_host_ftp"), "");

		EpgManager.log("FTP Connection reachable: " + String.valueOf(true),false,false,false);
		
		if (hostname.toLowerCase().startsWith("http://")) {
			hostname = hostname.replace("http://", "");
		} else if (hostname.toLowerCase().startsWith("https://")) {
			hostname = hostname.replace("https://", "");
		}

		int port;
		
		try {
			port = Integer.parseInt(Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_portftp"), "21"));
		} catch (Exception e) {
			port = 21;
		}
		
		try {
			ftpClient = new FTPClient();
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.setDefaultPort(port);
			ftpClient.setConnectTimeout(10000);
			ftpClient.connect(hostname);
			
			String username = Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_user_ftp"), "");
			String password = Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_password_ftp"), "");
			if (!ftpClient.login(username, password)) {
				setErrorMessage(resources.getString(R.string.WrongPasswordFTP));

				if (!isHostSet(hostname))
					 setErrorMessage("Connection to server failed");

				return null;
			} else {
				if (usePassive)
					ftpClient.enterLocalPassiveMode();
			}
			return ftpClient;
		} catch (IOException exc) {
			EpgManager.log(exc.getMessage(),false,false,false);
			setErrorMessage(exc.getMessage());
		} catch (Exception ee) {
			EpgManager.log(ee.getMessage(),false,false,false);

			if (resources!=null)
				setErrorMessage(resources.getString(R.string.ErrorFTP));
		}

		return null;
	}

	public List<ProgramDetails> getMovies(String directory, boolean noApi) {

		if (!directory.endsWith("/"))
			directory = directory + "/";

		String suffixUrl = "/web/movielist?dirname=" + directory;

		if (isApiSupported() && !noApi)
			suffixUrl = "/api/movielist?dirname=" + directory;

		List movies = null;

		if (isApiSupported() && !noApi) {
			
			ApiResponseFlag apiResponseFlag = new ApiResponseFlag();
			movies = queryWithParser(suffixUrl, apiResponseFlag);

			if (!noApi && (movies == null || movies.size() == 0)
					&& !apiResponseFlag.apiAvailable) {
				EpgManager.log("ERROR getting movies from API, using fallback", false, false, false);	
				return getMovies(directory, true);
			}
		} else {

			movies = queryWithParser(suffixUrl, new MovieHandler("e2movie", directory));
		}

		return movies;
	}

	public final String encodeUmlauts(String input) {
		
		if (input == null)
			return "";
		
		input = input.replace("\u00e4", "\u00c3\u00a4");
		input = input.replace("\u00fc", "\u00c3\u00bc");
		input = input.replace("\u00f6", "\u00c3\u00b6");
		input = input.replace("\u00df", "\u00c3\u0178");
		
		input = input.replace("\u00c4", "\u00c3\u201e");
		input = input.replace("\u00dc", "\u00c3\u0153");
		input = input.replace("\u00d6", "\u00c3\u2013");
	
		return input;
	}
	
	public List<StringHolder> createEmptyList() {
		List<StringHolder> emptyList = new ArrayList<StringHolder>();
		
		return emptyList;
	}

	public List<Service2> getProviders(boolean radio) {
		EpgManager.log("Get providers",false,false,false);
		List providers = queryWithParser((radio
				? "/web/getservices?sRef=1:7:2:0:0:0:0:0:0:0:(type%20==%202)%20FROM%20PROVIDERS%20ORDER%20BY%20name"
				: "/web/getservices?sRef=1:7:1:0:0:0:0:0:0:0:(type%20==%201)%20||%20(type%20==%2017)%20||%20(type%20==%20195)%20||%20(type%20==%2025)%20FROM%20PROVIDERS%20ORDER%20BY%20name"),
				new ServiceHandler("e2service"));

		Service2 service = new Service2();
		if (radio) {
			service.setName(resources.getString(R.string.all_services_radio));
			service.setServiceRef("1:7:2:0:0:0:0:0:0:0:(type%20==%202)%20ORDER%20BY%20name");
		} else {
			service.setName(resources.getString(R.string.all_services_tv));
			service.setServiceRef("1:7:1:0:0:0:0:0:0:0:(type%20==%201)%20||%20(type%20==%2017)%20||"
					+ "%20(type%20==%20195)%20||%20(type%20==%2025)%20ORDER%20BY%20name");
		}

		if (providers != null) {
			providers.add(0, service);
		}

		return providers;
	}

    public RecentList getLocation( ) {
    	
        RecentList location = null;
        try {
            List<?> locationObjects = queryWithParser("/web/getlocations",
                    new LocationHandler("e2locations"));
            if (locationObjects != null && locationObjects.size() == 1) {
                location = (RecentList) locationObjects.get(0);
            }
        } catch (Exception e) {
        }
        return location;

    }	

    public boolean removeTag(NamedValue tag, String serviceReference) {
    	
		  String url = "/web/movietags?del=" + urlEncode(tag.value.replace(" ", ""));
		  
		  if (serviceReference != null)
		  url = url + "&sref=" + serviceReference;
    	
    	boolean removed = false;
    	try {
    		if (queryWithParser(url, new TagRequest("e2tag")) != null) {
    			removed = true;
    		}
    	} catch (Exception e) {
    	}
          return removed;
    }

    public int getPowerState(int profile) {
    	
                int out = -1;
    	        
                try {
                        boolean useHttps = Preferences.peekInstance().getBooleanForProfile("check_https_internal", false, profile);
                        
                        boolean useAuthentication = Preferences.peekInstance().getBooleanForProfile("check_useauthentication_internal", false, profile);
                        String username = Preferences.peekInstance().getStringForProfile("edittext_user_internal", "", profile);
                        String password = Preferences.peekInstance().getStringForProfile("edittext_password_internal", "", profile);
                        String host = Preferences.peekInstance().getStringForProfile("edittext_host_internal", "", profile);
                        String port = Preferences.peekInstance().getStringForProfile("edittext_port_internal", "", profile);
                        JsonResultParser basePath = null;
                        String sessionID = Preferences.peekInstance().getStringForProfile("session_token", "", profile);
                        int connectTimeout = 5000;
                        int readTimeout = 10000;
                
                        String suffixUrl = "/web/powerstate";
                        
                        List<?> plainTextObjects = requestWithOptions(suffixUrl, new PowerStateHandler(
                                "e2powerstate"), useHttps, username, password, host, port, basePath,
                                useAuthentication, sessionID, connectTimeout, readTimeout);
                        
                        if (plainTextObjects != null && plainTextObjects.size() == 1) {
                                final String value = ((Token) plainTextObjects.get(0)).value;
                                boolean in_standby = (value != null ? "true".equalsIgnoreCase(value.trim()) : true);
                                return (in_standby ? 0 : 1);
                        }
                        // Unexpected answer from the receiver
                        return 2;
                } catch (Exception e) {
                }
                return out;
    }

    /**
     * Static so progress can be read elsewhere while an update runs. Each update resets it, and
     * the loop sets it to the folder being scanned.
     */
    public static String currentFolder = "";
    /**
     * Counts saved picons across all folders of one update. It is reset at the start of each
     * update.
     */
    public static int activeCount = 0;

    /**
     * Reads all picon folders on the receiver over FTP, looks up a picon for every service
     * reference and stores it in the database. Stored picons are deleted first unless only
     * missing picons are to be loaded.
     */
    public void updatePicons(Map<String, String> picons, Context context, int notificationId,
                             EpgDatabase dp) {
        try {
            EpgManager.logMessage("Updating picons from receiver... ");
            String receiverPiconFolder = Preferences.peekInstance().
                    getProfileString("edittext_picon_dir", "");
            // Paths are built by appending names to this folder, so it must end with "/".
            if (!receiverPiconFolder.endsWith("/")) receiverPiconFolder = receiverPiconFolder + "/";

            currentFolder = "";
            activeCount = 0;
            if (isHostSet(Preferences.peekInstance().getProfileString("edittext_host_ftp", ""))) {
                // A null client ends the update silently: nothing is logged and nothing is
                // deleted.
                FTPClient client = connectFtp(true);
                if (client != null) {
                    int foundPicons = 0;
                    try {
                        // Picons are scaled for a 100 px width, or 220 px when HD icons are used.
                        int hdPicWidth = 100;
                        client.enterLocalPassiveMode();
                        client.setFileType(2);
                        client.setFileTransferMode(2);

                        if (EpgManager.getInstance(context).useHdIcon()) {
                            EpgManager.logMessage("Using XXHDPI picons if available");
                            hdPicWidth = 220;
                        }

                        EpgManager.getInstance(context).notifyListeners("PROGRESS_PICON_START", notificationId);
                        List<String> folders = getDirsRecursive(receiverPiconFolder, client);
                        // If the picon folder has no subfolders, the folder itself is scanned.
                        if (folders.size() == 0) {
                            folders.add(receiverPiconFolder);
                        }

                        List<String> piconNames = new ArrayList<String>();

                        // The default is true, so stored picons are kept unless the profile turns
                        // this off.
                        if (!Preferences.peekInstance().getProfileBoolean("only_missingpicons", true)) {
                            dp.deletePicons();
                        }

                        int x = 0;
                        int max_width = 0;

                        for (String folder : folders) {
                            currentFolder = folder;
                            if (!folder.endsWith("/")) folder = folder + "/";
                            EpgManager.logMessage("Scanning dir: " + folder);
                            FTPFile[] listFiles = client.listFiles(folder);
                            for (FTPFile file : listFiles) {
                                if (!file.isDirectory() && file.getName().toLowerCase().endsWith(".png"))
                                    piconNames.add(file.getName());
                            }

                            // The progress counter restarts for every folder.
                            x = 0;
                            List<String> scannedPicons = new ArrayList<String>();
                            // The stored maximum is cleared for each folder. Because max_width is
                            // never reset, the value stored after the loop is the widest picon
                            // over all folders so far. For example, widths of 120 in the first
                            // folder and 90 in the second leave 120 stored.
                            Preferences.getInstance(context).removeProfileKey("maxPiconWidth");
                            for (String key : picons.keySet()) {
                                String sref = (String) key;
                                EpgManager.getInstance(context).notifyListeners("PROGRESS_PICON_COUNT", x++);

                                if (sref != null && !scannedPicons.contains(sref)) {

                                    // The last character of each key is dropped, so keys must be
                                    // at least one character long. An empty key throws here, which
                                    // ends the whole update.
                                    String serviceRef = sref.substring(0, sref.length() - 1);
                                    String picon_name = serviceRef.replace(":", "_") + ".png";
                                    String alternative_name = null;
                                    // A service reference holding "::" also tries the part before it
                                    if (serviceRef.contains("::")) {
                                        alternative_name = serviceRef.substring(0, serviceRef.indexOf("::"));
                                        alternative_name = alternative_name.replace(":", "_") + ".png";
                                    }
                                    // URL in the service reference: use the part before it
                                    if (serviceRef.contains("http")) {
                                        alternative_name = serviceRef.substring(0, serviceRef.indexOf("http"));
                                        alternative_name = alternative_name.replace(":", "_") + ".png";
                                        if (alternative_name.contains("_.png")) {
                                            alternative_name = alternative_name.replace("_.png", ".png");
                                        }
                                    }

                                    // Path of the last file tried; handed on with the stream
                                    String piconPath = folder + picon_name;
                                    InputStream iStream = client.retrieveFileStream(piconPath);
                                    try {
                                        // Lookup order: the exact name, the alternative name, a
                                        // search of the file index, the part before "::", then the
                                        // four buildPiconName variants. The first stream found
                                        // wins.
                                        if (iStream == null && alternative_name != null) {
                                            piconPath = folder + "/" + alternative_name;
                                            iStream = client.retrieveFileStream(piconPath);
                                        }

                                        // The index covers every .png name listed so far,
                                        // including names from earlier folders.
                                        Map<String, String> piconfiles = EpgManager.buildPiconIndex(piconNames);
                                        // Look the picon up by name in the index of the found files
                                        if (iStream == null) {
                                            // The first index search uses the map value for this
                                            // key, not the service reference.
                                            String fileName = EpgManager.findPicon(piconfiles, picons.get(sref));
                                            //Try alternative name method 2
                                            if (fileName == null) {
                                                if (sref.contains("::")) {
                                                    fileName = EpgManager.findPicon(piconfiles, sref.substring(0, sref.indexOf("::")).replace(":", "_") + ".png");
                                                }
                                            }
                                            //Try alternate names..
                                            if (fileName == null) {
                                                fileName = EpgManager.findPicon(piconfiles, buildPiconName(serviceRef, false, false));
                                            }
                                            if (fileName == null) {
                                                fileName = EpgManager.findPicon(piconfiles, buildPiconName(serviceRef, true, false));
                                            }
                                            if (fileName == null) {
                                                fileName = EpgManager.findPicon(piconfiles, buildPiconName(serviceRef, false, true));
                                            }
                                            if (fileName == null) {
                                                fileName = EpgManager.findPicon(piconfiles, buildPiconName(serviceRef, true, true));
                                            }
                                            if (fileName != null) {
                                                piconPath = folder + "/" + fileName;
                                                iStream = client.retrieveFileStream(piconPath);
                                            }
                                        }

                                        // Try the part of the service reference before "::" directly
                                        if (iStream == null) {
                                            if (sref.contains("::")) {
                                                alternative_name = sref.substring(0, sref.indexOf("::")).replace(":", "_") + ".png";
                                                if (alternative_name != null) {
                                                    piconPath = folder + "/" + alternative_name;
                                                    iStream = client.retrieveFileStream(piconPath);
                                                }
                                            }
                                        }

                                        //Try alternate names..
                                        if (iStream == null) {
                                            piconPath = folder + "/" + buildPiconName(serviceRef, false, false);
                                            iStream = client.retrieveFileStream(piconPath);
                                        }
                                        if (iStream == null) {
                                            piconPath = folder + "/" + buildPiconName(serviceRef, true, false);
                                            iStream = client.retrieveFileStream(piconPath);
                                        }
                                        if (iStream == null) {
                                            piconPath = folder + "/" + buildPiconName(serviceRef, false, true);
                                            iStream = client.retrieveFileStream(piconPath);
                                        }
                                        if (iStream == null) {
                                            piconPath = folder + "/" + buildPiconName(serviceRef, true, true);
                                            iStream = client.retrieveFileStream(piconPath);
                                        }

                                    } catch (Exception e) {
                                        EpgManager.logError("Exception retrieving file", e);
                                    }

                                    if (iStream != null) {
                                        foundPicons++;
                                        // The returned width feeds the maximum saved to the
                                        // profile. The flag passed to getSafeBitmap is the inverse
                                        // of "alwaysHDIcon". The last argument is 400 with HD
                                        // icons and 200 without.
                                        int width = dp.savePicon(sref, getSafeBitmap(iStream, client,
                                                piconPath, hdPicWidth, !Preferences.getInstance(context).
                                                        getProfileBoolean("alwaysHDIcon", false),
                                                EpgManager.getInstance(context).useHdIcon() ? 400 : 200));
                                        max_width = max_width > width ? max_width : width;
                                        client.completePendingCommand();
                                        scannedPicons.add(sref);
                                        activeCount++;
                                    } else {
                                        EpgManager.logMessage("No picon found for: " + picons.get(sref) + " / " + sref + " Folder: " + folder);
                                    }
                                }
                            }

                            if (max_width > Preferences.getInstance(context).getProfileLong("maxPiconWidth", 0l)) {
                                Preferences.getInstance(context).putProfileLong("maxPiconWidth", max_width);
                            }
                        }
                    } catch (OutOfMemoryError ex) {
                        EpgManager.logMessage("Exception loading picons: Out of memory");
                    } catch (IOException ex) {
                        EpgManager.logError("IOException loading picons", ex);
                    } finally {
                        // Always disconnect; errors while disconnecting are ignored
                        try {
                            EpgManager.logMessage("DEBUG: Before disconnect");
                            client.logout();
                            EpgManager.logMessage("DEBUG: After disconnect");
                            EpgManager.logMessage("Picons found: " + foundPicons + " / " + picons.size());
                        } catch (IOException se) {
                        }
                    }
                }
            }
        } catch (Throwable undeclared) {
            // Any Throwable, including checked exceptions, leaves this method without being
            // declared.
            throw rethrow(undeclared);
        }
    }

    public boolean isOperationInProgress = false;

    public boolean syncMovieTags(List<NamedValue> namedValues) {
        boolean useApi = false;
        try {
            // Any exception or a null result means the box has no movietags API, and the tags are
            // written as a file over ftp instead.
            List<ApiResponseFlag> list = (List<ApiResponseFlag>)queryWithParser("/api/movietags", new ApiResponseFlag());
            useApi = list != null;
        } catch (Exception e) {
        }
        if (useApi) {
            List<NamedValue> deviceMovietags = fetchTags();
            List<NamedValue> toAdd = new ArrayList<>();
            List<NamedValue> toRemove = new ArrayList<>();
            for (NamedValue namedValue : namedValues) {
                // Tags are matched by service ref. An empty input list removes every tag on the
                // box.
                if (!containsServiceRef(deviceMovietags, namedValue)) {
                    toAdd.add(namedValue);
                }
            }
            for (NamedValue namedValue : deviceMovietags) {
                if (!containsServiceRef(namedValues, namedValue)) {
                    toRemove.add(namedValue);
                }
            }
            for (NamedValue namedValue : toAdd) {
                addMovieTag(namedValue, null);
            }
            for (NamedValue namedValue : toRemove) {
                removeTag(namedValue, null);
            }
            return true;
        }
        // The fallback writes one name per line and uploads it as /etc/enigma2/movietags, so the
        // file then holds exactly the given list.
        StringBuilder builder = new StringBuilder();
        for (NamedValue namedValue : namedValues) {
            builder.append(namedValue.name).append("\n");
        }

        FTPClient ftpClient = connectFtp(true);
        if (ftpClient != null) {
            try {
                ftpClient.enterLocalPassiveMode();
                ftpClient.setFileType(2);
                ftpClient.setFileTransferMode(2);
                ByteArrayInputStream bufferedReader = new ByteArrayInputStream(builder.toString().getBytes());
                try {
                    ftpClient.changeWorkingDirectory("/etc/enigma2/");
                    return ftpClient.storeFile("movietags", bufferedReader);
                } finally {
                    bufferedReader.close();
                }
            } catch (Exception e) {
                EpgManager.log("Exception saving movietags", false, false, false);
                EpgManager.log(e.getClass().toString(),false, false, false);
                EpgManager.log(e.getMessage(), false, false, false);
            } finally {
                // g() runs whether or not the upload threw, and its IOException is ignored.
                try {
                    ftpClient.logout();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    public final Selectable newResultParser() {
        // Both the parser and the bouquet editor path follow the same API check, so the two stay
        // in step.
        if (isApiSupported())
            return new JsonResultParser2();
        return new SimpleXmlParser("e2simplexmlresult");
    }

    public final String buildUrl(boolean secure, String host, String port) {
        if (secure) {
            if (host.toLowerCase().startsWith("http://")) {
                host = host.replace("http://", "https://");
            } else if (!host.toLowerCase().startsWith("https://")) {
                host = "https://" + host;
            }
        } else if (!host.toLowerCase().startsWith("http://")) {
            host = "http://" + host;
        }
        // HTTPS falls back to port 443 when no port is set
        return secure ? host + ":" + (port.length() == 0 ? "443" : port) : host + ":" + port;
    }

    public final String getApiBasePath() {
        if (isApiSupported())
            return "/bouqueteditor/api/";
        return "/bouqueteditor/web/";
    }

    public List<?> queryDefault(String queryString) {
        Preferences prefs = Preferences.peekInstance();
        boolean secure = prefs.getPrefs().getBoolean(prefs.toProfileKey("check_https_internal"), false);
        prefs = Preferences.peekInstance();
        String user = prefs.getPrefs().getString(prefs.toProfileKey("edittext_user_internal"), "");
        prefs = Preferences.peekInstance();
        String password = prefs.getPrefs().getString(prefs.toProfileKey("edittext_password_internal"), "");
        prefs = Preferences.peekInstance();
        String host = prefs.getPrefs().getString(prefs.toProfileKey("edittext_host_internal"), "");
        prefs = Preferences.peekInstance();
        String port = prefs.getPrefs().getString(prefs.toProfileKey("edittext_port_internal"), "");
        prefs = Preferences.peekInstance();
        boolean isAuthenticationEnabled;
        isAuthenticationEnabled = prefs.getPrefs().getBoolean(prefs.toProfileKey("check_useauthentication_internal"), false);
        prefs =  Preferences.peekInstance();
        String sessionToken = prefs.getPrefs().getString(prefs.toProfileKey("session_token"), "");

        // Reads the connection settings of the current profile on every call. A null parser and
        // the fixed timeouts 5000 and 90000 are passed on.
        return requestWithOptions(queryString, null, secure, user, password,
                host, port, null, isAuthenticationEnabled, sessionToken,
                5000, 90000);
    }

    public boolean deleteRecording(String fileName) {
        List<SimpleXmlResult> list = (List<SimpleXmlResult>)queryWithParser("web/moviedelete?sRef="+fileName, new SimpleXmlParser("e2simplexmlresult"));
        // Exactly one result is expected. Anything else counts as failure and leaves lastResponse
        // unchanged.
        if (list == null || list.size() != 1) {
            return false;
        }
        this.lastResponse = list.get(0).stateText;
        EpgManager.log("Aufnahme geloescht: " + fileName + " -> " + this.lastResponse, false, false, false);
        return list.get(0).state;
    }

    public List<?> queryWithParser(String queryString, Selectable selectable) {
        // Only these two parser types are handled. Any other parser makes the query return null.
        if (selectable instanceof PlainResultParser)
            return queryWithPlainParser(queryString, (PlainResultParser)selectable);
        else if (selectable instanceof JsonResultParser)
            return queryWithParser2(queryString, (JsonResultParser)selectable);
        return null;
    }

    public int getMessageAnswer(int timeoutSecs) {
        // Blocks the calling thread for the whole timeout before it asks the box.
        SystemClock.sleep(timeoutSecs * 1000);
        List<SimpleXmlResult> list = (List<SimpleXmlResult>)queryWithParser("web/messageanswer", new SimpleXmlParser("e2simplexmlresult"));
        // Returns -1 when the answer can't be read, 1 when the state text contains YES in any
        // case, else 0.
        if (list == null || list.size() != 1 || !list.get(0).state) {
            return -1;
        }
        return list.get(0).stateText.toUpperCase().contains("YES") ? 1 : 0;
    }

    public List<?> queryWithPlainParser(String queryString, PlainResultParser plainResultParser) {
        Preferences prefs = Preferences.peekInstance();
        boolean secure = prefs.getPrefs().getBoolean(prefs.toProfileKey("check_https_internal"), false);
        prefs = Preferences.peekInstance();
        String user = prefs.getPrefs().getString(prefs.toProfileKey("edittext_user_internal"), "");
        prefs = Preferences.peekInstance();
        String password = prefs.getPrefs().getString(prefs.toProfileKey("edittext_password_internal"), "");
        prefs = Preferences.peekInstance();
        String host = prefs.getPrefs().getString(prefs.toProfileKey("edittext_host_internal"), "");
        prefs = Preferences.peekInstance();
        String port = prefs.getPrefs().getString(prefs.toProfileKey("edittext_port_internal"), "");
        prefs = Preferences.peekInstance();
        boolean isAuthenticationEnabled;
        isAuthenticationEnabled = prefs.getPrefs().getBoolean(prefs.toProfileKey("check_useauthentication_internal"), false);
        prefs =  Preferences.peekInstance();
        String sessionToken = prefs.getPrefs().getString(prefs.toProfileKey("session_token"), "");

        List<?> result = requestWithOptions(queryString, plainResultParser, secure, user, password,
                host, port, null, isAuthenticationEnabled, sessionToken,
                5000, 90000);
        return result;
    }

    public boolean moveFile(String path, String name, Long size) {
        boolean success = copyWithRetry(path, name, size);
        if (success) {
            String moviePath = path.substring(0, path.lastIndexOf("/") + 1);
            // Keeps the name up to and including the last dot, so "/media/hdd/movie/show.ts" gives
            // "show." and the later glob matches show.ts, show.ts.meta and show.eit alike. The
            // path must contain a dot, or substring(-1) throws.
            String movieName = path.substring(path.lastIndexOf("/") + 1).replace(path.substring(path.lastIndexOf(".")), ".");
            if (!name.endsWith("/")) {
                name = name + "/";
            }
            if (!moviePath.endsWith("/")) {
                moviePath = moviePath + "/";
            }
            if (!moviePath.equalsIgnoreCase(name)) {
                // The "*" stays outside the quotes so the remote shell expands it. Files are
                // removed only after a successful copy and only when the source folder differs
                // from the target, compared ignoring case, with both ending in "/".
                success = this.executeSsh("rm " + shellQuote(moviePath + movieName) + "*");
            }
        }
        return success;
    }

    public void downloadPicons(Map<String, String> piconMap, Context context, int totalServices, EpgDatabase epgDatabase) {
        int width;
        Bitmap bitmap;
        EpgManager.log("Downloading picons...", false, false, false);
        int biggestIcon = 0;
        EpgManager.getInstance(context).notifyListeners("PROGRESS_PICON_START", totalServices);
        Map<String, String> ftpTable = EpgManager.buildPiconIndex(EpgManager.getInstance(context).loadInternetFileList());
        int index = 0;
        for (Map.Entry<String, String> entry : piconMap.entrySet()) {
            // Progress is sent before the entry is handled, so the counts run from 0 to size - 1.
            EpgManager.getInstance(context).notifyListeners("PROGRESS_PICON_COUNT", index);
            // Look the picon up in the table of the ftp directory contents
            String filename = EpgManager.findPicon(ftpTable, entry.getValue());
            // Picons missing from the ftp listing, or whose bitmap fails to load, are skipped.
            if (filename != null) {
                bitmap = EpgManager.getInstance(context).downloadPicon(entry.getKey(), filename);
                if (bitmap != null) {
                    width = epgDatabase.savePicon(entry.getKey(), bitmap);
                    if (width > biggestIcon) {
                        biggestIcon = width;
                    }
                    // A static counter that is never reset here, so it sums saved picons over all
                    // calls.
                    ++activeCount;
                }
            }
            ++index;
        }
        long result = biggestIcon;
        Preferences prefs = Preferences.getInstance(context);
        // The stored width is only ever raised, never lowered by a later run with smaller icons.
        if (result > prefs.getPrefs().getLong(prefs.toProfileKey("maxPiconWidth"), 0)) {
            Preferences.getInstance(context).putProfileLong("maxPiconWidth", result);
        }
    }

    /**
     * Downloads the cover files of the given recordings via ftp and saves them to the database.
     * A failing cover is logged and skipped.
     *
     * @param refs references of the recordings, each holding the file path after ":/"
     */
    public void downloadCovers(ArrayList<String> refs, Context context, EpgDatabase epgDatabase) {
        InputStream inputStream;
        String coverFileName = "";
        int coverCount = 0;
        EpgManager.log("getAndSaveCoverFiles", false, false, false);
        FTPClient ftpClient = connectFtp(true);
        if (ftpClient != null) {
            try {
                ftpClient.enterLocalPassiveMode();
                ftpClient.setFileType(2);
                ftpClient.setFileTransferMode(2);
                EpgManager.getInstance(context).notifyListeners("PROGRESS_COVER_START", refs.size());
                for (String coverRef : refs) {
                    try {
                        EpgManager.getInstance(context).notifyListeners("PROGRESS_COVER_COUNT", coverCount);
                        ++coverCount;
                        // The "+ 1" keeps the leading "/": "...:/media/hdd/movie/a.ts" gives
                        // "/media/hdd/movie/a.ts". Without ":/" indexOf is -1 and the whole ref is
                        // used.
                        coverFileName = coverRef.substring(coverRef.indexOf(":/") + 1);
                        // A name with no dot, or whose only dot comes first, is skipped without
                        // any lookup.
                        if (coverFileName.lastIndexOf(".") > 0) {
                            String coverBaseName = coverFileName.substring(0, coverFileName.lastIndexOf("."));
                            // First try covers with jpg extension ...
                            String coverUrl = coverBaseName + ".jpg";
                            inputStream = ftpClient.retrieveFileStream(coverUrl);
                            // ... then try png extension
                            if (inputStream == null) {
                                coverUrl = coverBaseName + ".png";
                                EpgManager.log("getAndSaveCoverFiles: trying " + coverUrl, false, false, false);
                                inputStream = ftpClient.retrieveFileStream(coverUrl);
                            }
                            // ... then try the encoded name with jpg
                            if (inputStream == null) {
                                coverUrl = encodeUmlauts(coverBaseName) + ".jpg";
                                EpgManager.log("getAndSaveCoverFiles: trying " + coverUrl, false, false, false);
                                inputStream = ftpClient.retrieveFileStream(coverUrl);
                            }
                            // ... then try encoded png
                            if (inputStream == null) {
                                coverUrl = encodeUmlauts(coverBaseName) + ".png";
                                EpgManager.log("getAndSaveCoverFiles: trying " + coverUrl, false, false, false);
                                inputStream = ftpClient.retrieveFileStream(coverUrl);
                            }
                            if (inputStream == null) {
                                continue;
                            }
                            EpgManager.log("getAndSaveCoverFiles: Cover found " + coverUrl, false, false, false);
                            Bitmap coverBitmap = getSafeBitmap(inputStream, ftpClient, coverUrl, 500, false, 500);
                            ftpClient.completePendingCommand();
                            epgDatabase.saveCover(coverRef, coverBitmap, null);
                        }
                    } catch (Exception e) {
                        // Reconnect and go on with the next cover
                        EpgManager.log("Exception loading cover: " + coverFileName, false, false, false);
                        try {
                            ftpClient.logout();
                        } catch (IOException e1) {
                        }
                        // The next cover uses the new connection. An OutOfMemoryError below is
                        // only logged, and the loop goes on with the same connection.
                        ftpClient = connectFtp(true);
                    } catch (OutOfMemoryError e) {
                        EpgManager.log("Exception loading cover: Out of memory " + coverFileName, false, false, false);
                    }
                }
            } catch (Exception e) {
                EpgManager.log("Exception loading cover: " + coverFileName, false, false, false);
            } catch (OutOfMemoryError e) {
                EpgManager.log("Exception loading cover: Out of memory " + coverFileName, false, false, false);
            } finally {
                try {
                    ftpClient.logout();
                } catch (IOException e) {
                }
            }
        } else {
            EpgManager.log("ERROR: getAndSaveCoverFiles: No FTP connection", false, false, false);
        }
    }

    public final String buildPiconName(String picref, boolean is2ndPicon, boolean shortPiconName) {
        // String.split drops trailing empty fields, so a trailing ":" in the ref is not kept.
        // Example: "1:0:19:283D:3FB:1:C00000:0:0:0:" gives "1_0_1_283D_3FB_1_C00000_0_0_0.png", or
        // "..._0_2_..." at the third field for the second picon.
        String[] pparts = picref.split(":");
        StringBuilder pname = new StringBuilder();
        // With fewer than three fields nothing is appended and the result is just ".png".
        if (pparts != null && pparts.length > 2) {
            int idx = 0;
            for (String pp : pparts) {
                if (idx == 2) {
                    if (is2ndPicon) {
                        pname.append("2");
                    } else {
                        pname.append("1");
                    }
                } else pname.append(pp);
                if (idx < pparts.length-1) {
                    pname.append(":");
                }
                ++idx;
            }
        }
        if (shortPiconName) {
            String pns = pname.toString();
            // Cuts the name at the first empty field, so a ref with a name after "::" keeps only
            // the part before it.
            if (pns.contains("::")) {
                pns = pns.substring(0, pns.indexOf("::"));
            }
            pname = new StringBuilder(pns);
        }
        return pname.toString().replace(":", "_") + ".png";
    }

    public String message;
    public List<String> items;

    public List<ServiceGroup> getBouquets(Context context, boolean all)
    {
        EpgManager.log("Get bouquets", false, false, false);
        List<ServiceGroup> bouquets = (List<ServiceGroup>) queryWithParser("/web/getservices", new ServiceRequest("e2service", EpgManager.getInstance(context).getMaxServices()));

        if (bouquets == null) {
            bouquets = new ArrayList<ServiceGroup>();
        }
        for (ServiceGroup bouquet : bouquets ) {
            StringBuilder builder = Strings.builderOf("/web/getservices?sRef=");
            List<Service2> services = (List<Service2>) queryWithParser(Strings.concatWith(bouquet.serviceRef, builder), new ServiceHandler("e2service"));
            if(services != null){
                bouquet.setServices(services);
            }
        }

        int count = 0;
        for( ServiceGroup group : bouquets )
        {
            count += group.limitedServices.size();
        }

        // The fallback runs when there are no bouquets or when every bouquet came back with no
        // services.
        if (bouquets.size() == 0 || count == 0) {
            EpgManager.log("Workaround: Using alternative bouquet listing", false, false, false);
            bouquets = (List<ServiceGroup>) queryWithParser("/web/getallservices", new BouquetRequest("e2bouquet", EpgManager.getInstance(context).getMaxServices()));
        }

        if(bouquets == null) {
            bouquets = new ArrayList<ServiceGroup>();
        }

        try {
            // Radio bouquets are only added when some TV bouquets were found, so the result is
            // never radio bouquets alone.
            if (bouquets.size() > 0) {
                Preferences prefs = Preferences.peekInstance();
                boolean checkRadio = prefs.getPrefs().getBoolean(prefs.toProfileKey("check_radio_bq"), true);
                if(checkRadio) {

                    // Lists the radio bouquets from bouquets.radio; the query is already
                    // URL-encoded.
                    List<ServiceGroup> radioBqs = (List<ServiceGroup>) queryWithParser("/web/getservices?sRef=1:7:2:0:0:0:0:0:0:0:%28type%20==%202%29FROM%20BOUQUET%20%22bouquets.radio%22%20ORDER%20BY%20bouquet", new ServiceRequest("e2service", EpgManager.getInstance(context).getMaxServices()));
                    if (radioBqs == null) {
                        radioBqs = new ArrayList<ServiceGroup>();
                    }

                    for (ServiceGroup rbq : radioBqs) {
                        List<Service2> radioServices = (List<Service2>) queryWithParser("/web/getservices?sRef=" + urlEncode(rbq.serviceRef), new ServiceHandler("e2service"));

                        // A radio bouquet whose service query fails is left out entirely.
                        if (radioServices != null) {
                            rbq.setServices(radioServices);
                            rbq.setName("Radio: " + rbq.name3);
                            rbq.radio = true;
                            bouquets.add(rbq);
                        }
                    }
                }
            }
            if (!all) {
				// Now we remove the empty bouquets
				for(int i = bouquets.size() - 1; i >= 0; i--) {
					ServiceGroup bouquet = bouquets.get(i);
					
					if(bouquet.limitedServices.size() == 0) {
						bouquets.remove(i);
					}
				}
			}
        }
        catch(Exception ex)
        {
            Strings.logException(ex, Strings.builderOf("Error getting bqs: "), false, false, false);
        }

        // This sits in its own try so that alternative refs are still resolved when the radio or
        // empty-bouquet step throws.
        try{
            resolveAlternativeServices(bouquets);
        }
        catch(Exception ex)
        {
            Strings.logException(ex, Strings.builderOf("Error replacing bqs: "), false, false, false);
        }
        return bouquets;
    }

    public final void resolveAlternativeServices(List<ServiceGroup> bouquets) {
        for (ServiceGroup bouquet : bouquets ) {
            for( Service2 service : bouquet.limitedServices )
            {
                // A ref containing "FROM BOUQUET" points at an alternative group rather than one
                // service; the display name keeps that group ref.
                if(service.getServiceRef().contains("FROM BOUQUET")){
                    service.displayName = service.getServiceRef();

                    String serviceRef = service.getServiceRef();

                    EpgManager.log("Get alternative service ref", false, false, false);

                    List<Service2> s = (List<Service2>) queryWithParser(Strings.concatWith(serviceRef, new StringBuilder("/web/getservices?sRef=")), new ServiceHandler("e2service"));
                    // When the lookup returns nothing, the service keeps its original ref.
                    if( s != null && s.size() > 0) {
                        serviceRef = s.get(0).getServiceRef();
                    }
                    service.setServiceRef(serviceRef);
                }
            }
        }
    }

    public List<?> getAutoTimers() {

        // Either ask the web interface for the auto timers, or download the autotimer.xml file
        // from the enigma2 device via FTP and parse it.

        if(autoTimerMode){
            // Cleared before the web query; the FTP path leaves it untouched.
            lastResponse = "";
            return queryWithParser("/autotimer", new TimerXmlHandler("timer"));
        }
        else{
            // In FTP mode saxParser must already be set before this path is taken.
            FTPClient ftpClient = connectFtp(true);
            InputStream is = null;
            List<?> result = null;

            if (ftpClient != null) {
                try {

                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileTransferMode(2);
                    ftpClient.setFileType(2);
                    is = ftpClient.retrieveFileStream("/etc/enigma2/autotimer.xml");

                    if (is != null) {

                        PlainResultParser handler = new TimerXmlHandler("timer");

                        XMLReader xr = saxParser.getXMLReader();
                        InputSource inputSource = new InputSource(is);

                        xr.setContentHandler(handler);

                        xr.parse(inputSource);

                        result = handler.results;
                    }
                } catch (IOException e) {
                    EpgManager.log("IOException loading autotimer.xml", false, false, false);
                } catch (SAXException e) {
                    EpgManager.log("SAXException loading autotimer.xml", false, false, false);
                } finally {

                    // Cleanup errors are swallowed so that a result parsed before them is still
                    // returned.
                    try {
                        ftpClient.completePendingCommand();

                        if (is != null) {
                            is.close();
                        }

                        ftpClient.disconnect();
                    } catch (IOException e) {

                    }
                }
            }

            // Null when the FTP connection or the parse failed.
            return result;
        }

    }

    public boolean removeBouquet(String name, boolean delete)
    {
        setErrorMessage("");

        String requestUrl = getApiBasePath() + "removebouquet?sBouquetRef=" + urlEncode(name);
        List<SimpleXmlResult> status;

        if(delete){
            // mode=0 is sent when delete is true, mode=1 otherwise.
            requestUrl = Strings.appendParam(requestUrl, "&mode=0");
        }
        else{
            requestUrl = Strings.appendParam(requestUrl, "&mode=1");
        }

        status = (List<SimpleXmlResult>) queryWithParser(requestUrl, newResultParser());

        // Anything other than exactly one status entry counts as failure.
        if(status == null || status.size() != 1){
            return false;
        }
        else{
            if (!status.get(0).success) {
                setErrorMessage(status.get(0).message);
            }

            // A reported failure is checked against the device: the bouquets are listed again and
            // removal counts as done when name is no longer among them.
            if(!status.get(0).success){
                EpgManager.log("Get bouquets without services", false, false, false);

                List<ServiceGroup> bouquets = (List<ServiceGroup>) queryWithParser("/web/getservices", new ServiceRequest("e2service", EpgManager.getInstance((Context) null).getMaxServices()));

                try {
                    Preferences prefs = Preferences.peekInstance();
                    boolean checkRadio = prefs.getPrefs().getBoolean(prefs.toProfileKey("check_radio_bq"), true);
                    if(checkRadio) {
                        List<ServiceGroup> radioBqs = (List<ServiceGroup>) queryWithParser("/web/getservices?sRef=1:7:2:0:0:0:0:0:0:0:%28type%20==%202%29FROM%20BOUQUET%20%22bouquets.radio%22%20ORDER%20BY%20bouquet", new ServiceRequest("e2service", EpgManager.getInstance((Context) null).getMaxServices()));

                        for (ServiceGroup rbq : radioBqs) {
                            rbq.setName("Radio: " + rbq.name3);
                            rbq.radio = true;
                            bouquets.add(rbq);
                        }
                    }
                }
                catch(Exception ex)
                {
                    Strings.logException(ex, Strings.builderOf("Error getting bqs: "), false, false, false);
                }

                try{
                    resolveAlternativeServices(bouquets);
                }
                catch(Exception ex)
                {
                    Strings.logException(ex, Strings.builderOf("Error replacing bqs: "), false, false, false);
                }

                boolean contains = false;
                for( ServiceGroup group : bouquets )
                {
                    if(name.equals(group.serviceRef)){
                        contains = true;
                        break;
                    }
                }
                // True only when no listed bouquet has name as its serviceRef.
                return contains == false;
            }
            else{
                return status.get(0).success;
            }
        }
    }

    public boolean copyWithRetry(String movieRef, String destination, Long context) {
        // Up to four attempts in all; the first success stops the retries.
        boolean result = copyMovie(movieRef, destination, context);

        if (!result) {
            EpgManager.log("COPY FAILED: RETRY 1", false, false, false);
            result = copyMovie(movieRef, destination, context);
        }

        if (!result) {
            EpgManager.log("COPY FAILED: RETRY 2", false, false, false);
            result = copyMovie(movieRef, destination, context);
        }

        if (!result) {
            EpgManager.log("COPY FAILED: RETRY 3", false, false, false);
            result = copyMovie(movieRef, destination, context);
        }

        return result;
    }

    public boolean sendWakeOnLan(String ip, String mac) {

        boolean result = false;

        EpgManager.log("Sending wake on LAN to IP " + ip + " MAC " + mac, false, false, false);

        // Send to the broadcast address of the device's subnet
        if (ip != null && ip.contains(".")) {
            ip = ip.substring(0, ip.lastIndexOf(".")) + ".255";
        }

        try {

            String nMac = normalizeMac(mac);

            String[] macBytes = Enigma2Client.parseMacAddress(nMac);
            byte[] bytes = new byte[6];
            for (int i = 0; i < 6; i++) {
                // Each part is parsed as hex; a bad part throws, is caught below and the method
                // returns false.
                bytes[i] = (byte) Integer.parseInt(macBytes[i], 16);
            }
            // Magic packet: 6 bytes of 0xff followed by the MAC repeated 16 times
            byte[] payload = new byte[17 * 6];
            for (int i = 0; i < 6; i++) {
                payload[i] = (byte) 0xff;
            }
            // Starts right after the six 0xff bytes and steps one MAC length, giving exactly 16
            // copies that end at 102.
            for (int i = 6; i < payload.length; i += bytes.length) {
                System.arraycopy(bytes, 0, payload, i, bytes.length);
            }

            InetAddress address = InetAddress.getByName(ip);
            // Port 9 is the usual Wake-on-LAN port.
            DatagramPacket packet = new DatagramPacket(payload, payload.length, address, 9);
            DatagramSocket socket = new DatagramSocket();
            socket.send(packet);
            socket.close();

            EpgManager.log("Sent WOL to IP " + ip + " MAC: " + nMac, false, false, false);

            result = true;
        } catch (Exception e) {
            Strings.logException(e, Strings.builderOf("Exception sending WOL "), false, false, false);
        }
        return result;
    }

    public static String normalizeMac(String mac)
    {
        String[] macBytes = Enigma2Client.parseMacAddress(mac);
        StringBuffer sb = new StringBuffer();
        // The first six entries from parseMacAddress are read, so it must return at least six.
        for (int i = 0; i < 6; i++) {
            sb.append(macBytes[i]);
        }

        String v = sb.toString();
        // Mixed case is converted to lower case
        boolean normalize = !(v.toLowerCase().equals(v) || v.toUpperCase().equals(v));
        sb = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            if (normalize) {
                sb.append(macBytes[i].toLowerCase());
            } else {
                sb.append(macBytes[i]);
            }
            if (i < 5) {
                sb.append(':');
            }
        }

        return sb.toString();
    }

    public List<?> queryWithParser2(String s, JsonResultParser parser)
    {
        // Every setting is read from the current profile on each call, so a profile change applies
        // to the next request.
        Preferences prefsHttps = Preferences.peekInstance();
        boolean useHttps = prefsHttps.getPrefs().getBoolean(prefsHttps.toProfileKey("check_https_internal"), false);

        Preferences prefsUser = Preferences.peekInstance();
        String user = prefsUser.getPrefs().getString(prefsUser.toProfileKey("edittext_user_internal"), "");

        Preferences prefsPassword = Preferences.peekInstance();
        String password = prefsPassword.getPrefs().getString(prefsPassword.toProfileKey("edittext_password_internal"), "");

        Preferences prefsHost = Preferences.peekInstance();
        String host = prefsHost.getPrefs().getString(prefsHost.toProfileKey("edittext_host_internal"), "");

        Preferences prefsPort = Preferences.peekInstance();
        String port = prefsPort.getPrefs().getString(prefsPort.toProfileKey("edittext_port_internal"), "");

        Preferences prefsAuth = Preferences.peekInstance();
        boolean openWebIfAuth = prefsAuth.getPrefs().getBoolean(prefsAuth.toProfileKey("check_useauthentication_internal"), false);

        Preferences prefsToken = Preferences.peekInstance();
        String sessionToken = prefsToken.getPrefs().getString(prefsToken.toProfileKey("session_token"), "");

        // The JSON parser is used and the plain parser is null; the last two numbers are the
        // connect and socket timeouts.
        return requestWithOptions(s, null, useHttps, user, password, host, port, parser, openWebIfAuth, sessionToken, 5000, 90000);
    }

    /**
     * Synchronized, so only one request per client runs at a time.
     */
    public synchronized List<?> requestWithOptions(String s, PlainResultParser parser, boolean useHttps, String user, String password, String host, String port, JsonResultParser jsonParser, boolean openWebIfAuth, String sessionToken, int connectTimeout, int socketTimeout)
    {
        return callURLAndGetObjects(s, parser, useHttps, user, password, host, port, jsonParser, openWebIfAuth, sessionToken, connectTimeout, socketTimeout, null);
    }

    /**
     * Try to retrieve the responses from the given URL
     * 
     * @see PlainResultParser#getResults()
     */
    public final List<?> callURLAndGetObjects(String url, PlainResultParser responseParser,
            boolean useHttps, String authUser, String authPass, String host, String port, JsonResultParser jResponseParser, boolean useAuth,
            String data, int timeout, int timeout2, String postData)
    {
        long start = new Date().getTime();
        HttpURLConnection connection = null;
        try {
            if (host == null || host.trim().length() <= 0) {
                return null;
            }
            if (!url.startsWith("/")) {
                url = '/' + url;
            }
            if (useHttps) {
                initSsl();
            }
            connection = openConnection2(buildUrl(
                    useHttps, host, port), url, data, postData != null, useAuth, authUser,
                    authPass, false, timeout, timeout2);

            if (postData != null) {
                connection.setDoOutput(true);

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");

                DataOutputStream wr;
                wr = new DataOutputStream( connection.getOutputStream());
                try {
                    wr.writeBytes(postData);
                } finally {
                    wr.flush();
                    wr.close();
                }
            }
            int responseCode = connection.getResponseCode();
            if (responseCode == 401 && (EpgManager.getDefaultInstance().isAuthRetryEnabled() || EpgManager.getDefaultInstance().isAuthFallbackEnabled())) {
       
                connection = openConnectionInternal(buildUrl(
                        useHttps, host, port), url, data, postData != null, useAuth, authUser,
                        authPass, false, timeout, timeout2, true, connection);
                if (postData != null) {
                    connection.setDoOutput(true);

                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("charset", "utf-8");

                    DataOutputStream wr;
                    wr = new DataOutputStream( connection.getOutputStream());
                    try {
                        wr.writeBytes(postData);
                    } finally {
                        wr.flush();
                        wr.close();
                    }
                }
                responseCode = connection.getResponseCode();
                if (responseCode == 200) {
                    busy = true;
                }
            }
            if (responseCode == 412) {
                EpgManager.log("Security enabled, retrieving session ID...", false, false, false);
                connection.disconnect();
                String url_session = "/web/session";
                connection = openConnection2(buildUrl(
                        useHttps, host, port), url_session, "", false, useAuth, authUser,
                        authPass, true, timeout, 5000);
                if (connection.getResponseCode() == 200) {
                    BufferedInputStream stream;
                    stream = new BufferedInputStream( connection.getInputStream());

                    final XMLReader reader;
                    reader = saxParser.getXMLReader();
                    final InputSource source;
                    source = new InputSource(stream);
                    final XmlSessionHandler handler;
                    handler = new XmlSessionHandler("e2sessionid");
                    reader.setContentHandler(handler);
                    try {
                        reader.parse(source);

                        final List<?> results;
                        results =handler.results;

                        if (results == null || results.size() != 1 || !(results.get(0) instanceof SessionEntry)) {
                            Preferences.peekInstance().putProfileString("session_token", "");
                        }
                        else {

                            Preferences.peekInstance().putProfileString("session_token", ((SessionEntry) results.get(0)).sessionId);
                            EpgManager.log("Session ID received", false, false, false);
                            data = ((SessionEntry) results.get(0)).sessionId;
                            connection.disconnect();
                            connection = openConnection2(buildUrl(useHttps, host, port), url, data, false,
                                    useAuth, authUser, authPass, false, timeout, timeout2);
                            try {
                                responseCode = connection.getResponseCode();
                            } catch (Exception e) {
                            }
                        }

                    } catch (Exception e) {

                    }

                }
            }
            // The XML cleanup retry below repeats the request as POST only when the receiver asked for it
            boolean usePost = false;
            if (responseCode == 405) {
                EpgManager.log("Need to use POST", false, false, false);
                connection.disconnect();
                connection = openConnection2(buildUrl(
                        useHttps, host, port), url, data, true, useAuth, authUser,
                        authPass, false, timeout, timeout2);
                EpgManager.log("Response " + connection.getResponseCode(), false, false, false);
                usePost = true;
            }

            BufferedInputStream stream = null;
            
            EpgManager.log("Calling URL: " + buildUrl(
                    useHttps, host, port) + url, false, false, false);
            try {
                stream = new BufferedInputStream( connection.getInputStream());
                if (responseParser != null) {
                    final XMLReader reader;
                    reader = saxParser.getXMLReader();
                    final InputSource source;
                    source = new InputSource(stream);
                    reader.setContentHandler(responseParser);
                    try {
                        reader.parse(source);

                    } catch (Exception e) {
                        EpgManager.log("Invalid XML found, trying again with cleanup!", false, false, false);
                        try {
                            stream.close();
                        } catch (Exception e2) {
                        }
                        connection.disconnect();
                        connection = openConnection2(buildUrl(
                                useHttps, host, port), url, data, usePost, useAuth, authUser,
                                authPass, false, timeout, timeout2);
                        stream = new BufferedInputStream( connection.getInputStream());

                        String xml = readStream(stream,"UTF-8");
                        final Pattern INVALID_XML_CHARS = Pattern.compile(  "[^"
                                + "\u0009\r\n" + "\u0020-\uD7FF" + "\uE000-\uFFFD"
                                + "\ud800\udc00-\udbff\udfff" + "]");

                        xml = INVALID_XML_CHARS.matcher(xml).replaceAll("");
                        StringReader reader2 = new StringReader(xml);
                        final InputSource source2 = new InputSource(reader2);
                        responseParser.getResults().clear();
                        reader.setContentHandler(responseParser);
                        reader.parse(source2);

                        EpgManager.log("Invalid XML found cleanup complete", false, false, false);
                    }
                    return responseParser.getResults();
                }
                if (jResponseParser != null) {
                    InputStreamReader ireader = null;
                    JsonReader jreader = null;
                    ireader= new InputStreamReader(stream, "UTF-8");
                    jreader = new JsonReader(ireader);
                    try {
                        return jResponseParser.parse(jreader);
                    } finally {
                        ireader.close();
                        jreader.close();
                    }

                }
                return null;

            } finally {
                if (stream != null){
                    try {
                        stream.close();
                    } catch (Exception e2) {
                    }
                }
            }

        } catch (Exception x) {
            EpgManager.logError("Error while handling answer"+ x.getClass() + " " + x.getMessage() 
                    + " URL: " + buildUrl(useHttps, host, port) + url, x);
       
            try{
                setErrorMessage(connection.getResponseCode()+"/"+connection.getResponseMessage()+ " " +x.getClass() + " " + x.getMessage() 
                        + " URL: " + buildUrl(useHttps, host, port) + url);
            }catch (Exception e2) {

                setErrorMessage(buildUrl(useHttps, host, port) + url + " / " +x.getClass() + " " + x.getMessage());
            }
            return null;
        } finally {
            if (connection != null)
            {
                connection.disconnect();
            }
            long end =  new Date().getTime();
            long duration = (end-start)/1000;
            EpgManager.log("callURLAndGetObjectsInternal finished: "+url + " [Duration: "+ duration + "]", false, false, false);

        }
    }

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
		DigestAuthentication da = null;
		if (useDigest)
		{
			try
				{
					da = DigestAuthentication.fromResponse(prevCon);
					da.username(username);
					da.password(password);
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
			EpgManager.log("Using digest authentication",false,false,false);
			if (da != null) {
				con.setRequestProperty("Authorization", da.authorizationFor("GET", con.getURL().getPath()));
			}
		}
		else if (addAuthentication)
		{
			String credentials = username + ":" + password;
			byte[] encodedBytes = Base64.encodeBase64(credentials.getBytes(), false);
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
			EpgManager.log("Exception getStreamContent: Out of memory", false, false, false);
		}

		return response;
	}

	public NetworkInfo2 fetchDeviceInfo(boolean useHttps, String username, String password, String host, String port)
	{
		EpgManager.log("Getting device info: " + host + ":" + port + " Username: " + username, false, false, false);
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
			FTPClient ftp = connectFtp(true);
			if (ftp != null)
			{
				try
				{
					ftp.enterLocalPassiveMode();
					ftp.setFileType(2);
					ftp.setFileTransferMode(2);
					List<String> tmpDirs = getDirsRecursive(initialPath, ftp);
					for (String dir : tmpDirs)
					{
						result.items.add(dir);
					}
					return result;
				}
				catch (IOException e)
				{
					EpgManager.logError("IOException loading FTP locations", e);
				}
				catch (OutOfMemoryError e)
				{
					EpgManager.log("Exception loading FTP locations: Out of memory", false, false, false);
				}
				finally
				{
					try
					{
						EpgManager.log("DEBUG: Before disconnect", false, false, false);
						ftp.logout();
						EpgManager.log("DEBUG: After disconnect", false, false, false);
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
		String escaped = "/web/epgnownext?bRef=" + serviceRef.getServiceRef();
		EpgQuery parser = new EpgQuery("e2event", true);
		List<?> fEpgList = queryWithParser(escaped, parser);
		if (fEpgList == null || fEpgList.size() == 0)
		{
			escaped = "/web/epgnow?bRef=" + serviceRef.getServiceRef();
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
				EpgManager.log("Zap stream before " + serviceRef.getServiceRef(), false, false, false);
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
				EpgManager.logError("Exception in getEventList", e);
			}
		}
		else if (sendZap)
		{
			boolean wasInStandby = false;
			boolean didZap = zapToChannel(serviceRef);
			if (!didZap || isInStandby())
			{
				// Box is in standby. Wakeup...
				EpgManager.log("Box is in standby. Waking up...", false, false, false);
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
				EpgManager.log("Box was in standby. Going to sleep...", false, false, false);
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

		List<EpgEvent> ei = (List<EpgEvent>) callURLAndGetObjects(escaped, parser, useHttps, username, password, host, port, null, addAuthentication, sessionId, 5000, 90000,null);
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

	public final List<String> getDirsRecursive(String path, FTPClient ftp)
	{
		List<String> dirs = new ArrayList<String>();
		if (!path.endsWith("/") && !path.endsWith("\\"))
		{
			path =  path + "/";
		}
		dirs.add(path);
		try
		{
			for (FTPFile file : ftp.listFiles(path))
			{
				if (file.isDirectory())
				{
					String nestedPath = path + file.getName();
					if (!file.getName().toLowerCase().equals(".")
						&& !file.getName().toLowerCase().equals(".."))
					{
						List<String> dirs2 = getDirsRecursive(nestedPath, ftp);
						dirs.addAll(dirs2);
					}
				}
			}
		}
		catch (Exception e)
		{
			EpgManager.logError("Exception in getDirsRecursive " + path, e);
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
		setErrorMessage("");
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
				EpgManager.log("Could not get timer from API, using fallback", false, false, false);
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
				EpgManager.log("Zapped to: " + zapReference.serviceName + " -> " + lastResponse, false, false, false);
				return ((SimpleXmlResult) list.get(0)).success;
			}
		}
		return false;
	}

    public boolean deleteTimer(EpgEvent event) {
        if (event != null) {
            event.prepare();
            long oldStart = event.getBeginTime();
            long oldEnd = event.getEndSeconds();
            String url = "/web/timerdelete?sRef=" + urlEncode(event.getServiceRef()) + "&begin=" + oldStart + "&end=" + oldEnd;
            List<?> result = queryWithParser(url, new SimpleXmlParser("e2simplexmlresult"));
            if (result != null && result.size() == 1) {
                lastResponse = ((SimpleXmlResult) result.get(0)).stateText;
                EpgManager.log("Delete Timer: " + event.getTitle() + " -> " + lastResponse, false, false, false);
                boolean hasSuccess = ((SimpleXmlResult) result.get(0)).state;
                // A failed reply whose text starts with "No matching" is still reported as
                // success.
                if (!hasSuccess && lastResponse != null && lastResponse.startsWith("No matching")) {
                    return true;
                }
                return hasSuccess;
            }
        }
        return false;
    }

    public boolean saveTimer(EpgEvent event, EpgEvent oldEvent, Context ctx) {
        Date now = new Date();
        if (event != null) {
            event.prepare();
        }
        if (oldEvent != null) {
            oldEvent.prepare();
        }
        // A timer whose old window contains the current time is changed in place first, and is
        // deleted and added again only if that fails. Any other save deletes the old timer and
        // adds a new one. The delete result is ignored, and deleteTimer(null) just returns false.
        boolean timerChange = oldEvent != null && oldEvent.startTime != null && oldEvent.endTime != null
                && now.after(oldEvent.startTime) && now.before(oldEvent.endTime);
        if (timerChange) {
            boolean result = sendTimer(event, ctx, oldEvent, false, false);
            if (!result) {
                deleteTimer(oldEvent);
                return sendTimer(event, ctx, null, false, false);
            }
            return result;
        }
        deleteTimer(oldEvent);
        return sendTimer(event, ctx, null, false, false);
    }

    public boolean sendTimer(EpgEvent event, Context ctx, EpgEvent oldEvent, boolean forceReCreateTimer, boolean workaround) {
        boolean vpsResult = true;
        if (event != null) {
            event.prepare();
            String afterEvent = "0";
            // This value is sent as the disabled parameter: "1" for a disabled event, "0"
            // otherwise. afterevent comes from getAfterEvent() below.
            if (event.isDisabled()) {
                afterEvent = "1";
            }
            String description = event.shortName != null ? event.shortName : event.description;
            if (description == null || description.length() == 0) {
                description = event.subtitle;
            }
            // Only the retry path shortens the description, to 250 characters plus "...", so 253
            // in all.
            if (workaround && description != null && description.length() > 250) {
                description = description.substring(0, 250) + "...";
            }
            String dirName = "&dirname=" + event.streamUrl;
            Preferences prefs = Preferences.peekInstance();
            String movieDirKey = prefs.toProfileKey("edittext_movie_dir");
            String movieDir = prefs.getPrefs().getString(movieDirKey, "/hdd/movie").trim();
            if (!movieDir.endsWith("/")) {
                movieDir += "/";
            }
            String recordPath = event.streamUrl;
            if (recordPath != null) {
                if (!recordPath.endsWith("/")) {
                    recordPath += "/";
                }
                // dirname is left out when the event has no directory or uses the configured movie
                // directory. Both paths get a trailing slash first, so "/hdd/movie" and
                // "/hdd/movie/" compare equal.
                if (movieDir.equals(recordPath) || recordPath.length() == 0) {
                    dirName = "";
                }
            } else {
                dirName = "";
            }
            String channelName = event.getServiceRef();
            // Without a service reference, the channel is looked up by service name. If that also
            // yields nothing, the call fails with a message in lastResponse.
            if (channelName == null || channelName.length() == 0) {
                EpgManager manager = EpgManager.getInstance(ctx);
                channelName = manager.getChannelName(event.getServiceName());
                if (channelName == null || channelName.length() == 0) {
                    lastResponse = "Selected service is empty";
                    return false;
                }
            }
            String url = "/web/timeradd?sRef=" + channelName;
            String urlFrag = url;
            // An oldEvent switches the request to timerchange. Its reference, begin and end
            // identify the timer to replace and are sent with deleteOldOnSave=1. New timers send
            // eit=0.
            if (oldEvent != null) {
                urlFrag = "/web/timerchange?sRef=" + channelName;
            }
            Preferences prefs2 = Preferences.peekInstance();
            String vpsKey = prefs2.toProfileKey("check_timer_vps");
            boolean vpsEnabled = prefs2.getPrefs().getBoolean(vpsKey, false);
            new StringBuilder("Timer: Adding timer from ").append(EpgDatabase.getDateTimeFormat().format(event.startTime))
                    .append(" to ").append(EpgDatabase.getDateTimeFormat().format(event.endTime)).toString();
            String timerParams = urlFrag + "&begin=" + event.getBeginTime() + "&end=" + event.getEndSeconds()
                    + "&name=" + urlEncode(event.getDisplayName()) + "&description=" + urlEncode(description) + dirName
                    + "&tags=" + urlEncode(event.getTags()) + "&disabled=" + afterEvent
                    + "&justplay=" + event.getJustPlay() + "&afterevent=" + event.getAfterEvent()
                    + "&repeated=" + event.getRepeated() + "&always_zap=" + event.pin;
            if (oldEvent != null) {
                url = timerParams + "&eit=" + oldEvent.title + "&channelOld=" + urlEncode(oldEvent.getServiceRef())
                        + "&beginOld=" + oldEvent.getBeginTime() + "&endOld=" + oldEvent.getEndSeconds()
                        + "&deleteOldOnSave=1";
            } else {
                url = timerParams + "&eit=0";
            }
            if (vpsEnabled) {
                String eit = null;
                boolean vpsSuccess = false;
                if (oldEvent != null) {
                    // When editing, a change of the VPS flag or of vpsOverwrite is refused here.
                    // The false result makes saveTimer delete the old timer and add it again.
                    // forceReCreateTimer skips this check for the follow-up change after an add by
                    // event ID.
                    if (!forceReCreateTimer && (oldEvent.isVps() != event.isVps() || oldEvent.vpsOverwrite != event.vpsOverwrite)) {
                        EpgManager.log("VPS Timer needs to be deleted and recreated", false, false, false);
                        vpsResult = false;
                    } else {
                        vpsResult = true;
                    }
                } else if (event.isVps()) {
                    vpsResult = false;
                    // EIT lookup. First choice is an EPG event whose start formats the same as
                    // eventStart under EpgDatabase.getDateFormat(). Failing that, the first event
                    // lying wholly inside the timer's start and end is used.
                    List<EpgEvent> result = getEventList(event.getService(), false, false);
                    if (result != null && result.size() > 0) {
                        for (EpgEvent it : result) {
                            if (it.startTime != null && event.startTime != null
                                    && EpgDatabase.getDateFormat().format(event.startTime.getTime()).equals(EpgDatabase.getDateFormat().format(it.startTime.getTime()))
                                    ) {
                                EpgManager.log("EIT found: " + it.title + " EIT name: " + it.getTitle(), false, false, false);
                                eit = it.title;
                                break;
                            }
                        }
                        if (eit == null) {
                            for (EpgEvent it : result) {
                                if (it.startTime != null && it.endTime != null && event.startTime != null && event.endTime != null
                                        && event.startTime.getTime() <= it.startTime.getTime()
                                        && event.endTime.getTime() >= it.endTime.getTime()
                                        ) {
                                    EpgManager.log("EIT found (fallback): " + it.title + " EIT name: " + it.getTitle(), false, false, false);
                                    eit = it.title;
                                    break;
                                }
                            }
                        }
                    }
                    if (eit != null) {
                        List<?> vpsResult2;
                        event.title = eit;
                        event.quality = eit;
                        Preferences prefs3 = Preferences.peekInstance();
                        String vpsOpenwebifKey = prefs3.toProfileKey("vps_openwebif");
                        // The add by event ID goes to /api when the vps_openwebif preference is
                        // set and isApiSupported() holds, otherwise to the vpsplugin path.
                        // vpsplugin_overwrite follows vpsOverwrite.
                        if (prefs3.getPrefs().getBoolean(vpsOpenwebifKey, false) && isApiSupported()) {
                            String vpsUrl = "/api/timeraddbyeventid?sRef=" + urlEncode(channelName) + "&eventid=" + eit + "&eit=" + eit;
                            vpsResult2 = queryWithParser(event.vpsOverwrite ? vpsUrl + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=1" : vpsUrl + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=0", new JsonResultParser2());
                        } else {
                            String vpsUrl = "/vpsplugin/web/timeraddbyeventid?sRef=" + urlEncode(channelName) + "&eventid=" + eit + "&eit=" + eit;
                            vpsResult2 = queryWithParser(event.vpsOverwrite ? vpsUrl + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=1" : vpsUrl + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=0", new SimpleXmlParser("e2simplexmlresult"));
                        }
                        if (vpsResult2 != null && vpsResult2.size() == 1) {
                            if (((SimpleXmlResult) vpsResult2.get(0)).state) {
                                lastResponse = ((SimpleXmlResult) vpsResult2.get(0)).stateText;
                                EpgManager.log("Add Timer By Event ID for VPS: " + event.getTitle() + " -> " + lastResponse, false, false, false);
                                TimerItem timer = null;
                                List<TimerItem> list = getTimers(false, false);
                                if (list != null) {
                                    Iterator<TimerItem> it2 = list.iterator();
                                    while (true) {
                                        if (!it2.hasNext()) {
                                            break;
                                        } else {
                                            TimerItem it = it2.next();
                                            if (eit.equals(it.eventId)) {
                                                timer = it;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (timer == null) {
                                    EpgManager.log("EIT " + eit + " not found", false, false, false);
                                }
                                if (timer != null) {
                                    event.setBeginTime(timer.beginTime / 1000);
                                    event.setEndTime(new Date(timer.endTime));
                                    // The timer created by event ID is changed once more with this
                                    // event's name, description, directory and tags, keeping the
                                    // begin and end the receiver assigned. Passing
                                    // forceReCreateTimer=true keeps the call out of the VPS check
                                    // above. A failure here is only logged.
                                    boolean result2 = sendTimer(event, ctx, timer.toRecord(), true, false);
                                    if (!result2) {
                                        EpgManager.log("VPS Timer change failed. Ignoring it", false, false, false);
                                    }
                                } else {
                                    EpgManager.log("VPS Timer EIT not found. Ignoring it", false, false, false);
                                }
                                vpsSuccess = true;
                            } else {
                                String errorText = ((SimpleXmlResult) vpsResult2.get(0)).stateText;
                                lastResponse = "VPS " + errorText;
                                EpgManager.log(errorText, false, false, false);
                            }
                        } else {
                            lastResponse = "VPS";
                        }
                    } else {
                        lastResponse = "VPS";
                    }
                }
                if (!vpsResult) {
                    return false;
                }
                if (vpsSuccess) {
                    return true;
                }
            }
            boolean useApi = false;
            if (vpsEnabled) {
                Preferences prefs4 = Preferences.peekInstance();
                String vpsOpenwebifKey2 = prefs4.toProfileKey("vps_openwebif");
                useApi = prefs4.getPrefs().getBoolean(vpsOpenwebifKey2, false) && isApiSupported();
            }
            List<?> result3;
            if (useApi) {
                // Both /web/timeradd and /web/timerchange map to their /api/ forms. The four
                // suffixes carry isVps() as vpsplugin_enabled and vpsOverwrite as
                // vpsplugin_overwrite.
                url = url.replace("/web/timer", "/api/timer");
                result3 = queryWithParser(event.vpsOverwrite ? event.isVps() ? url + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=1" : url + "&vpsplugin_enabled=0&vpsplugin_time=-1&vpsplugin_overwrite=1" : event.isVps() ? url + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=0" : url + "&vpsplugin_enabled=0&vpsplugin_time=-1&vpsplugin_overwrite=0", new JsonResultParser2());
            } else {
                result3 = queryWithParser(url, new SimpleXmlParser("e2simplexmlresult"));
            }
            boolean isOfflineTemp = false;
            // Exactly one result is required; anything else counts as no answer and sets
            // lastResponse to OFFLINE.
            if (result3 != null && result3.size() == 1) {
                lastResponse = ((SimpleXmlResult) result3.get(0)).stateText;
                if (oldEvent != null) {
                    EpgManager.log("Change Timer: " + event.getTitle() + " -> " + lastResponse, false, false, false);
                } else {
                    EpgManager.log("Add Timer: " + event.getTitle() + " -> " + lastResponse, false, false, false);
                }
                isOfflineTemp = ((SimpleXmlResult) result3.get(0)).state;
            } else {
                isOfflineTemp = false;
                lastResponse = "OFFLINE";
            }
            // Holds the state the receiver reported, true on success. A missing or non-single
            // reply also gives false.
            boolean isOffline = isOfflineTemp;
            if (isOffline || workaround) {
                return isOffline;
            }
            EpgManager.log("Timer failed, trying workaround", false, false, false);
            // One retry with workaround=true, which shortens the description. That call returns
            // its own result without retrying again.
            boolean isOffline2 = sendTimer(event, ctx, oldEvent, forceReCreateTimer, true);
            if (isOffline2) {
                EpgManager.log("Workaround successful", false, false, false);
                return isOffline2;
            }
            return isOffline2;
        }
        lastResponse = "Selected event is null";
        return false;
    }

    /**
     * Renames a recording when tags is null, otherwise edits its tags. If the web call fails, the
     * .meta file is rewritten over FTP. In tag mode addTags appends, removeTags removes, and
     * neither set replaces the tag line.
     */
    public boolean updateMovie(String movieRef, String movieName, String oldPath, String newPath, String tags, boolean addTags, boolean removeTags) {
        String movieTitle = newPath;
        if (tags == null) {
            // The extension is stripped from newPath unless movieName ends in .ts or newPath has
            // no dot past its first character. For example "Film.mkv" becomes "Film".
            if (!movieName.toLowerCase().endsWith(".ts") && newPath.indexOf(".") > 0) {
                movieTitle = newPath.substring(0, newPath.lastIndexOf("."));
            }
            String url = "web/movierename?sRef=" + urlEncode(movieName) + "&newname=" + urlEncode(movieTitle);
            List<?> result = queryWithParser(url, new SimpleXmlParser("e2simplexmlresult"));
            boolean vpsResult = false;
            if (result != null && result.size() == 1) {
                lastResponse = ((SimpleXmlResult) result.get(0)).stateText;
                vpsResult = ((SimpleXmlResult) result.get(0)).state;
            }
            if (vpsResult) {
                return true;
            }
            EpgManager.log("Movie renaming using API failed, try with FTP.", false, false, false);
        } else {
            boolean hasApi = false;
            try {
                List<?> result1 = queryWithParser("/api/movietags", new ApiResponseFlag());
                // Any non-null reply from /api/movietags counts as API support. An exception
                // leaves it false, and the FTP path is used.
                hasApi = result1 != null;
            } catch (Exception e) {
            }
            if (hasApi) {
                String url2 = "/web/movietags?sref=" + movieName;
                List<NamedValue> remotetags = new ArrayList<>();
                try {
                    remotetags = (List<NamedValue>) queryWithParser(url2, new TagRequest("e2tag"));
                } catch (Exception e2) {
                }
                List<NamedValue> toAdd = new ArrayList<>();
                List<NamedValue> toRemove = new ArrayList<>();
                String[] localTags = tags.split(" ");
                List<NamedValue> localTagsFinal = new ArrayList<>();
                for (String it : localTags) {
                    NamedValue nv = new NamedValue();
                    nv.value = it;
                    localTagsFinal.add(nv);
                }
                int length = localTags.length;
                for (int i = 0; i < length; i++) {
                    String it2 = localTags[i];
                    NamedValue nv2 = new NamedValue();
                    nv2.value = it2;
                    // A local tag missing on the receiver is queued for removal in remove mode and
                    // for adding otherwise.
                    if (!containsServiceRef(remotetags, nv2)) {
                        if (removeTags) {
                            toRemove.add(nv2);
                        } else {
                            toAdd.add(nv2);
                        }
                    }
                }
                for (NamedValue nv3 : remotetags) {
                    // Receiver tags absent from the local list are removed only in replace mode.
                    // The results of the single add and remove calls are not checked, and true is
                    // returned regardless.
                    if (!containsServiceRef(localTagsFinal, nv3) && !addTags && !removeTags) {
                        toRemove.add(nv3);
                    }
                }
                for (NamedValue tag : toAdd) {
                    addMovieTag(tag, movieName);
                }
                for (NamedValue tag2 : toRemove) {
                    removeTag(tag2, movieName);
                }
                return true;
            }
            EpgManager.log("Movie tags using API failed, try with FTP.", false, false, false);
        }
        // movieRef must contain a "/", since substring throws here outside the try block. Example:
        // "/hdd/movie/a.ts" gives dir "/hdd/movie" and file "a.ts.meta".
        String ftppath = movieRef + ".meta";
        String ftpdir = movieRef.substring(0, movieRef.lastIndexOf("/"));
        String ftpname = ftppath.substring(ftppath.lastIndexOf("/") + 1);
        FTPClient ftp = connectFtp(true);
        boolean success = false;
        if (ftp != null) {
            InputStream input = null;
            try {
                ftp.enterLocalPassiveMode();
                ftp.setFileType(2);
                ftp.setFileTransferMode(2);
                input = ftp.retrieveFileStream(ftppath);
                if (input != null) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(input));
                    StringBuilder total = new StringBuilder();
                    String line = null;
                    int linenr = 0;
                    String lineEnd = System.getProperty("line.separator");
                    // In the .meta file line 1 holds the title and line 4 the tags
                    while ((line = r.readLine()) != null) {
                        // Line numbering starts at 0. In rename mode every line takes this branch.
                        // The title line is swapped only when it equals oldPath exactly.
                        if (tags == null || linenr != 4) {
                            if (oldPath != null && movieTitle != null && linenr == 1 && line.equals(oldPath)) {
                                total.append(movieTitle);
                            } else {
                                total.append(line);
                            }
                        } else if (addTags) {
                            total.append(line + " " + tags);
                        } else if (removeTags) {
                            StringBuilder reducedLine = new StringBuilder();
                            String[] linetags = tags.split(" ");
                            String[] serverTags = line.split(" ");
                            List<String> linetagsFinal = new ArrayList<>();
                            for (String tag3 : linetags) {
                                linetagsFinal.add(tag3);
                            }
                            for (String tag4 : serverTags) {
                                if (!linetagsFinal.contains(tag4)) {
                                    if (reducedLine.toString().length() > 0) {
                                        reducedLine.append(" ");
                                    }
                                    reducedLine.append(tag4);
                                }
                            }
                            total.append(reducedLine.toString());
                        } else {
                            total.append(tags);
                        }
                        // Every line, the last included, is written back ending with the system
                        // line separator.
                        total.append(lineEnd);
                        linenr++;
                    }
                    ftp.completePendingCommand();
                    input.close();
                    ftp.logout();
                    // The upload uses a new connection from connectFtp(true), opened after the
                    // read stream is closed.
                    ftp = connectFtp(true);
                    ftp.setFileType(2);
                    ftp.setFileTransferMode(2);
                    // getBytes() encodes with the platform default charset.
                    ByteArrayInputStream readTotal = new ByteArrayInputStream(total.toString().getBytes());
                    try {
                        ftp.changeWorkingDirectory(ftpdir);
                        // On the FTP path only this upload result can make the method return true.
                        // Exceptions are logged and leave it false.
                        success = ftp.storeFile(ftpname, readTotal);
                        EpgManager.log("FTP result: " + success, false, false, false);
                    } finally {
                        readTotal.close();
                    }
                }
            } catch (Exception e4) {
                EpgManager.log("Exception saving movie tags", false, false, false);
                EpgManager.log(e4.getClass().toString(), false, false, false);
                EpgManager.log(e4.getMessage(), false, false, false);
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    ftp.logout();
                } catch (IOException e5) {
                }
            }
        }
        return success;
    }

    /**
     * Two modes. With keyLetter set, the character is typed by multi-tap on the number keys and
     * the result is always false. Otherwise event.link is sent as one key code, and event must
     * then be non-null.
     */
    public boolean sendRemoteCommand(final Context context, SearchHit event, boolean longpress, final String keyLetter)
    {
        if (keyLetter != null)
        {
            List<String> keys          = new ArrayList<String>();
            String              keyNumber     = null;
            int                 keyIndex      = 0;
            Map<String, String> keyMap        = new HashMap<String, String>();

            Preferences prefs = Preferences.peekInstance();
            String key = prefs.toProfileKey("language_id");
            if( prefs.getPrefs().getString(key, "de").equals("de"))
            {
                keyMap.put("2", " 1.:;/-_^#§%");
                keyMap.put("3", "abcä2ABCÄ");
                keyMap.put("4", "def3DEF");
                keyMap.put("5", "ghi4GHI");
                keyMap.put("6", "jkl5JKL");
                keyMap.put("7", "mnoö6MNOÖ");
                keyMap.put("8", "pqrsß7PQRSß");
                keyMap.put("9", "tuvü8TUVÜ");
                keyMap.put("10", "wxyz9WXYZ");
                keyMap.put("11", "0,?!&@=*'+\"()$~<>");
            }
            else
            {
                keyMap.put("2", " 1.:;/-_^#§%");
                keyMap.put("3", "abc2ABC");
                keyMap.put("4", "def3DEF");
                keyMap.put("5", "ghi4GHI");
                keyMap.put("6", "jkl5JKL");
                keyMap.put("7", "mno6MNO");
                keyMap.put("8", "pqrsß7PQRSß");
                keyMap.put("9", "tuv8TUV");
                keyMap.put("10", "wxyz9WXYZ");
                keyMap.put("11", "0,?!&@=*'+\"()$~<>");
            }

            // The last key whose letters contain the character is used
            for (Map.Entry<String, String> entry : keyMap.entrySet())
            {
                if (entry.getValue().contains(keyLetter))
                {
                    keyNumber   = entry.getKey();
                    // indexOf gives the first position, so the press count is position + 1. 'c' on
                    // "3" is at index 2, giving three presses of key 3. ß on "8" is listed twice
                    // and counts from index 4, so five presses.
                    keyIndex    = entry.getValue().indexOf(keyLetter);
                }
            }

            // Press the key once per position of the character on it
            for (int i = 0; keyNumber != null && i < (keyIndex + 1); i++)
            {
                keys.add(keyNumber);
            }

            // Wait before pressing the same key as last time again
            if (keys.size() > 0 && this.lastRemoteKey != null && keys.get(0).equals(this.lastRemoteKey))
            {
                // The pause keeps this character's presses from being taken as more presses of the
                // previous character on the same key.
                try{Thread.sleep(1000);} catch (InterruptedException e){}
            }

            for (String key_ : keys)
            {
                queryWithParser("/web/remotecontrol?command=" + key_, new SimpleXmlParser("e2remotecontrol"));
                // lastRemoteKey holds the key number last sent, so the next call can spot a repeat of
                // the same key.
                this.lastRemoteKey = key_;
            }
        }
        else
        {
            String code;

            if (event.link != null && (event.link.equals("174") || event.link.equals("102")))
            {
                Preferences prefs = Preferences.peekInstance();
                String key = prefs.toProfileKey("remote_exit_102");
                // "2" forces 174 and "1" forces 102. Any other value, unset included, falls
                // through to the model check.
                if (prefs.getPrefs().getString(key, "").equals("2"))
                {
                    // Force 174
                    code = "174";
                }
                else
                {
                    Preferences prefs2 = Preferences.peekInstance();
                    String key2 = prefs2.toProfileKey("remote_exit_102");
                    if (prefs2.getPrefs().getString(key2, "").equals("1"))
                    {
                        // Force 102
                        code = "102";
                    }
                    else
                    {
                        // Automatic: decide by the box model
                        Preferences prefs3 = Preferences.getInstance(context);
                        String key3 = prefs3.toProfileKey("devicemodel");
                        // The model matches by prefix, case-insensitive, so any name starting with
                        // "spark" gets 102.
                        if (prefs3.getPrefs().getString(key3, "").toLowerCase().startsWith("spark"))
                        {
                            code = "102";
                        }
                        else
                        {
                            code = "174";
                        }
                    }
                }
            }
            else if (event.link != null && (event.link.equals("164") || event.link.equals("207")))
            {
                Preferences prefs = Preferences.peekInstance();
                String key = prefs.toProfileKey("remote_playpause_164");
                if (prefs.getPrefs().getString(key, "").equals("2"))
                {
                    // Force 207
                    code = "207";
                }
                else
                {
                    Preferences prefs2 = Preferences.peekInstance();
                    String key2 = prefs2.toProfileKey("remote_playpause_164");
                    if (prefs2.getPrefs().getString(key2, "").equals("1"))
                    {
                        // Force 164
                        code = "164";
                    }
                    else
                    {
                        // Automatic: decide by the box model
                        if (this.playPauseModels == null)
                        {
                            // The model list is built on the first automatic play/pause and kept
                            // in playPauseModels. Later calls reuse it.
                            List<String> boxindex1 = new ArrayList<>();
                            boxindex1.add("xp1000");
                            boxindex1.add("dm8000");
                            boxindex1.add("dm7080");
                            boxindex1.add("dm7020hd");
                            boxindex1.add("dm7020hdv2");
                            boxindex1.add("dm800sev2");
                            boxindex1.add("dm500hdv2");
                            boxindex1.add("dm820");
                            boxindex1.add("et7000mini");
                            boxindex1.add("et7x00");
                            boxindex1.add("et7000");
                            boxindex1.add("et7500");
                            boxindex1.add("et8x00");
                            boxindex1.add("et8000");
                            boxindex1.add("et8500");
                            boxindex1.add("et8500s");
                            boxindex1.add("et1x000");
                            boxindex1.add("et10000");
                            boxindex1.add("gbquadplus");
                            boxindex1.add("hd1100");
                            boxindex1.add("hd1200");
                            boxindex1.add("hd1265");
                            boxindex1.add("hd51");
                            boxindex1.add("hd500c");
                            boxindex1.add("hd2400");
                            boxindex1.add("wetekplay");
                            boxindex1.add("vg2000");
                            this.playPauseModels = boxindex1;
                        }

                        List<String> boxindex = this.playPauseModels;

                        Preferences prefs3 = Preferences.getInstance(context);
                        String key3 = prefs3.toProfileKey("devicemodel");
                        // The match is exact after lowering, so a model name not in the list gets
                        // 207.
                        if (boxindex.contains(prefs3.getPrefs().getString(key3, "").toLowerCase()))
                        {
                            code = "164";
                        }
                        else
                        {
                            code =  "207";
                        }
                    }
                }
            }
            else
            {
                code = event.link;
            }

            String request = "/web/remotecontrol?command=" + code;
            if (longpress)
                request += "&type=long";

            List<?> responses = queryWithParser(request, new SimpleXmlParser("e2remotecontrol"));
            // Only a single-element response counts as an answer. Null, empty or several responses
            // give false.
            if (responses != null && responses.size() == 1)
            {
                this.lastResponse = ((SimpleXmlResult) responses.get(0)).message;
                EpgManager.log("RC command: " + event.title + " -> " + this.lastResponse, false, false, false);
                return (((SimpleXmlResult) responses.get(0)).success);
            }
        }

        // Text entry always ends here with false, whatever the box replied. A key code whose
        // request gives no single response also returns false.
        return false;
    }

    public boolean makeDirectory(String targetPath, String directoryName)
    {
        // The trailing slash makes the name a child of targetPath, so "/media" and "hdd" give
        // "/media/hdd".
        if (!targetPath.endsWith("/"))
            targetPath += "/";

        return executeSsh("mkdir " + shellQuote(targetPath + directoryName));
    }

    private static String shellQuote(String value)
    {
        // Each ' becomes '\'' (close, escaped quote, reopen), so it's becomes 'it'\''s' and
        // reaches mkdir as one word.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    public boolean startStreamPlayback(Activity activity, String reference, String movie, boolean transcoding, String eventUrl, EpgEvent currentEvent)
    {
        Intent playerIntent = new Intent(Intent.ACTION_VIEW);
        if (currentEvent != null)
        {
            currentEvent.prepareForPlayback();
        }

        String  user    = buildAuthPrefix(activity, transcoding);
        boolean directplay = EpgManager.getInstance(activity).isDirectPlay();
        String  request = buildStreamUrl(user, reference, movie, transcoding, directplay);

        if (transcoding) {
            Preferences prefs = Preferences.peekInstance();
            String key = prefs.toProfileKey("transcoding_enabled");
            if (prefs.getPrefs().getBoolean(key, false)) {
                applyTranscodingParams();
            }
        }

        if (currentEvent != null && currentEvent.flags != 0)
        {
            request += "&progress=" + currentEvent.flags;
        }

        // Credentials in the URL are masked in the log
        EpgManager.log("Stream URL: " + request.replaceFirst("://[^/@]*@", "://***@"), false, false, false);
        playerIntent.setDataAndType(Uri.parse(request), "video/*");
        boolean hasStarted = false;
        if (EpgManager.getInstance(activity).isVlcPlayer() ) {
            try {
                // setPackage sends the intent only to VLC. If VLC is missing, startActivity throws
                // and hasStarted stays false.
                playerIntent.setPackage("org.videolan.vlc");
                if (activity != null) {
                    if(eventUrl != null ) {
                        playerIntent.putExtra("title", eventUrl);
                    }
                    activity.startActivity(playerIntent);
                }
                hasStarted = true;
            } catch (Exception e) {
                // VLC App not installed, etc.
            }
        }

        else if (EpgManager.getInstance(activity).isDirectPlay()) {
            // No MIME type is set, so the system picks any app that handles the URL.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(request));
            activity.startActivity (i);
            hasStarted = true;
        }
        else
        {
            String logoUrl = (currentEvent != null) ? currentEvent.getEventUrl() : "";
            hasStarted = startStream(playerIntent, activity, eventUrl, request, reference, movie, currentEvent, transcoding, null, logoUrl, false);
        }

        return hasStarted;
    }

    /**
     * Returns "" when authentication is off or direct play is on. Otherwise it returns
     * "user:password@" for the front of the URL authority.
     */
    public static String buildAuthPrefix(Context activity, boolean transcoding)
    {
        String user = "";
        if (transcoding) {
            Preferences prefs = Preferences.peekInstance();
            String key = prefs.toProfileKey("transcoding_enabled");
            if (prefs.getPrefs().getBoolean(key, false)) {
                Preferences transcodingPrefs = Preferences.getInstance(activity);

                Preferences p = Preferences.getInstance(activity);
                String k = p.toProfileKey("check_useauthentication_internal");
                boolean authCheckbox = p.getPrefs().getBoolean(k, false);

                k = transcodingPrefs.toProfileKey("check_useauthentication_transcode");
                // The transcoding-specific switch defaults to the general internal one.
                if (transcodingPrefs.getPrefs().getBoolean(k, authCheckbox) && !EpgManager.getInstance(activity).isDirectPlay()) {
                    transcodingPrefs = Preferences.getInstance(activity);
                    Preferences preferences = Preferences.getInstance(activity);
                    k = preferences.toProfileKey("edittext_user_internal");
                    // The username falls back to the internal username, then "root"; the password
                    // falls back to the internal password, then "".
                    String username = preferences.getPrefs().getString(k, "root");
                    k = transcodingPrefs.toProfileKey("edittext_user_transcode");
                    username = transcodingPrefs.getPrefs().getString(k, username);

                    transcodingPrefs = Preferences.getInstance(activity);
                    preferences = Preferences.getInstance(activity);
                    k = preferences.toProfileKey("edittext_password_internal");
                    String password = preferences.getPrefs().getString(k, "");
                    k = transcodingPrefs.toProfileKey("edittext_password_transcode");
                    password = transcodingPrefs.getPrefs().getString(k, password);

                    // URL-encoding keeps a ':' or '@' in the credentials from splitting the
                    // authority.
                    user = urlEncode(username) + ":" + urlEncode(password) + "@";
                }
                // Returns even when empty, so the stream credentials never apply once transcoding
                // is enabled.
                return user;
            }
        }

        Preferences streamPrefs = Preferences.getInstance(activity);
        Preferences p = Preferences.getInstance(activity);
        String k = p.toProfileKey("check_useauthentication_internal");
        boolean authCheckbox = p.getPrefs().getBoolean(k, false);

        k = streamPrefs.toProfileKey("check_useauthentication_stream");
        if (streamPrefs.getPrefs().getBoolean(k, authCheckbox) && !EpgManager.getInstance(activity).isDirectPlay()) {
            streamPrefs = Preferences.getInstance(activity);
            Preferences preferences = Preferences.getInstance(activity);
            k = preferences.toProfileKey("edittext_user_internal");
            String username = preferences.getPrefs().getString(k, "root");
            k = streamPrefs.toProfileKey("edittext_user_stream");
            username = streamPrefs.getPrefs().getString(k, username);

            streamPrefs = Preferences.getInstance(activity);
            preferences = Preferences.getInstance(activity);
            k = preferences.toProfileKey("edittext_password_internal");
            String password = preferences.getPrefs().getString(k, "");
            k = streamPrefs.toProfileKey("edittext_password_stream");
            password = streamPrefs.getPrefs().getString(k, password);

            user = urlEncode(username) + ":" + urlEncode(password) + "@";
        }
        return user;
    }

    public boolean playChannel(Service2 service, Activity activity, boolean transcoding, EpgEvent currentEvent)
    {
        String  serviceRef      = service.getServiceRef();
        String  request         = serviceRef;
        // Only these references are played by URL extracted from the ref itself. All others go
        // through startStreamPlayback.
        boolean isService       = (request != null && (request.startsWith("4097") || request.startsWith("http") || request.startsWith("rts") || request.startsWith("rtm") || request.contains(":http") || request.contains(":rts")));

        if (isService)
        {
            String  eventUrl        = service.serviceName;
            Intent playerIntent = new Intent(Intent.ACTION_VIEW);

            if (request != null)
            {
                try
                {
                    if (request.startsWith("4097"))
                        request = URLDecoder.decode(request.substring(23), "UTF-8");
                    else
                        request = URLDecoder.decode(request, "UTF-8");

                    if (request.contains(":http"))
                        request = request.substring(request.indexOf(":http") + 1);
                    else if (request.contains(":rts"))
                        request = request.substring(request.indexOf(":rts") + 1);

                    if (request.contains(".ts:"))
                        request = request.substring(0, request.lastIndexOf(".ts:")+3);

                    // Strips a trailing ":" + eventUrl, such as the channel name appended after
                    // the URL.
                    if (eventUrl != null && request.endsWith(":" + eventUrl))
                        request = request.substring(0, request.lastIndexOf(":" + eventUrl));
                }
                catch (Exception e)
                {
                    // On a decoding failure, request keeps whatever steps had already run.
                    EpgManager.log("getIPTVURL Error" + e.getMessage(), false, false, false);
                }

            }

            if (eventUrl != null && request.endsWith(":" + eventUrl))
                request = request.substring(0, request.lastIndexOf(":" + eventUrl));

            EpgManager.log("Stream URL: " + request + "'", false, false, false);
            playerIntent.setDataAndType(Uri.parse(request), "video/*");

            return startStream(playerIntent, activity, null, request, null, null, null, transcoding, serviceRef, eventUrl, true);
        }
        else
        {
            return startStreamPlayback(activity, serviceRef, null, transcoding, service.serviceName, currentEvent);
        }
    }

    /**
     * Port precedence is: movie or service port, then the internal port for direct play, then the
     * transcoding port when transcoding is enabled. Transcoding type 1 with a movie goes back to
     * the movie port.
     */
    public String buildStreamUrl(String user, String reference, String movie, boolean transcoding, boolean directplay)
    {
        String host;
        String port;
        String params       = "";
        String separator    = "";
        String fileSeparator = "";
        
        Preferences prefs = Preferences.peekInstance();
        String key = prefs.toProfileKey("edittext_host_streaming");
        host = prefs.getPrefs().getString(key, "");
        
        host = host.replace("http://", "");
        host = host.replace("https://", "");
        
        // An empty streaming host falls back to the internal host.
        if (host == null || host.length() == 0)
        {
            prefs = Preferences.peekInstance();
            key = prefs.toProfileKey("edittext_host_internal");
            host = prefs.getPrefs().getString(key, "");
            
            host = host.replace("http://", "");
            host = host.replace("https://", "");
            EpgManager.log("Fallback host: " + host, false, false, false);
        }
        
        if (movie != null)
        {
            prefs = Preferences.peekInstance();
            key = prefs.toProfileKey("edittext_port_streaming_movie");
            port = prefs.getPrefs().getString(key, "80");
        }
        else
        {
            prefs = Preferences.peekInstance();
            key = prefs.toProfileKey("edittext_port_streaming_service");
            port = prefs.getPrefs().getString(key, "8001");
        }

        if (directplay)
        {
            prefs = Preferences.peekInstance();
            key = prefs.toProfileKey("edittext_port_internal");
            port = prefs.getPrefs().getString(key, "80");
        }

        if (transcoding)
        {
            prefs = Preferences.peekInstance();
            key = prefs.toProfileKey("transcoding_enabled");
            if (prefs.getPrefs().getBoolean(key, false)) {
                prefs = Preferences.peekInstance();
                key = prefs.toProfileKey("port_transcoding");
                port = prefs.getPrefs().getString(key, "8002");

                int transcoding_type = Preferences.peekInstance().getInt2("transcoding_type", 0);
                // Type 1 streams services over RTSP; movies use the movie port
                if (transcoding_type == 1 && movie == null) {
                    // This return skips the https and direct-play handling below, so type 1
                    // services are always plain rtsp.
                    String stream = "rtsp://" + user + host + ":" + port + "/stream?ref=";
                    String fullRef = stream + reference;

                    prefs = Preferences.peekInstance();
                    String key_bit_enabled = prefs.toProfileKey("transcoding_params_enabled");

                    if( prefs.getPrefs().getBoolean(key_bit_enabled, false) ) {
                        prefs = Preferences.peekInstance();
                        key_bit_enabled = prefs.toProfileKey("transcoding_bitrate");
                        String bitrate = prefs.getPrefs().getString(key_bit_enabled, "500000");
                        // A non-numeric bitrate throws NumberFormatException. The setting is in
                        // bit/s, so 500000 becomes video_bitrate=500.
                        int b2 = Integer.valueOf(bitrate).intValue();
                        String audiobit = "90";
                        fullRef += "&video_bitrate=" + (b2 / 1000) + "&audio_bitrate=" + audiobit;
                    }
                    return fullRef;
                } else if (transcoding_type == 1 && movie != null) {
                    prefs = Preferences.peekInstance();
                    key = prefs.toProfileKey("edittext_port_streaming_movie");
                    port = prefs.getPrefs().getString(key, "80");
                    params = "";
                    fileSeparator = "";
                }
                else if (transcoding_type == 2)
                {
                    String width = "1280";
                    String height = "720";
                    String aspectratio = "0";

                    prefs = Preferences.peekInstance();
                    key = prefs.toProfileKey("transcoding_bitrate");
                    Integer bitrate = Integer.valueOf(prefs.getPrefs().getString(key, "500000"));

                    prefs = Preferences.peekInstance();
                    key = prefs.toProfileKey("transcoding_resolution");
                    String resolution = prefs.getPrefs().getString(key, "1280x720");

                    // "1920x1080" gives width 1920 and height 1080. A value without 'x' keeps
                    // 1280x720.
                    if (resolution != null && resolution.contains("x"))
                    {
                        width  = resolution.substring(0, resolution.indexOf("x"));
                        height = resolution.substring(resolution.indexOf("x") + 1);
                    }

                    prefs = Preferences.peekInstance();
                    key = prefs.toProfileKey("transcoding_framerate");
                    String framerate = prefs.getPrefs().getString(key, "25000");

                    // Parameters are joined with '?', so a service URL ends like
                    // "/<ref>?bitrate=500000?width=1280?height=720?aspectratio=0?framerate=25000".
                    params = "bitrate=" + bitrate + "?width=" + width + "?height=" + height + "?aspectratio=" + aspectratio + "?framerate=" + framerate;
                    separator = "?";
                    fileSeparator = "?";
                }
                else if (transcoding_type == 3)
                {
                    String size = "480p";

                    prefs = Preferences.peekInstance();
                    key = prefs.toProfileKey("transcoding_bitrate");
                    Integer bitrate = Integer.valueOf(prefs.getPrefs().getString(key, "500000"));

                    prefs = Preferences.peekInstance();
                    key = prefs.toProfileKey("transcoding_resolution");
                    String resolution = prefs.getPrefs().getString(key, "1280x720");

                    if (resolution != null && resolution.contains("x"))
                    {
                        // Heights other than 480, 576, 720 and 1080 fall back to 480p.
                        String height = resolution.substring(resolution.indexOf("x") + 1);
                        if (height.equals("480"))
                            size = "480p";
                        else if (height.equals("576"))
                            size = "576p";
                        else if (height.equals("720"))
                            size = "720p";
                        else if (height.equals("1080"))
                            size = "1080p";
                        else
                            size = "480p";
                    }

                    // Services get "?bitrate=…&size=720p". Movies get
                    // "/file?file=…&bitrate=…&size=720p" after the file name.
                    params = "bitrate=" + bitrate + "&size=" + size;
                    fileSeparator = "&";
                    separator = "?";
                }
            }
        }

        String request = "http://" + user + host + ":" + port;

        if (movie != null)
        {
            prefs = Preferences.peekInstance();
            key = prefs.toProfileKey("check_https_stream");
            // The https settings change only the scheme; the port stays as chosen above.
            if (prefs.getPrefs().getBoolean(key, false))
            {
                request = "https://" + user + host + ":" + port;
            }
        }
        if (transcoding) {
            prefs = Preferences.peekInstance();
            key = prefs.toProfileKey("check_https_transcoding");
            if (prefs.getPrefs().getBoolean(key, false))
            {
                request = "https://" + user + host + ":" + port;
            }
        }

        if (directplay)
        {
            // Direct play uses the web interface playlists. The movie and reference go in
            // unencoded, and params are not used.
            if (movie != null)
                request = request + "/web/ts.m3u?file=" + movie;
            else
                request = request + "/web/stream.m3u?ref=" + reference;
        }
        else
            if (movie != null)
                request = request + "/file?file=" + urlEncode(movie) + fileSeparator + params;
            else
                request = request + "/" + urlEncode(reference) + separator + params;

        return request;
    }

    /*****
     * Hands a stream to the built-in player or to an external app
     *****/
    public boolean startStream(Intent intent, Activity activity, String name, String url, String sRef, String filename,
            EpgEvent item, boolean showProgress, String sRef2, String title, boolean isIptv)
    {
        Intent chooserIntent = intent;

        try
        {
            if (EpgManager.getInstance(activity).isFlagI())
            {
                // Let the built-in player handle the stream
                String duration = "";
                String epgstart = "";
                String epgend = "";
                String nextTitle = "";
                String bouquet = "";
                String flags = "0";

                if (item != null)
                {
                    // Integer division, so 150 becomes "1" and anything under 60 becomes "0".
                    duration = (item.durationSeconds / 60) + "";
                    epgstart = item.getStartMillis() + "";
                    epgend = item.getEndMillis() + "";

                    if (item.nextItem != null)
                        nextTitle = item.nextItem.getDisplayName();
                }

                if (item != null)
                {
                    // Bouquet resolution tries the item's description first, then a lookup by
                    // shortDescription, and otherwise a lookup by sRef2. It ends as "" when a
                    // lookup finds nothing and stays "" when both item and sRef2 are null.
                    bouquet = item.description;

                    if (bouquet == null)
                    {
                        ServiceGroup bouquetObj = EpgManager.getInstance(activity).findBouquet(item.shortDescription);

                        if (bouquetObj != null)
                            bouquet = bouquetObj.name3;
                        else
                            bouquet = "";
                    }
                }
                else if (sRef2 != null)
                {
                    ServiceGroup bouquetObj = EpgManager.getInstance(activity).findBouquetForService(sRef2);

                    if (bouquetObj != null)
                        bouquet = bouquetObj.name3;
                    else
                        bouquet = "";
                }

                if (item != null)
                    flags = "" + item.flags;

                if (filename != null && filename.length() > 0)
                {
                    // The list is positional, and the third entry tags the kind of stream.
                    // Filename wins over sRef, which wins over plain IPTV, where the fourth entry
                    // is null.
                    EpgManager.getInstance(activity).notifyListeners("STREAM_PLAYER",
                            Arrays.asList(new String[]{name, url, "movie", filename, title, duration, epgstart, epgend,
                                    nextTitle, bouquet, Boolean.valueOf(showProgress).toString(), sRef2, flags}));
                }
                else if (sRef != null)
                {
                    EpgManager.getInstance(activity).notifyListeners("STREAM_PLAYER",
                            Arrays.asList(new String[]{name, url, "svc", sRef, title, duration, epgstart, epgend,
                                    nextTitle, bouquet, Boolean.valueOf(showProgress).toString(), sRef2, flags}));
                }
                else
                    EpgManager.getInstance(activity).notifyListeners("STREAM_PLAYER",
                            Arrays.asList(new String[]{name, url, "iptv", null, title, duration, epgstart, epgend,
                                    nextTitle, bouquet, Boolean.valueOf(showProgress).toString(), sRef2, flags}));

                // The internal player path never starts an activity.
                return true;
            }

            // Extras go onto the original intent first, so the targeted or "System" intent carries
            // them even when it is later wrapped in a chooser.
            putStreamExtras(intent, name, sRef, filename, item, url, isIptv);

            // Execute the link and show chooser
            Preferences preferences = Preferences.getInstance(activity);
            String profileKey = preferences.toProfileKey("streaming_app");
            String preferredStreamingApp = preferences.getPrefs().getString(profileKey, "");

            // This profile position always forces the chooser, overriding the stored preference.
            if (MainActivity.lastProfilePosition == 1)
                preferredStreamingApp = "Ask";

            // With "System" the intent is started unchanged and Android resolves the handler.
            if (!"System".equals(preferredStreamingApp))
            {
                if ("Ask".equals(preferredStreamingApp))
                {
                    chooserIntent = Intent.createChooser(intent, activity.getString(R.string.stream_with));
                }
                else if (preferredStreamingApp != null && preferredStreamingApp.length() > 0 && EpgManager.getInstance(
                        activity).isPackageInstalled(preferredStreamingApp))
                {
                    intent.setPackage(preferredStreamingApp);
                }
                else
                {
                    // An empty preference, the stored default, or an uninstalled package falls
                    // back to the chooser instead of failing.
                    chooserIntent = Intent.createChooser(intent, activity.getString(R.string.stream_with));
                }
            }

            // The chooser wrapper gets the same extras as the intent it wraps.
            putStreamExtras(chooserIntent, name, sRef, filename, item, url, isIptv);

            if (activity != null && chooserIntent != null)
                activity.startActivity(chooserIntent);

            return true;
        }
        catch (Exception e)
        {
            try
            {
                // A failed start is retried once through a chooser, and false is returned only if
                // that also throws.
                Intent fallbackIntent = Intent.createChooser(chooserIntent, activity.getString(R.string.stream_with));

                putStreamExtras(fallbackIntent, name, sRef, filename, item, url, isIptv);

                activity.startActivity(fallbackIntent);

                return true;
            }
            catch (Exception e2)
            {
            }

            return false;
        }
    }

    public final void putStreamExtras(Intent intent, String name, String sRef, String filename, EpgEvent item,
            String url, boolean isIptv)
    {
        if (intent != null)
        {
            if (name != null)
                intent.putExtra(ExtraKeys.title, name);

            if (url != null)
                intent.putExtra(ExtraKeys.url, url);

            if (sRef != null)
            {
                // An explicit sRef takes precedence over the item's own service reference.
                intent.putExtra(ExtraKeys.svcRef, sRef);
                EpgManager.log("Stream intent sRef " + sRef, false, false, false);
            }
            else if (item != null && item.getServiceRef() != null)
            {
                intent.putExtra(ExtraKeys.svcRef, item.getServiceRef());
                EpgManager.log("Stream intent sRef2 " + item.getServiceRef(), false, false, false);
            }

            if (filename != null)
                intent.putExtra(ExtraKeys.file, filename);

            // Duration, start and end are only attached when positive, so a zero value leaves the
            // extra absent rather than sending "0".
            if (item != null && (item.durationSeconds / 60) > 0)
                intent.putExtra(ExtraKeys.duration, (item.durationSeconds / 60) + "");

            if (item != null && (item.getStartMillis()) > 0)
                intent.putExtra(ExtraKeys.start, item.getStartMillis() + "");

            if (item != null && (item.getEndMillis()) > 0)
                intent.putExtra(ExtraKeys.end, item.getEndMillis() + "");

            if (item != null && item.getEventUrl() != null)
                intent.putExtra(ExtraKeys.eventUrl, item.getEventUrl());

            if (item != null && item.nextItem != null)
                intent.putExtra(ExtraKeys.titleNext, item.nextItem.getDisplayName());

            if (item != null && item.nextItem != null)
                intent.putExtra(ExtraKeys.flags, item.flags + "");

            if (isIptv)
                intent.putExtra(ExtraKeys.iptv, "1");

            if (item != null && item.description != null)
            {
                intent.putExtra(ExtraKeys.bouquet, item.description);
                EpgManager.log("Stream intent bouquet " + item.description, false, false, false);
            }
            else if (item != null)
            {
                ServiceGroup bouquetObj = EpgManager.getInstance(null).findBouquet(item.shortDescription);

                if (bouquetObj != null)
                {
                    intent.putExtra(ExtraKeys.bouquet, bouquetObj.name3);
                    EpgManager.log("Stream intent 2 " + bouquetObj.name3, false, false, false);
                }
            }
        }
    }

    public final Bitmap getSafeBitmap(InputStream is, FTPClient ftpClient, String coverPath, int requiredWidth,
            boolean biggest, int dpiCorrection) throws IOException
    {
        Bitmap resultBitmap = null;

        try
        {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds-only decode reads from the stream without producing pixels, so the stream
            // is closed and replaced before each real decode.
            BitmapFactory.decodeStream(is, null, options);

            // Calculate inSampleSize
            if (options.outWidth > requiredWidth)
            {
                // The ratio uses integer division. For example, 1000x1500 with requiredWidth 300
                // gives ratio 3 and requiredHeight 500. A requiredWidth of 0 throws here, and the
                // catch then returns null.
                int requiredHeight = options.outHeight / (options.outWidth / requiredWidth);
                options.inSampleSize = calculateInSampleSize(options, requiredWidth, requiredHeight, biggest,
                        dpiCorrection);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;

                ftpClient.completePendingCommand();
                is.close();

                is = ftpClient.retrieveFileStream(coverPath);
                resultBitmap = BitmapFactory.decodeStream(is, null, options);
            }
            else
            {
                options.inJustDecodeBounds = false;

                ftpClient.completePendingCommand();
                is.close();

                is = ftpClient.retrieveFileStream(coverPath);
                resultBitmap = BitmapFactory.decodeStream(is, null, options);
            }

            // Retry once with the same options if decoding returned nothing
            if (resultBitmap == null)
            {
                EpgManager.log("Error in getSafeBitmap, result was null, using fallback " + coverPath, false, false,
                        false);

                ftpClient.completePendingCommand();
                is.close();

                is = ftpClient.retrieveFileStream(coverPath);
                resultBitmap = BitmapFactory.decodeStream(is, null, options);
            }
        }
        catch (Exception e)
        {
            EpgManager.logError("Error getSafeBitmap", e);

            return null;
        }
        finally
        {
            // Runs on every path, so the caller's stream, or its replacement, is always closed
            // before returning.
            is.close();
        }

        return resultBitmap;
    }

    public boolean sendMessage(String text, int type, int timeout)
    {
        // The text is URL-encoded, while type and timeout are plain integers.
        List<?> resultReply = queryWithParser(
                "web/message?text=" + Enigma2Client.urlEncode(text) + "&type=" + type + "&timeout=" + timeout,
                new SimpleXmlParser("e2simplexmlresult"));

        // Success requires exactly one result element. lastResponse keeps its previous value when
        // there is none.
        if (resultReply != null && resultReply.size() == 1)
        {
            lastResponse = ((SimpleXmlResult) resultReply.get(0)).message;
            EpgManager.log("Send message to: " + text + " -> " + lastResponse, false, false, false);

            return ((SimpleXmlResult) resultReply.get(0)).success;
        }

        return false;
    }

    public boolean sendPowerCommand(int command)
    {
        List<Token> replyTokens = null;

        // 0 to 4 map to web power states and 5 reboots through SSH. Any other value returns false.
        if (command == 0)
            replyTokens = setPowerState(PowerCommand.WAKEUP);
        else if (command == 1)
            replyTokens = setPowerState(PowerCommand.STANDBY);
        else if (command == 2)
            replyTokens = setPowerState(PowerCommand.DEEPSTANDBY);
        else if (command == 3)
            replyTokens = setPowerState(PowerCommand.RESTART_GUI);
        else if (command == 4)
            replyTokens = setPowerState(PowerCommand.REBOOT);
        else if (command == 5)
            return executeSsh("shutdown -r now");

        // Any non-empty reply counts as success, and its content is not inspected.
        if (replyTokens != null && replyTokens.size() > 0)
            return true;

        return false;
    }

    // Save auto timer
    public boolean saveAutoTimer(AutoTimer pAutoTimer, AutoTimer pOldAutoTimer, Context context)
    {
        // autoTimerMode chooses between the web interface and editing the autotimer XML file
        // directly.
        if (autoTimerMode)
        {
            // Web Interface
            String queryRaw = "autotimer/edit?name=" + Enigma2Client.urlEncode(pAutoTimer.getName());
            if (pAutoTimer.name != null && pAutoTimer.name.length() > 0)
                queryRaw += "&id=" + pAutoTimer.name;

            queryRaw += "&match=" + Enigma2Client.urlEncode(pAutoTimer.getChannelName());
            queryRaw += "&enabled=" + Enigma2Client.urlEncode(pAutoTimer.getEnabledString());
            queryRaw += "&timespanFrom=" + Enigma2Client.urlEncode(pAutoTimer.getSearchText());
            queryRaw += "&timespanTo=" + Enigma2Client.urlEncode(pAutoTimer.getChannelRef());

            long startTime = pAutoTimer.getStartTimeSeconds();
            // A zero start is sent as an empty "after" value rather than as 0.
            if (startTime == 0)
                queryRaw += "&after=";
            else
                queryRaw += "&after=" + startTime;

            // Default end: 2038-01-01 00:00 CET
            long endTime = pAutoTimer.getEndTimeSeconds();
            if (endTime == 0)
                queryRaw += "&before=2145913200";
            else
                queryRaw += "&before=" + endTime;

            queryRaw += "&searchType=" + Enigma2Client.urlEncode(pAutoTimer.getSearchType());
            queryRaw += "&searchCase=" + Enigma2Client.urlEncode(pAutoTimer.getCaseSensitivity());
            queryRaw += "&encoding=" + Enigma2Client.urlEncode(pAutoTimer.getCharset());
            queryRaw += "&justplay=" + (pAutoTimer.justPlay ? "1" : "0");
            queryRaw += "&overrideAlternatives=" + pAutoTimer.overrideAlternatives;
            queryRaw += "&maxduration=" + pAutoTimer.getDurationString();
            queryRaw += "&counter=" + pAutoTimer.maxEvents;
            queryRaw += "&offset=" + pAutoTimer.serviceRefPair;
            // "shutdown" in this value is always sent as "deepstandby".
            queryRaw += "&afterevent=" + Enigma2Client.urlEncode(
                    pAutoTimer.getAfterEventAction().replace("shutdown", "deepstandby"));

            String loc = pAutoTimer.getBouquetName();
            // A trailing slash is ensured, so " /media/hdd/movie " becomes "/media/hdd/movie/". A
            // null location, or one that is only "/", sends an empty value.
            if (loc != null && loc.length() > 0 && !loc.trim().endsWith("/"))
                loc = loc.trim() + "/";

            queryRaw += "&location=";

            if (loc != null && !loc.trim().equals("/"))
                queryRaw += loc;

            queryRaw += "&avoidDuplicateDescription=" + pAutoTimer.avoidDuplicateDescription;

            queryRaw += "&vps_enabled=" + (pAutoTimer.vpsEnabled ? "1" : "0");
            queryRaw += "&series_labeling=" + (pAutoTimer.seriesLabeling ? "1" : "0");
            queryRaw += "&tag=" + Enigma2Client.urlEncode(pAutoTimer.getComment());
            queryRaw += "&services=" + Enigma2Client.urlEncode(pAutoTimer.getServicesString());
            queryRaw += "&bouquets=" + Enigma2Client.urlEncode(pAutoTimer.getBouquetsString());

            boolean filterPresentTitle = false;
            boolean filterPresentDescription = false;
            boolean filterPresentShortdescription = false;
            boolean filterPresentDayofweek = false;

            // Each include filter is sent under its own key. The flags record which of the four
            // indexed keys appeared.
            for (AutoTimerFilter filter : pAutoTimer.getIncludeFilters())
            {
                queryRaw += "&" + filter.key + "=" + Enigma2Client.urlEncode(filter.getValue());

                if (filter.getKeyIndex() == 0)
                    filterPresentTitle = true;
                else if (filter.getKeyIndex() == 1)
                    filterPresentDescription = true;
                else if (filter.getKeyIndex() == 2)
                    filterPresentShortdescription = true;
                else if (filter.getKeyIndex() == 3)
                    filterPresentDayofweek = true;
            }

            // Each of the four keys is always present in the query, empty when no filter with that
            // index exists.
            if (!filterPresentTitle)
                queryRaw += "&title=";

            if (!filterPresentDescription)
                queryRaw += "&description=";

            if (!filterPresentShortdescription)
                queryRaw += "&shortdescription=";

            if (!filterPresentDayofweek)
                queryRaw += "&dayofweek=";

            // The flags are reset so the exclude pass is tracked independently of the include
            // pass.
            filterPresentTitle = false;
            filterPresentDescription = false;
            filterPresentShortdescription = false;
            filterPresentDayofweek = false;

            for (AutoTimerFilter filter : pAutoTimer.getExcludeFilters())
            {
                // Exclude filters use the same keys prefixed with "!".
                queryRaw += "&!" + filter.key + "=" + Enigma2Client.urlEncode(filter.getValue());

                if (filter.getKeyIndex() == 0)
                    filterPresentTitle = true;
                else if (filter.getKeyIndex() == 1)
                    filterPresentDescription = true;
                else if (filter.getKeyIndex() == 2)
                    filterPresentShortdescription = true;
                else if (filter.getKeyIndex() == 3)
                    filterPresentDayofweek = true;
            }

            if (!filterPresentTitle)
                queryRaw += "&!title=";

            if (!filterPresentDescription)
                queryRaw += "&!description=";

            if (!filterPresentShortdescription)
                queryRaw += "&!shortdescription=";

            if (!filterPresentDayofweek)
                queryRaw += "&!dayofweek=";

            List<?> replyTokens = queryWithParser(queryRaw, new SimpleXmlParser("e2simplexmlresult"));

            // Success is read from a single result element, in the same way as in sendMessage.
            if (replyTokens != null && replyTokens.size() == 1)
            {
                lastResponse = ((SimpleXmlResult) replyTokens.get(0)).message;

                if (pOldAutoTimer != null)
                    EpgManager.log("Change Autotimer: " + pAutoTimer.getName() + " -> " + lastResponse, false, false,
                            false);
                else
                    EpgManager.log("Add Autotimer: " + pAutoTimer.getName() + " -> " + lastResponse, false, false,
                            false);

                return ((SimpleXmlResult) replyTokens.get(0)).success;
            }

            return false;
        }
        else
        {
            // FTP
            FTPClient ftpClient = connectFtp(true);

            if (ftpClient != null)
            {
                InputStream is = null;

                try
                {
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(2);
                    ftpClient.setFileTransferMode(2);

                    is = ftpClient.retrieveFileStream("/etc/enigma2/autotimer.xml");

                    if (is != null)
                    {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

                        try
                        {
                            // These features are turned off before parsing the file. A parser that
                            // rejects them throws ParserConfigurationException, which is ignored,
                            // and parsing proceeds with its defaults.
                            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        }
                        catch (ParserConfigurationException e)
                        {
                            // Parser does not support these features
                        }

                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

                        Document doc = dBuilder.parse(is);

                        // Write the timer into the document
                        updateTimerNode(doc, findTimerNode(doc.getDocumentElement(), pOldAutoTimer), pAutoTimer);

                        TransformerFactory transformerFactory = TransformerFactory.newInstance();
                        Transformer transformer = transformerFactory.newTransformer();

                        StringWriter sw = new StringWriter();
                        StreamResult result = new StreamResult(sw);
                        DOMSource source = new DOMSource(doc);
                        // The edited DOM is serialised to a string so it can be uploaded after the
                        // download stream is closed.
                        transformer.transform(source, result);

                        // Convert to string
                        String timerXml = sw.toString();

                        ftpClient.completePendingCommand();
                        is.close();
                        ftpClient.logout();

                        // Reconnect and upload the edited file
                        ftpClient = connectFtp(true);

                        ftpClient.setFileType(2);
                        ftpClient.setFileTransferMode(2);

                        // getBytes() uses the platform default charset, which on Android is UTF-8.
                        InputStream inputStream = new ByteArrayInputStream(timerXml.getBytes());

                        try
                        {
                            ftpClient.changeWorkingDirectory("/etc/enigma2/");

                            return ftpClient.storeFile("autotimer_test.xml", inputStream);
                        }
                        finally
                        {
                            // Close input stream
                            inputStream.close();
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure while reading, parsing or uploading is only logged, and the
                    // method returns false.
                    EpgManager.log("Exception saving autotimer.xml", false, false, false);
                    EpgManager.log(e.getClass().toString(), false, false, false);
                    EpgManager.log(e.getMessage(), false, false, false);
                }
                finally
                {
                    try
                    {
                        // Closing errors are swallowed so that cleanup cannot replace the return
                        // value.
                        if (is != null)
                            is.close();

                        ftpClient.logout();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }

        // Also reached when the FTP connection or the file stream is null.
        return false;
    }

    /*****
     * Checks whether the list holds an entry with the same value
     *****/
    public final boolean containsServiceRef(List<NamedValue> refs, NamedValue ref)
    {
        // Only the value fields are compared, and names are ignored. An empty list returns false,
        // and a null ref or a null value in the list throws.
        boolean contained = false;

        for (NamedValue r : refs)
        {
            if (r.value.equals(ref.value))
            {
                contained = true;
                break;
            }
        }

        return contained;
    }

	public boolean removeAutotimer(AutoTimer timer) {
		List<?> results = queryWithParser("autotimer/remove?id=" + timer.name, new SimpleXmlParser("e2simplexmlresult"));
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
			String url = "/web/mediaplayerplay?file=" + urlEncode(streamText);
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
					initSsl();
				}
				String baseUrl = buildUrlFromSettings();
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
				connection = openConnection2(baseUrl, url, sessionToken, false, useAuthentication, user,
						prefs.getSharedPreferences().getString(passwordKey, ""), true, 15000, 60000);
				connection.setInstanceFollowRedirects(true);
				EpgManager.log("Calling Screenshot URL: " + buildUrlFromSettings() + url, false, false, false);
				connection.connect();
				// The bitmap is decoded before the finally block disconnects.
				return BitmapFactory.decodeStream(connection.getInputStream());
			} catch (Exception e) {
				this.setErrorMessage(e.getClass() + " " + e.getMessage());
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
			TimerApiParser parser = new TimerApiParser();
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
		this.setErrorMessage("");
		List<?> results = queryWithParser("/web/signal", new FrontendStatusParser("e2frontendstatus"));
		if (results != null && results.size() == 1) {
			// A zero total while the box is in standby marks the result complete. Otherwise the device
			// info URL goes into the message, when it is available.
			if (((ProgressInfo) results.get(0)).total == 0 && this.isInStandby()) {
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
		this.setErrorMessage("");
		String url = getApiBasePath() + "addbouquet?name=" + urlEncode(bqtName);
		// mode=0 is sent for radio lists and mode=1 for TV lists, the same in every bouquet call
		// below.
		if (isRadioList)
			url += "&mode=0";
		else
			url += "&mode=1";
		List<?> results = queryWithParser(url,  newResultParser());
		if (results != null && results.size() == 1) {
			// On failure the receiver's message is handed to setErrorMessage, which was cleared
			// at the start.
			if (!((SimpleXmlResult)results.get(0)).success)
				this.setErrorMessage(((SimpleXmlResult)results.get(0)).message);
			return ((SimpleXmlResult)results.get(0)).success;
		}
		return false;
	}

	public boolean removeService(String sRef, String sRefToRemove, boolean isRadioList) {
		this.setErrorMessage("");
		String url = getApiBasePath() + "removeservice?sBouquetRef=" + urlEncode(sRef) + "&sRef=" + urlEncode(sRefToRemove);
		if (isRadioList)
			url += "&mode=0";
		else
			url += "&mode=1";
		List<?> results = queryWithParser(url, newResultParser());
		if (results != null && results.size() == 1) {
			if (!((SimpleXmlResult)results.get(0)).success)
				this.setErrorMessage(((SimpleXmlResult)results.get(0)).message);
			return ((SimpleXmlResult)results.get(0)).success;
		}
		return false;
	}

	public boolean addServiceToBouquet(String boquetRef, String sRef, String sRefBqtTo, boolean isRadioList) {
		this.setErrorMessage("");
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
					this.setErrorMessage(message);
				}
			}
			return ((SimpleXmlResult)results.get(0)).success;
		}
		return false;
	}

	public boolean moveBouquet(String sBouquetRef, int position, boolean isRadioList) {
		this.setErrorMessage("");
		String url = getApiBasePath() + "movebouquet?sBouquetRef=" + urlEncode(sBouquetRef) + "&position=" + position;
		if (isRadioList)
			url += "&mode=0";
		else
			url += "&mode=1";
		List<?> results = queryWithParser(url, newResultParser());
		if (results != null && results.size() == 1) {
			if (!((SimpleXmlResult)results.get(0)).success)
				this.setErrorMessage(((SimpleXmlResult)results.get(0)).message);
			return ((SimpleXmlResult)results.get(0)).success;
		}
		return false;
	}

	public boolean moveService(String sBouquetRef, String sRef, int position, boolean isRadioList) {
		this.setErrorMessage("");
		String url = getApiBasePath() + "moveservice?sBouquetRef=" + urlEncode(sBouquetRef) + "&sRef=" + urlEncode(sRef) + "&position=" + position;
		if (isRadioList)
			url += "&mode=0";
		else
			url += "&mode=1";
		List<?> results = queryWithParser(url, newResultParser());
		if (results != null && results.size() == 1) {
			if (!((SimpleXmlResult)results.get(0)).success)
				this.setErrorMessage(((SimpleXmlResult)results.get(0)).message);
			return ((SimpleXmlResult)results.get(0)).success;
		}
		return false;
	}

	public boolean renameService(String newName, String sBouquetRef, String sRef, String sRefBefore, boolean isRadioList) {
		this.setErrorMessage("");
		String url = getApiBasePath() +  "renameservice?";
		if (sBouquetRef == null) {
			url += "&sRef=" + sRef;
		} else {
			url += "sBouquetRef=" + urlEncode(sBouquetRef) + "&sRef=" + urlEncode(sRef) +
			"&sRefBefore=" + urlEncode(sRefBefore);
		}
		url += "&newName=" + urlEncode(newName);
		
		if (isRadioList)
			url += "&mode=0";
		else
			url += "&mode=1";
		List<?> results = queryWithParser(url, newResultParser());
		if (results != null && results.size() == 1) {
			if (!((SimpleXmlResult)results.get(0)).success)
				this.setErrorMessage(((SimpleXmlResult)results.get(0)).message);
			return ((SimpleXmlResult)results.get(0)).success;
		}
		return false;
	}

	public boolean addMarkerToBouquet(ServiceGroup bouquet, String newName, String sRefBefore) {
		this.setErrorMessage("");
		String url = getApiBasePath() + "addmarkertobouquet?sBouquetRef=" + urlEncode(bouquet.getServiceRef()) + "&Name=" + urlEncode(newName);
		if (sRefBefore != null) {
			url += "&sRefBefore=" + sRefBefore;
		}
		List<?> results = queryWithParser(url, newResultParser());
		if (results != null && results.size() == 1) {
			if (!((SimpleXmlResult)results.get(0)).success)
				this.setErrorMessage(((SimpleXmlResult)results.get(0)).message);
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

	public final boolean canAccess(int statusCode) {
		// Any 2xx status counts, including 204. Redirects do not.
		return statusCode >= 200 && statusCode < 300;
	}

    /**
     * The scheme, credentials, host and port that buildStreamUrl gives for these arguments,
     * without the path: the base for a file download from the streaming server.
     */
    public String buildFileUrl(String user, String reference, String movie, boolean transcoding, boolean directplay) {
        final String url = buildStreamUrl(user, reference, movie, transcoding, directplay);
        final int path = url.indexOf('/', url.indexOf("://") + 3);
        return path < 0 ? url : url.substring(0, path);
    }

    /**
     * A host counts as set when it holds more than blanks.
     */
    public static boolean isHostSet(final String host) {
        return host != null && host.trim().length() > 0;
    }

    /**
     * Hands any Throwable on without declaring it, so callers can write "throw rethrow(t)".
     */
    public static RuntimeException rethrow(final Throwable t) {
        Enigma2Client.<RuntimeException>throwUnchecked(t);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(final Throwable t) throws T {
        throw (T) t;
    }
}
