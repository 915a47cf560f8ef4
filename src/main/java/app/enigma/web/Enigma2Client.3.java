package app.enigma.web;

import android.annotation.SuppressLint;
import android.content.Context;
import app.database.EpgDatabase;
import app.listeners.Preferences;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.SAXParser;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

@SuppressLint("DefaultLocale")
public class Enigma2Client {

    public static String unreachableError = "ENETUNREACH";

    public static Enigma2Client instance = null;
    public SAXParser saxParser = null;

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
            Log2.logMessage("Updating picons from receiver... ");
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
                        client.h();
                        client.a(2);
                        client.b(2);

                        if (Log2.getInstance(context).useHdIcon()) {
                            Log2.logMessage("Using XXHDPI picons if available");
                            hdPicWidth = 220;
                        }

                        Log2.getInstance(context).notifyListeners("PROGRESS_PICON_START", notificationId);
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
                            Log2.logMessage("Scanning dir: " + folder);
                            FTPFile[] listFiles = client.f(folder);
                            for (FTPFile file : listFiles) {
                                if (!file.b() && file.a().toLowerCase().endsWith(".png"))
                                    piconNames.add(file.a());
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
                                Log2.getInstance(context).notifyListeners("PROGRESS_PICON_COUNT", x++);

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
                                    InputStream iStream = client.g(piconPath);
                                    try {
                                        // Lookup order: the exact name, the alternative name, a
                                        // search of the file index, the part before "::", then the
                                        // four buildPiconName variants. The first stream found
                                        // wins.
                                        if (iStream == null && alternative_name != null) {
                                            piconPath = folder + "/" + alternative_name;
                                            iStream = client.g(piconPath);
                                        }

                                        // The index covers every .png name listed so far,
                                        // including names from earlier folders.
                                        Map<String, String> piconfiles = Log2.buildPiconIndex(piconNames);
                                        // Look the picon up by name in the index of the found files
                                        if (iStream == null) {
                                            // The first index search uses the map value for this
                                            // key, not the service reference.
                                            String fileName = Log2.findPicon(piconfiles, picons.get(sref));
                                            //Try alternative name method 2
                                            if (fileName == null) {
                                                if (sref.contains("::")) {
                                                    fileName = Log2.findPicon(piconfiles, sref.substring(0, sref.indexOf("::")).replace(":", "_") + ".png");
                                                }
                                            }
                                            //Try alternate names..
                                            if (fileName == null) {
                                                fileName = Log2.findPicon(piconfiles, buildPiconName(serviceRef, false, false));
                                            }
                                            if (fileName == null) {
                                                fileName = Log2.findPicon(piconfiles, buildPiconName(serviceRef, true, false));
                                            }
                                            if (fileName == null) {
                                                fileName = Log2.findPicon(piconfiles, buildPiconName(serviceRef, false, true));
                                            }
                                            if (fileName == null) {
                                                fileName = Log2.findPicon(piconfiles, buildPiconName(serviceRef, true, true));
                                            }
                                            if (fileName != null) {
                                                piconPath = folder + "/" + fileName;
                                                iStream = client.g(piconPath);
                                            }
                                        }

                                        // Try the part of the service reference before "::" directly
                                        if (iStream == null) {
                                            if (sref.contains("::")) {
                                                alternative_name = sref.substring(0, sref.indexOf("::")).replace(":", "_") + ".png";
                                                if (alternative_name != null) {
                                                    piconPath = folder + "/" + alternative_name;
                                                    iStream = client.g(piconPath);
                                                }
                                            }
                                        }

                                        //Try alternate names..
                                        if (iStream == null) {
                                            piconPath = folder + "/" + buildPiconName(serviceRef, false, false);
                                            iStream = client.g(piconPath);
                                        }
                                        if (iStream == null) {
                                            piconPath = folder + "/" + buildPiconName(serviceRef, true, false);
                                            iStream = client.g(piconPath);
                                        }
                                        if (iStream == null) {
                                            piconPath = folder + "/" + buildPiconName(serviceRef, false, true);
                                            iStream = client.g(piconPath);
                                        }
                                        if (iStream == null) {
                                            piconPath = folder + "/" + buildPiconName(serviceRef, true, true);
                                            iStream = client.g(piconPath);
                                        }

                                    } catch (Exception e) {
                                        Log2.logError("Exception retrieving file", e);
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
                                                Log2.getInstance(context).useHdIcon() ? 400 : 200));
                                        max_width = max_width > width ? max_width : width;
                                        client.f();
                                        scannedPicons.add(sref);
                                        activeCount++;
                                    } else {
                                        Log2.logMessage("No picon found for: " + picons.get(sref) + " / " + sref + " Folder: " + folder);
                                    }
                                }
                            }

                            if (max_width > Preferences.getInstance(context).getProfileLong("maxPiconWidth", 0l)) {
                                Preferences.getInstance(context).putProfileLong("maxPiconWidth", max_width);
                            }
                        }
                    } catch (OutOfMemoryError ex) {
                        Log2.logMessage("Exception loading picons: Out of memory");
                    } catch (IOException ex) {
                        Log2.logError("IOException loading picons", ex);
                    } finally {
                        // Always disconnect; errors while disconnecting are ignored
                        try {
                            Log2.logMessage("DEBUG: Before disconnect");
                            client.g();
                            Log2.logMessage("DEBUG: After disconnect");
                            Log2.logMessage("Picons found: " + foundPicons + " / " + picons.size());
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

}
