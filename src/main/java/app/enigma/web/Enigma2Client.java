package app.enigma.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import app.listeners.Preferences;
import app.enigma.core.model.DeviceAbout;
import app.model2.EpgEvent;
import app.enigma.core.model.NetworkInfo;
import app.enigma.core.model.PowerState;
import app.enigma.core.model.Service;
import app.enigma.core.model.Tag;
import app.enigma.core.parser.AboutParser;
import app.enigma.core.parser.EpgQuery;
import app.enigma.core.parser.PowerStateHandler;
import app.enigma.core.parser.ServiceHandler;
import app.enigma.core.parser.SimpleXmlParser;
import app.enigma.core.parser.SimpleXmlResult;
import app.enigma.core.parser.TagParser;
import common.text.strings.util.StringUtils;
import remote.storage.ftp.client.api.FileAccess;
import remote.storage.ftp.client.api.FtpClient;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;

/**
 * Client for the receiver's web interface.
 */
@SuppressLint("DefaultLocale")
public class Enigma2Client {

    public static String unreachableError = "ENETUNREACH";

    public static int activeCount;

    public String errorMessage = "Unknown";

    public static Enigma2Client instance;

    public StringBuilder buffer = new StringBuilder();
    public String lastException = "Unknown";
    public String sslProtocol = "SSL";

    public SAXParser saxParser = null;

    public boolean autoTimerMode = true;
    public boolean busy = false;
    public boolean connected;

    public NetworkInfo deviceInfo;

    public String address;

