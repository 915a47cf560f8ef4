package app.enigma.web;

import android.annotation.SuppressLint;
import android.util.JsonReader;
import app.listeners.Preferences;
import app.enigma.client.parser.PlainResultParser;
import app.enigma.client.parser.SessionEntry;
import app.enigma.client.parser.XmlSessionHandler;
import app.enigma.client.parser.json.JsonResultParser;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import javax.xml.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Handles the low level communication with the Enigma2 receiver
 */
@SuppressLint("DefaultLocale")
public class Enigma2Client {

    public static String unreachableError = "ENETUNREACH";

    public String address;

    public SAXParser mSaxParser = null;
    public boolean busy = false;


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
            if (responseCode == 401 && (EpgManager.getInstance().isAuthRetryEnabled() || EpgManager.getInstance().isAuthFallbackEnabled())) {
       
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
                    reader = mSaxParser.getXMLReader();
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
                    reader = mSaxParser.getXMLReader();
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
                setCurrentChannel(connection.getResponseCode()+"/"+connection.getResponseMessage()+ " " +x.getClass() + " " + x.getMessage() 
                        + " URL: " + buildUrl(useHttps, host, port) + url);
            }catch (Exception e2) {

                setCurrentChannel(buildUrl(useHttps, host, port) + url + " / " +x.getClass() + " " + x.getMessage());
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

}
