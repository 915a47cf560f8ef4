package app.enigma.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import app.listeners.Preferences;
import app.database.EpgDatabase;
import app.model2.NamedValue;
import app.model2.Selectable;
import app.parser.PlainResultParser;
import app.parser.SimpleXmlParser;
import app.parser.SimpleXmlResult;
import app.parser.api.ApiResponseFlag;
import app.parser.api.JsonResultParser;
import app.parser.api.JsonResultParser2;
import e.a.a.b.a.c_2;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class Enigma2Client {
    public static Enigma2Client instance;
    public static String UNREACHABLE_ERROR = "ENETUNREACH";
    public String lastResponse = "Unknown";
    public static int activeCount;
    public StringBuilder sessionResponseBuffer = new StringBuilder();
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
            List<NamedValue> deviceMovietags = getTags();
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

        c_2 ftpClient = connectFtp(true);
        if (ftpClient != null) {
            try {
                ftpClient.h();
                ftpClient.a(2);
                ftpClient.b(2);
                ByteArrayInputStream bufferedReader = new ByteArrayInputStream(builder.toString().getBytes());
                try {
                    ftpClient.c("/etc/enigma2/");
                    return ftpClient.a("movietags", bufferedReader);
                } finally {
                    bufferedReader.close();
                }
            } catch (Exception e) {
                Log2.log("Exception saving movietags", false, false, false);
                Log2.log(e.getClass().toString(),false, false, false);
                Log2.log(e.getMessage(), false, false, false);
            } finally {
                // g() runs whether or not the upload threw, and its IOException is ignored.
                try {
                    ftpClient.g();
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

    public final String buildBaseUrl(boolean secure, String host, String port) {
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

    public final String getBouquetEditorPath() {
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
        Log2.log("Aufnahme geloescht: " + fileName + " -> " + this.lastResponse, false, false, false);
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
                success = this.executeSsh("rm " + quoteForShell(moviePath + movieName) + "*");
            }
        }
        return success;
    }

    private static String quoteForShell(String value) {
        // Closes the quote, adds an escaped quote and reopens it, so it's becomes 'it'\''s'.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    public void downloadPicons(Map<String, String> piconMap, Context context, int totalServices, EpgDatabase epgDatabase) {
        int width;
        Bitmap bitmap;
        Log2.log("Downloading picons...", false, false, false);
        int biggestIcon = 0;
        Log2.getInstance(context).sendProgress("PROGRESS_PICON_START", totalServices);
        Map<String, String> ftpTable = Log2.toFileTable(Log2.getInstance(context).getPiconFileList());
        int index = 0;
        for (Map.Entry<String, String> entry : piconMap.entrySet()) {
            // Progress is sent before the entry is handled, so the counts run from 0 to size - 1.
            Log2.getInstance(context).sendProgress("PROGRESS_PICON_COUNT", index);
            // Look the picon up in the table of the ftp directory contents
            String filename = Log2.findFile(ftpTable, entry.getValue());
            // Picons missing from the ftp listing, or whose bitmap fails to load, are skipped.
            if (filename != null) {
                bitmap = Log2.getInstance(context).loadPicon(entry.getKey(), filename);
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
        Log2.log("getAndSaveCoverFiles", false, false, false);
        c_2 ftpClient = connectFtp(true);
        if (ftpClient != null) {
            try {
                ftpClient.h();
                ftpClient.a(2);
                ftpClient.b(2);
                Log2.getInstance(context).sendProgress("PROGRESS_COVER_START", refs.size());
                for (String coverRef : refs) {
                    try {
                        Log2.getInstance(context).sendProgress("PROGRESS_COVER_COUNT", coverCount);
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
                            inputStream = ftpClient.g(coverUrl);
                            // ... then try png extension
                            if (inputStream == null) {
                                coverUrl = coverBaseName + ".png";
                                Log2.log("getAndSaveCoverFiles: trying " + coverUrl, false, false, false);
                                inputStream = ftpClient.g(coverUrl);
                            }
                            // ... then try the encoded name with jpg
                            if (inputStream == null) {
                                coverUrl = encodeUmlauts(coverBaseName) + ".jpg";
                                Log2.log("getAndSaveCoverFiles: trying " + coverUrl, false, false, false);
                                inputStream = ftpClient.g(coverUrl);
                            }
                            // ... then try encoded png
                            if (inputStream == null) {
                                coverUrl = encodeUmlauts(coverBaseName) + ".png";
                                Log2.log("getAndSaveCoverFiles: trying " + coverUrl, false, false, false);
                                inputStream = ftpClient.g(coverUrl);
                            }
                            if (inputStream == null) {
                                continue;
                            }
                            Log2.log("getAndSaveCoverFiles: Cover found " + coverUrl, false, false, false);
                            Bitmap coverBitmap = getSafeBitmap(inputStream, ftpClient, coverUrl, 500, false, 500);
                            ftpClient.f();
                            epgDatabase.saveCover(coverRef, coverBitmap, null);
                        }
                    } catch (Exception e) {
                        // Reconnect and go on with the next cover
                        Log2.log("Exception loading cover: " + coverFileName, false, false, false);
                        try {
                            ftpClient.g();
                        } catch (IOException e1) {
                        }
                        // The next cover uses the new connection. An OutOfMemoryError below is
                        // only logged, and the loop goes on with the same connection.
                        ftpClient = connectFtp(true);
                    } catch (OutOfMemoryError e) {
                        Log2.log("Exception loading cover: Out of memory " + coverFileName, false, false, false);
                    }
                }
            } catch (Exception e) {
                Log2.log("Exception loading cover: " + coverFileName, false, false, false);
            } catch (OutOfMemoryError e) {
                Log2.log("Exception loading cover: Out of memory " + coverFileName, false, false, false);
            } finally {
                try {
                    ftpClient.g();
                } catch (IOException e) {
                }
            }
        } else {
            Log2.log("ERROR: getAndSaveCoverFiles: No FTP connection", false, false, false);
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
}