    public static String currentFolder = "";
    public List<String> bouquetRefs;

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
                    newMac = StringUtils.join(newMac, ":");
                }
                newMac = StringUtils.builder(newMac).append(macAddr.charAt(i)).toString();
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
            Log2.log("isReachableFast TRUE " + host, false, false, false);
            return true;
        } catch (final Exception e) {
            Log2.log(StringUtils.builder("ERROR: isReachableFast ").append(e.getMessage()).toString(), false, false, false);
            StringUtils.logAppend(new StringBuilder().append("isReachableFast FALSE ").append(host).append(":"), port, false, false, false);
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
        if (!Log2.getInstance((Context) null).isFlagK() && !Log2.getInstance((Context) null).isFlagL()) {
            // Without flag K or L, reachability comes from the power state, and only the values -1
            // and 2 count as unreachable. With either flag set, the host check below is used.
            final int gr = getPowerState(index);
            if (gr != -1 && gr != 2) {
                Log2.log("isReachableFAST TRUE State: " + gr, false, false, false);
                return true;
            }
            Log2.log(StringUtils.builder("isReachableFAST FALSE ").append(Preferences.peekInstance().getStringForProfile("edittext_host_internal", "", index)).toString(), false, false, false);
            return false;
        }

        return isHostReachable(Preferences.peekInstance().getStringForProfile("edittext_host_internal", "", index));
    }

    public String getDeviceName() {
        final DeviceAbout about = getDeviceAbout();
        if (about != null) {
            return about.deviceName;
        }
        final int profile = Preferences.peekInstance().profileIndex;
        if (getInstance().isReachable2(profile)) {
            // A single space, not null, marks a box that answers but gave no about data. An
            // unreachable box yields null.
            return " ";
        }

        return null;
    }

    public DeviceAbout getDeviceAbout() {
        try {
            final List<?> xmlList = queryWithParser("/web/about", new AboutParser("e2about"));
            // Only a result with exactly one entry is used. As a side effect it stores the tuner
            // count and model in the active profile. Any failure is logged and yields null.
            if (xmlList != null && xmlList.size() == 1) {
                Log2.log("DeviceAbout: " + ((DeviceAbout) xmlList.get(0)).deviceName, false, false, false);
                Preferences.peekInstance().putProfileInt("tuner_count", ((DeviceAbout) xmlList.get(0)).tuners.size());
                Preferences.peekInstance().putProfileString("devicemodel", ((DeviceAbout) xmlList.get(0)).model);
                return (DeviceAbout) xmlList.get(0);
            }
        } catch (final Exception e) {
            StringUtils.logException(e, StringUtils.builder("Exception in getDeviceAbout "), false, false, false);
        }

        Log2.log("DeviceAbout EMPTY", false, false, false);
        return null;
    }

    public List<Service> getServices(final String ref) {
        Log2.log("Get services", false, false, false);
        return (List<Service>) queryWithParser(StringUtils.concat(ref, new StringBuilder().append("/web/getservices?sRef=")), new ServiceHandler("e2service"));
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
        return errorMessage;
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
        final FileAccess fc = connectFtp(true);
        // A failed FTP connection or an IOException while checking the path gives false.
        if (fc != null) {
            try {
                return directoryExists(fc.resolvePath(piconDir));
            } catch (final IOException e) {
                return false;
            }
        }

        return false;
    }

    public void setErrorMessage(final String message) {
        errorMessage = message;
        // The message is stored even when null or empty; only non-empty ones are logged.
        if (message != null && message.length() > 0) {
            Log2.log("ERROR: DreamEPGConnection " + message, true, false, false);
        }
    }

    public List<Tag> getTags() {
        // Any failure yields null rather than an empty list.
        try {
            final List<Tag> xmlList = (List<Tag>) queryWithParser("/web/gettags", new TagParser("e2tag"));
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
            Log2.log("Retrieving webif version", false, false, false);

            final NetworkInfo data = connectWithSettings();
            if (data != null && data.webifVersion != null && data.webifVersion.trim().length() > 0) {
                Preferences.peekInstance().putProfileString("webif", data.webifVersion);
                webif = data.webifVersion;
            } else {
                final DeviceAbout about = getDeviceAbout();
                if (about != null && about.webifVersion != null && about.webifVersion.trim().length() > 0) {
                    Preferences.peekInstance().putProfileString("webif", about.webifVersion);
                    webif = about.webifVersion;
                }
            }

            StringUtils.logConcat("Webif version: ", webif, false, false, false);
        }

        if (webif != null || webif.length() > 0) {
            // True only when the version text contains "owif", ignoring case.
            bGr = webif.toLowerCase().contains("owif");
        }
        return bGr;
    }


    public boolean isPoweredOn() {
        // Defaults to on: a failed request, a missing result or a null state all report powered.
        // Only an explicit state other than "true" reports off.
        boolean powered = true;

        try {
            final List<?> xmlList = queryWithParser("/web/powerstate", new PowerStateHandler("e2powerstate"));
            if (xmlList != null && xmlList.size() == 1) {
                final String state = ((PowerState) xmlList.get(0)).state;
                if (state != null) {
                    powered = "true".equalsIgnoreCase(state.trim());
                }
            }
        } catch (final Exception e) {
        }
        return powered;
    }

    public String parseAutotimer() {
        final List<?> resultList = queryWithParser("autotimer/parse", new SimpleXmlParser("e2simplexmlresult"));

        if (resultList != null && resultList.size() == 1) {
            Log2.log(StringUtils.builder("Autotimer parse result: ").append(errorMessage).toString(), false, false, false);
            // A false state copies the returned info into errorMessage and yields null. Null also
            // comes back when the result is missing or has more than one entry.
            if (((SimpleXmlResult) resultList.get(0)).state) {
                return ((SimpleXmlResult) resultList.get(0)).info;
            }
            errorMessage = ((SimpleXmlResult) resultList.get(0)).info;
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
                queryDefault(StringUtils.concatBuilder("transcoding?bitrate=", bitrate, "&framerate=", framerate, "&resolution=").append(resolution).toString());
                queryDefault("transcoding?bitrate=" + bitrate + "&framerate=" + framerate);
            }
        }
    }

    public boolean checkRecordingDirs() {
        final FtpClient fc = connectFtp(true);
        if (fc == null) {
            return false;
        }
        try {
            // This method only ever sets these flags to true and never clears them, so a directory
            // that has gone keeps its earlier flag. Any IOException stops the remaining probes and
            // returns false.
            if (directoryExists(fc.resolvePath("/hdd/movie/"))) {
                Preferences.peekInstance().putProfileBoolean("hddMovieExists", true);
            }
            if (directoryExists(fc.resolvePath("/media/hdd/movie/"))) {
                Preferences.peekInstance().putProfileBoolean("mediaHddMovieExists", true);
            }

            if (directoryExists(fc.resolvePath("/hdd/movie/.Trash/"))) {
                Preferences.peekInstance().putProfileBoolean("hddTrashDirExists", true);
            }
            if (directoryExists(fc.resolvePath("/media/hdd/movie/.Trash/"))) {
                Preferences.peekInstance().putProfileBoolean("mediaHddTrashDirExists", true);
            }

            if (directoryExists(fc.resolvePath("/hdd/movie/trashcan/"))) {
                Preferences.peekInstance().putProfileBoolean("hddTrashcanDirExists", true);
            }
            if (directoryExists(fc.resolvePath("/media/hdd/movie/trashcan/"))) {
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

    public NetworkInfo tryConnect() {
        try {
            // Cleared first, so a message from an earlier attempt is not reported after a success.
            lastException = "";
            return connectWithSettings();
        } catch (final Exception e) {
            setErrorMessage(e.getMessage());
            final String message = e.getMessage();
            lastException = message;
            if (message != null && message.length() > 0) {
                Log2.log("ERROR: DreamEPGConnection " + message, true, false, false);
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
    public NetworkInfo connectWithSettings() {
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

    public List<Service> getServiceList() {
        // The result is ordered TV bouquets, radio bouquets, all TV services, then all radio
        // services. Radio entries carry isRadio.
        List<Service> fullList = new ArrayList<Service>();

        for (final Service serv : getBouquets(false)) {
            serv.isBouquet = true;
            fullList.add(serv);
        }

        for (final Service serv : getBouquets(true)) {
            serv.isBouquet = true;
            serv.isRadio = true;
            fullList.add(serv);
        }

        // The filter is already percent-encoded, with "%20" for each space.
        String requestStr =
                "1:7:1:0:0:0:0:0:0:0:" +
                        "(type%20==%201)%20||%20(type%20==%2017)%20||%20(type%20==%20195)%20||%20(type%20==%2025)%20ORDER%20BY%20name";

        List<Service> services = getServices(requestStr);
        fullList.addAll(services);

        requestStr = "1:7:2:0:0:0:0:0:0:0:" +
                "(type%20==%202)%20ORDER%20BY%20name";

        services = getServices(requestStr);
        for (final Service serv : services) {
            serv.isRadio = true;
            fullList.add(serv);
        }

        return fullList;
    }

    public List<EpgEvent> searchEvents(final String regExp) {
        return (List<EpgEvent>) queryWithParser(StringUtils.concat(regExp, StringUtils.builder("/web/epgsearch?search=")), new EpgQuery("e2event", false));
    }
}
