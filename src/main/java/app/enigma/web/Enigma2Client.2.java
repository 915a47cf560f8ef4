package app.enigma.web;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import app.listeners.Preferences;
import app.model2.NamedValue;
import app.model2.NetworkInfo2;
import app.model2.ProgramDetails;
import app.model2.RecentList;
import app.model2.Service2;
import app.model2.Token;
import app.enigma.parser.LocationHandler;
import app.enigma.parser.MovieHandler;
import app.enigma.parser.PowerStateHandler;
import app.enigma.parser.ServiceHandler;
import app.enigma.parser.SimpleXmlParser;
import app.enigma.parser.SimpleXmlResult;
import app.enigma.parser.TagRequest;
import app.enigma.parser.api.ApiResponseFlag;
import app.model.StringHolder;
import de.zenrotec.dreamepg.free.R;
import lib.net.ftp.FtpClient;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import javax.xml.parsers.SAXParser;

@SuppressLint("DefaultLocale")
public class Enigma2Client {

	public static String unreachableError = "ENETUNREACH";
	public static Enigma2Client instance = null;

	public NetworkInfo2 deviceInfo = null;	
	public String address;	

	/**
	 * Last response message from the receiver
	 */
	public String lastResponse = "Unknown";
	public Resources resources;

	public boolean zap(String ref) {
		List<?> simpleXmlResults = queryWithParser("web/zap?sRef=" + ref, new SimpleXmlParser("e2simplexmlresult"));

 		if (simpleXmlResults != null && simpleXmlResults.size() == 1) {
 			lastResponse = ((SimpleXmlResult) simpleXmlResults.get(0)).message;

			EpgManager.log("Play started " + lastResponse, false, false, false);

			return ((SimpleXmlResult) simpleXmlResults.get(0)).success;
		}


		setCurrentChannel(unreachableError);
	    return false;
	}

	public StringBuilder buffer = new StringBuilder();

	// XML Reading
	public SAXParser saxParser = null;

	public List<String> bouquetRefs;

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

	public FtpClient connectFtp(boolean usePassive) {
		
		boolean disabled = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("ftp_disabled"), false);		
		if (disabled)
			return null;

		FtpClient ftpClient = null;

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
			ftpClient = new FtpClient();
			ftpClient.controlEncoding = "UTF-8";
			ftpClient.defaultPort = port;
			ftpClient.connectTimeout = 10000;
			ftpClient.connect(hostname);
			
			String username = Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_user_ftp"), "");
			String password = Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_password_ftp"), "");
			if (!ftpClient.login(username, password)) {
				setCurrentChannel(resources.getString(R.string.WrongPasswordFTP));

				if (!isHostSet(hostname))
					 setCurrentChannel("Connection to server failed");

				return null;
			} else {
				if (usePassive)
					ftpClient.enterPassiveMode();
			}
			return ftpClient;
		} catch (IOException exc) {
			EpgManager.log(exc.getMessage(),false,false,false);
			setCurrentChannel(exc.getMessage());
		} catch (Exception ee) {
			EpgManager.log(ee.getMessage(),false,false,false);

			if (resources!=null)
				setCurrentChannel(resources.getString(R.string.ErrorFTP));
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
			service.setReference("1:7:2:0:0:0:0:0:0:0:(type%20==%202)%20ORDER%20BY%20name");
		} else {
			service.setName(resources.getString(R.string.all_services_tv));
			service.setReference("1:7:1:0:0:0:0:0:0:0:(type%20==%201)%20||%20(type%20==%2017)%20||"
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
                        String basePath = null;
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
	
	
}
