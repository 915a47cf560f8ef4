package app.enigma.web;

import android.annotation.SuppressLint;
import android.content.Context;

import app.listeners.Preferences;
import app.database.EpgDatabase;
import app.listeners.api.SimpleXmlParser;
import app.listeners.api.SimpleXmlResult;
import app.listeners.api.TagRequest;
import app.listeners.api.request.ApiResponseFlag;
import app.listeners.api.request.TimerApiRequest;
import app.listeners2.TimerItem;
import app.model2.EpgEvent;
import app.model2.NamedValue;
import e.a.a.b.a.c_2;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@SuppressLint("DefaultLocale")
public class Enigma2Client
{
    public static String   unreachableError = "ENETUNREACH";
    public static Enigma2Client instance;
    public String lastResponse = "Unknown";

    public boolean deleteTimer(EpgEvent event) {
        if (event != null) {
            event.prepare();
            long oldStart = event.getBeginTime();
            long oldEnd = event.getEndTime();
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
        boolean timerChange = oldEvent != null && oldEvent.startDate != null && oldEvent.endDate != null
                && now.after(oldEvent.startDate) && now.before(oldEvent.endDate);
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
            String description = event.description;
            if (description == null || description.length() == 0) {
                description = event.descriptionExtended;
            }
            // Only the retry path shortens the description, to 250 characters plus "...", so 253
            // in all.
            if (workaround && description != null && description.length() > 250) {
                description = description.substring(0, 250) + "...";
            }
            String dirName = "&dirname=" + event.directory;
            Preferences prefs = Preferences.peekInstance();
            String movieDirKey = prefs.toProfileKey("edittext_movie_dir");
            String movieDir = prefs.getPrefs().getString(movieDirKey, "/hdd/movie").trim();
            if (!movieDir.endsWith("/")) {
                movieDir += "/";
            }
            String recordPath = event.directory;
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
            new StringBuilder("Timer: Adding timer from ").append(EpgDatabase.getDateTimeFormat().format(event.startDate))
                    .append(" to ").append(EpgDatabase.getDateTimeFormat().format(event.endDate)).toString();
            String timerParams = urlFrag + "&begin=" + event.getBeginTime() + "&end=" + event.getEndTime()
                    + "&name=" + urlEncode(event.getTitle()) + "&description=" + urlEncode(description) + dirName
                    + "&tags=" + urlEncode(event.getTags()) + "&disabled=" + afterEvent
                    + "&justplay=" + event.getJustPlay() + "&afterevent=" + event.getAfterEvent()
                    + "&repeated=" + event.getRepeated() + "&always_zap=" + event.alwaysZap;
            if (oldEvent != null) {
                url = timerParams + "&eit=" + oldEvent.eit + "&channelOld=" + urlEncode(oldEvent.getServiceRef())
                        + "&beginOld=" + oldEvent.getBeginTime() + "&endOld=" + oldEvent.getEndTime()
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
                            if (it.startDate != null && event.eventStart != null
                                    && EpgDatabase.getDateFormat().format(event.eventStart.getTime()).equals(EpgDatabase.getDateFormat().format(it.startDate.getTime()))
                                    ) {
                                EpgManager.log("EIT found: " + it.eventId + " EIT name: " + it.getTitle(), false, false, false);
                                eit = it.eventId;
                                break;
                            }
                        }
                        if (eit == null) {
                            for (EpgEvent it : result) {
                                if (it.startDate != null && it.endDate != null && event.startDate != null && event.endDate != null
                                        && event.startDate.getTime() <= it.startDate.getTime()
                                        && event.endDate.getTime() >= it.endDate.getTime()
                                        ) {
                                    EpgManager.log("EIT found (fallback): " + it.eventId + " EIT name: " + it.getTitle(), false, false, false);
                                    eit = it.eventId;
                                    break;
                                }
                            }
                        }
                    }
                    if (eit != null) {
                        List<?> vpsResult2;
                        event.eventId = eit;
                        event.eit = eit;
                        Preferences prefs3 = Preferences.peekInstance();
                        String vpsOpenwebifKey = prefs3.toProfileKey("vps_openwebif");
                        // The add by event ID goes to /api when the vps_openwebif preference is
                        // set and isApiSupported() holds, otherwise to the vpsplugin path.
                        // vpsplugin_overwrite follows vpsOverwrite.
                        if (prefs3.getPrefs().getBoolean(vpsOpenwebifKey, false) && isApiSupported()) {
                            String vpsUrl = "/api/timeraddbyeventid?sRef=" + urlEncode(channelName) + "&eventid=" + eit + "&eit=" + eit;
                            vpsResult2 = queryWithParser(event.vpsOverwrite ? vpsUrl + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=1" : vpsUrl + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=0", new TimerApiRequest());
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
                                    event.setBeginTime(timer.beginTime);
                                    event.setEndTime(timer.endTime);
                                    // The timer created by event ID is changed once more with this
                                    // event's name, description, directory and tags, keeping the
                                    // begin and end the receiver assigned. Passing
                                    // forceReCreateTimer=true keeps the call out of the VPS check
                                    // above. A failure here is only logged.
                                    boolean result2 = sendTimer(event, ctx, timer.toEvent(), true, false);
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
                result3 = queryWithParser(event.vpsOverwrite ? event.isVps() ? url + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=1" : url + "&vpsplugin_enabled=0&vpsplugin_time=-1&vpsplugin_overwrite=1" : event.isVps() ? url + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=0" : url + "&vpsplugin_enabled=0&vpsplugin_time=-1&vpsplugin_overwrite=0", new TimerApiRequest());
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
        c_2 ftp = connectFtp(true);
        boolean success = false;
        if (ftp != null) {
            InputStream input = null;
            try {
                ftp.h();
                ftp.a(2);
                ftp.b(2);
                input = ftp.g(ftppath);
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
                    ftp.f();
                    input.close();
                    ftp.g();
                    // The upload uses a new connection from connectFtp(true), opened after the
                    // read stream is closed.
                    ftp = connectFtp(true);
                    ftp.a(2);
                    ftp.b(2);
                    // getBytes() encodes with the platform default charset.
                    ByteArrayInputStream readTotal = new ByteArrayInputStream(total.toString().getBytes());
                    try {
                        ftp.c(ftpdir);
                        // On the FTP path only this upload result can make the method return true.
                        // Exceptions are logged and leave it false.
                        success = ftp.a(ftpname, readTotal);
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
                    ftp.g();
                } catch (IOException e5) {
                }
            }
        }
        return success;
    }

}
