package app.enigma.web;

import android.annotation.SuppressLint;
import android.content.Context;
import app.enigma.api.AlternativeServiceHandler;
import app.enigma.api.BouquetRequest;
import app.enigma.api.PlainResultParser;
import app.enigma.api.ServiceHandler;
import app.enigma.api.ServiceRequest;
import app.enigma.api.SimpleXmlResult;
import app.enigma.api.TimerXmlHandler;
import app.ftp.FtpClient;
import app.listeners.Preferences;
import app.model.JsonResultParser;
import app.model2.ServiceGroup;
import app.model2.Service2;
import app.util.Strings;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@SuppressLint("DefaultLocale")
public class Enigma2Client {

    public static String unreachableError = "ENETUNREACH";
    public static Enigma2Client instance;
    public String message;
    public List<String> items;
    public String lastResponse = "Unknown";
    public boolean autoTimerMode = true;
    public SAXParser saxParser = null;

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


                    List<Service2> s = (List<Service2>) queryWithParser(Strings.concatWith(serviceRef, new StringBuilder("/web/getservices?sRef=")), new AlternativeServiceHandler("e2service"));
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
            FtpClient ftpClient = connectFtp(true);
            InputStream is = null;
            List<?> result = null;

            if (ftpClient != null) {
                try {

                    ftpClient.connect();
                    ftpClient.setTransferMode(2);
                    ftpClient.setFileType(2);
                    is = ftpClient.retrieveFile("/etc/enigma2/autotimer.xml");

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
                        ftpClient.endTransfer();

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
        setCurrentChannel("");

        String requestUrl = getApiBasePath() + "removebouquet?sBouquetRef=" + urlEncode(name);
        List<SimpleXmlResult> status;

        if(delete){
            // mode=0 is sent when delete is true, mode=1 otherwise.
            requestUrl = Strings.appendParam(requestUrl, "&mode=0");
        }
        else{
            requestUrl = Strings.appendParam(requestUrl, "&mode=1");
        }

        status = (List<SimpleXmlResult>) queryWithPlainParser(requestUrl, newResultParser());

        // Anything other than exactly one status entry counts as failure.
        if(status == null || status.size() != 1){
            return false;
        }
        else{
            if (!status.get(0).success) {
                setCurrentChannel(status.get(0).message);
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

    public List<?> queryWithParser(String s, JsonResultParser parser)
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
        return callUrlAndGetObjects(s, parser, useHttps, user, password, host, port, jsonParser, openWebIfAuth, sessionToken, connectTimeout, socketTimeout, null);
    }

}
