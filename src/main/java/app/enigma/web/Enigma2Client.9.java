package app.enigma.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.listeners.Preferences;
import app.model2.EpgEvent;
import app.model2.SearchHit;
import app.model2.Service2;
import app.enigma.net.HttpRequest;
import app.enigma.net.SimpleXmlResult;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The model names are lowered with the default locale, which lint's DefaultLocale check would
 * otherwise flag.
 */
@SuppressLint("DefaultLocale")
public class Enigma2Client
{
    public static String     unreachableError = "ENETUNREACH";
    public static Enigma2Client instance;
    public String lastResponse = "Unknown";
    public List<String> bouquetRefs;
    public String address;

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
            for (int i = 0; i < (keyIndex + 1); i++)
            {
                keys.add(keyNumber);
            }

            // Wait before pressing the same key as last time again
            if (keys.size() > 0 && this.address != null && keys.get(0).equals(this.address))
            {
                // The pause keeps this character's presses from being taken as more presses of the
                // previous character on the same key.
                try{Thread.sleep(1000);} catch (InterruptedException e){}
            }

            for (String key_ : keys)
            {
                queryWithRequest("/web/remotecontrol?command=" + key_, new HttpRequest("e2remotecontrol"));
                // address holds the key number last sent, so the next call can spot a repeat of
                // the same key.
                this.address = key_;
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
                        if (this.bouquetRefs == null)
                        {
                            // The model list is built on the first automatic play/pause and kept
                            // in bouquetRefs. Later calls reuse it.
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
                            this.bouquetRefs = boxindex1;
                        }

                        List<String> boxindex = this.bouquetRefs;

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

            List<?> responses = queryWithRequest(request, new HttpRequest("e2remotecontrol"));
            // Only a single-element response counts as an answer. Null, empty or several responses
            // give false.
            if (responses != null && responses.size() == 1)
            {
                this.lastResponse = ((SimpleXmlResult) responses.get(0)).message;
                Log2.log("RC command: " + event.title + " -> " + this.lastResponse, false, false, false);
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
        boolean directplay = Log2.getInstance(activity).isDirectPlay();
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
        Log2.log("Stream URL: " + request.replaceFirst("://[^/@]*@", "://***@"), false, false, false);
        playerIntent.setDataAndType(Uri.parse(request), "video/*");
        boolean hasStarted = false;
        if (Log2.getInstance(activity).isVlcPlayer() ) {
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

        else if (Log2.getInstance(activity).isDirectPlay()) {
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
    public static String buildAuthPrefix(Activity activity, boolean transcoding)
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
                if (transcodingPrefs.getPrefs().getBoolean(k, authCheckbox) && !Log2.getInstance(activity).isDirectPlay()) {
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
        if (streamPrefs.getPrefs().getBoolean(k, authCheckbox) && !Log2.getInstance(activity).isDirectPlay()) {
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
            String  eventUrl        = service.eventUrl2;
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
                    Log2.log("getIPTVURL Error" + e.getMessage(), false, false, false);
                }

            }

            if (eventUrl != null && request.endsWith(":" + eventUrl))
                request = request.substring(0, request.lastIndexOf(":" + eventUrl));

            Log2.log("Stream URL: " + request + "'", false, false, false);
            playerIntent.setDataAndType(Uri.parse(request), "video/*");

            return startStream(playerIntent, activity, null, request, null, null, null, transcoding, serviceRef, eventUrl, true);
        }
        else
        {
            return startStreamPlayback(activity, serviceRef, null, transcoding, service.eventUrl2, currentEvent);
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
            Log2.log("Fallback host: " + host, false, false, false);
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

}
