// Stand-in for an Enigma2 set-top receiver (not the real device): its web interface. Answers the
// /web/* XML, the /api/* JSON twins, /autotimer, /bouqueteditor, /grab and /file calls that the
// app makes, from ReceiverState, and changes that state on the mutating calls.
package standin.receiver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebInterface {

    public static class Response {
        public final int code;
        public final String type;
        public final byte[] body;

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final ReceiverState st;

    public WebInterface(ReceiverState state) {
        this.st = state;
    }

    public Response handle(String path, Map<String, String> p) throws IOException {
        synchronized (st) {
            if (path.startsWith("/bouqueteditor/")) {
                return bouquetEditor(path.substring(path.lastIndexOf('/') + 1), p, path.contains("/api/"));
            }
            switch (path) {
                case "/web/deviceinfo": return xml(deviceInfo());
                case "/web/about": return xml(about());
                case "/web/powerstate": return xml(powerState(p.get("newstate")));
                // The session id is the same fixed text on every call, whereas a receiver's web
                // interface hands out a generated id.
                case "/web/session": return xml("<e2sessionid>standin-session</e2sessionid>");
                case "/web/getservices": return xml(services(p.get("sRef")));
                case "/web/getallservices": return xml(allServices());
                case "/web/epgservice": return xml(epgService(p.get("sRef")));
                case "/web/epgnownext": return xml(epgNow(p.get("bRef"), true));
                case "/web/epgnow": return xml(epgNow(p.get("bRef"), false));
                case "/web/epgsearch": return xml(epgSearch(p.get("search")));
                case "/web/zap": return zap(p.get("sRef"));
                case "/web/remotecontrol": return remote(p);
                case "/web/message":
                    st.messages.add(p.get("text"));
                    return result(true, "Message sent successfully!");
                case "/web/messageanswer":
                    // The answer comes from the messageAnswerYes flag, not from anyone answering
                    // the message on a screen.
                    return result(true, st.messageAnswerYes ? "Answer is YES!" : "Answer is NO!");
                case "/web/signal": return xml(signal());
                case "/web/timerlist": return xml(timerList());
                // The VPS plugin's timer list is always empty here, whatever timers exist.
                case "/vpsplugin/web/timerlist": return xml("<e2timerlist></e2timerlist>");
                case "/web/timeradd": return timerAdd(p, null);
                case "/web/timerchange": return timerAdd(p, find(p.get("channelOld"), p.get("beginOld"), p.get("endOld")));
                case "/web/timerdelete": return timerDelete(p);
                case "/web/timercleanup": return timerCleanup();
                case "/web/getlocations": return xml(locations());
                case "/web/movielist": return xml(movieList(p.get("dirname")));
                case "/web/moviedelete": return movieDelete(p.get("sRef"));
                case "/web/movierename": return movieRename(p.get("sRef"), p.get("newname"));
                case "/web/movietags": return movieTags(p);
                case "/web/gettags": return xml(tagList(st.tags));
                case "/web/mediaplayerplay":
                    // The file is only recorded in st.played; nothing is played back.
                    st.played.add(p.get("file"));
                    return result(true, "Playback started");
                // The screenshot ignores every request parameter and is always the same small
                // image from tinyPng, not a capture of the screen.
                case "/grab": return new Response(200, "image/png", screenshot());
                case "/file": return download(p.get("file"));
                case "/autotimer": return xml(autoTimers());
                case "/autotimer/edit":
                    st.saveAutoTimer(p);
                    return result(true, "AutoTimer was changed successfully");
                case "/autotimer/remove": return autoTimerRemove(p.get("id"));
                case "/autotimer/parse": return autoTimerParse();
                case "/api/timerlist": return json(timerListJson());
                case "/api/movielist": return json(movieListJson(p.get("dirname")));
                case "/api/movietags": return json("{\"result\": true, \"tags\": " + jsonArray(st.tags) + "}");
                case "/api/timeradd": return apiResult(timerAdd(p, null));
                case "/api/timerchange": return apiResult(timerAdd(p, find(p.get("channelOld"), p.get("beginOld"), p.get("endOld"))));
                default:
                    if (path.length() > 1 && st.service(path.substring(1)) != null) {
                        // Any path that names a known service gets 3008 zero bytes, sixteen
                        // zero-filled 188-byte transport-stream packets, and the answer ends
                        // there, whereas a receiver keeps streaming the service.
                        return new Response(200, "video/mp2t", new byte[188 * 16]);
                    }
                    return new Response(404, "text/plain", bytes("not found: " + path));
            }
        }
    }

    // ---- device and power

    private String deviceInfo() {
        StringBuilder sb = new StringBuilder("<e2deviceinfo>");
        // Versions, tuners, network settings and disk capacity are fixed text here rather than
        // read from hardware. Only the free space follows the temporary folder, via freeGb,
        // rounded down to whole gigabytes and never below 1.
        sb.append(el("e2enigmaversion", "2026-12-01")).append(el("e2imageversion", "4.5"))
                .append(el("e2webifversion", st.webifVersion)).append(el("e2devicename", st.model))
                .append("<e2frontends><e2frontend>").append(el("e2name", "Tuner A")).append(el("e2model", "DVB-S2"))
                .append("</e2frontend><e2frontend>").append(el("e2name", "Tuner B")).append(el("e2model", "DVB-C"))
                .append("</e2frontend></e2frontends><e2network><e2interface>").append(el("e2name", "eth0"))
                .append(el("e2mac", "00:09:34:12:34:56")).append(el("e2dhcp", "True")).append(el("e2ip", "127.0.0.1"))
                .append(el("e2gateway", "127.0.0.1")).append(el("e2netmask", "255.0.0.0"))
                .append("</e2interface></e2network><e2hdds><e2hdd>").append(el("e2model", "ATA Disk"))
                .append(el("e2capacity", "500 GB")).append(el("e2free", freeGb() + " GB")).append(el("e2mount", "/media/hdd"))
                .append("</e2hdd></e2hdds></e2deviceinfo>");
        return sb.toString();
    }

    private long freeGb() {
        return Math.max(1, st.root.getUsableSpace() / 1000000000L);
    }

    private String about() {
        ReceiverState.Service s = st.service(st.currentRef);
        return "<e2abouts><e2about>" + el("e2enigmaversion", "2026-12-01") + el("e2imageversion", "4.5")
                + el("e2webifversion", st.webifVersion) + el("e2model", st.model)
                + el("e2servicename", s == null ? "" : s.name) + el("e2servicereference", st.currentRef)
                + "<e2tunerinfo><e2nim>" + el("name", "Tuner A") + el("type", "DVB-S2") + "</e2nim><e2nim>"
                + el("name", "Tuner B") + el("type", "DVB-C") + "</e2nim></e2tunerinfo></e2about></e2abouts>";
    }

    private String powerState(String newState) {
        if (newState != null) {
            switch (newState.trim()) {
                case "0": st.standby = !st.standby; break;
                case "1": case "5": st.standby = true; break;
                // A reboot only sets the rebooted flag and leaves standby. The server and its
                // state keep running, whereas a receiver actually restarts.
                case "2": st.rebooted = true; st.standby = false; break;
                case "4": st.standby = false; break;
                default: break;
            }
        }
        return "<e2powerstate>" + el("e2instandby", st.standby ? "true" : "false") + "</e2powerstate>";
    }

    private String signal() {
        int[] v = st.signal();
        return "<e2frontendstatus>" + el("e2snrdb", (v[0] / 5.0) + " dB") + el("e2snr", v[0] + " %")
                + el("e2ber", String.valueOf(v[2])) + el("e2acg", v[1] + " %") + "</e2frontendstatus>";
    }

    // ---- services

    private String services(String ref) {
        List<ReceiverState.Service> list = new ArrayList<>();
        if (ref == null || ref.isEmpty() || ref.contains("bouquets.tv") || ref.contains("bouquets.radio")) {
            boolean radio = ref != null && ref.contains("bouquets.radio");
            StringBuilder sb = new StringBuilder("<e2servicelist>");
            for (ReceiverState.Bouquet b : st.bouquets) {
                if (b.radio == radio) {
                    sb.append(service(b.ref, b.name));
                }
            }
            return sb.append("</e2servicelist>").toString();
        }
        ReceiverState.Bouquet b = st.bouquet(ref);
        if (b != null) {
            list.addAll(b.services);
        } else if (ref.contains("FROM PROVIDERS")) {
            List<String> seen = new ArrayList<>();
            StringBuilder sb = new StringBuilder("<e2servicelist>");
            for (ReceiverState.Service s : st.allServices()) {
                if (!seen.contains(s.provider) && isRadio(s) == ref.startsWith("1:7:2")) {
                    seen.add(s.provider);
                    sb.append(service(ref.substring(0, 20) + "(provider == \"" + s.provider + "\") FROM PROVIDER ORDER BY name", s.provider));
                }
            }
            return sb.append("</e2servicelist>").toString();
        } else {
            for (ReceiverState.Service s : st.allServices()) {
                boolean providerMatch = ref.contains("\"" + s.provider + "\"");
                if ((ref.contains("ORDER BY name") && !ref.contains("FROM PROVIDER ") && isRadio(s) == ref.startsWith("1:7:2"))
                        || providerMatch) {
                    list.add(s);
                }
            }
        }
        StringBuilder sb = new StringBuilder("<e2servicelist>");
        for (ReceiverState.Service s : list) {
            sb.append(service(s.ref, s.name));
        }
        return sb.append("</e2servicelist>").toString();
    }

    private static boolean isRadio(ReceiverState.Service s) {
        return s.ref.startsWith("1:0:2:");
    }

    private String allServices() {
        StringBuilder sb = new StringBuilder("<e2servicelistrecursive>");
        for (ReceiverState.Bouquet b : st.bouquets) {
            if (b.radio) {
                continue;
            }
            sb.append("<e2bouquet>").append(el("e2servicereference", b.ref)).append(el("e2servicename", b.name)).append("<e2servicelist>");
            for (ReceiverState.Service s : b.services) {
                sb.append(service(s.ref, s.name));
            }
            sb.append("</e2servicelist></e2bouquet>");
        }
        return sb.append("</e2servicelistrecursive>").toString();
    }

    private static String service(String ref, String name) {
        return "<e2service>" + el("e2servicereference", ref) + el("e2servicename", name) + "</e2service>";
    }

    // ---- EPG

    private String epgService(String ref) {
        ReceiverState.Service s = ref == null ? null : st.service(ref);
        StringBuilder sb = new StringBuilder("<e2eventlist>");
        if (s != null) {
            long now = System.currentTimeMillis() / 1000;
            for (ReceiverState.Event e : st.events(s)) {
                if (e.start + e.duration > now) {
                    sb.append(event(e));
                }
            }
        }
        return sb.append("</e2eventlist>").toString();
    }

    private String epgNow(String bouquetRef, boolean next) {
        ReceiverState.Bouquet b = bouquetRef == null ? null : st.bouquet(bouquetRef);
        StringBuilder sb = new StringBuilder("<e2eventlist>");
        long now = System.currentTimeMillis() / 1000;
        if (b != null) {
            for (ReceiverState.Service s : b.services) {
                ReceiverState.Event e = st.eventAt(s, now);
                if (e != null) {
                    sb.append(event(e));
                    if (next) {
                        sb.append(event(st.eventAt(s, e.start + e.duration)));
                    }
                }
            }
        }
        return sb.append("</e2eventlist>").toString();
    }

    private String epgSearch(String text) {
        StringBuilder sb = new StringBuilder("<e2eventlist>");
        long now = System.currentTimeMillis() / 1000;
        for (ReceiverState.Service s : st.allServices()) {
            for (ReceiverState.Event e : st.events(s)) {
                if (text != null && e.start + e.duration > now && e.title.toLowerCase().contains(text.toLowerCase())) {
                    sb.append(event(e));
                }
            }
        }
        return sb.append("</e2eventlist>").toString();
    }

    private static String event(ReceiverState.Event e) {
        return "<e2event>" + el("e2eventid", String.valueOf(e.id)) + el("e2eventstart", String.valueOf(e.start))
                + el("e2eventduration", String.valueOf(e.duration))
                + el("e2eventcurrenttime", String.valueOf(System.currentTimeMillis() / 1000))
                + el("e2eventtitle", e.title) + el("e2eventdescription", e.description)
                + el("e2eventdescriptionextended", e.extended) + el("e2eventservicereference", e.service.ref)
                + el("e2eventservicename", e.service.name) + el("e2eventgenre", String.valueOf(ReceiverState.genre(e.title))) + "</e2event>";
    }

    private Response zap(String ref) {
        ReceiverState.Service s = ref == null ? null : st.service(ref);
        File movie = movieFile(ref);
        if (s == null && movie != null) {
            // Zapping to a recording only records its receiver path in st.played and leaves
            // standby; nothing is played.
            st.played.add(receiverPath(movie));
            st.standby = false;
            return result(true, "Playing " + movie.getName());
        }
        if (s == null) {
            return result(false, "Zapping failed: unknown service " + ref);
        }
        st.currentRef = s.ref;
        st.standby = false;
        return result(true, "Active service is now '" + s.name + "'");
    }

    private Response remote(Map<String, String> p) {
        String command = p.get("command");
        st.remoteKeys.add("long".equals(p.get("type")) ? command + ":long" : command);
        if ("116".equals(command)) {
            // Only this command changes any state here. Every other key is just recorded in
            // remoteKeys, with ":long" appended for long presses, whereas a receiver acts on each
            // key.
            st.standby = !st.standby;
        }
        return xml("<e2remotecontrol>" + el("e2result", "True")
                + el("e2resulttext", "RC command '" + command + "' has been issued") + "</e2remotecontrol>");
    }

    // ---- timers

    private ReceiverState.Timer find(String ref, String begin, String end) {
        for (ReceiverState.Timer t : st.timers) {
            if (t.get("sRef").equals(ref) && t.get("begin").equals(begin) && t.get("end").equals(end)) {
                return t;
            }
        }
        return null;
    }

    private Response timerAdd(Map<String, String> p, ReceiverState.Timer old) {
        String ref = p.get("sRef");
        if (ref == null || p.get("begin") == null || p.get("end") == null || st.service(ref) == null) {
            return result(false, "Missing or unknown service, begin or end");
        }
        long begin = Long.parseLong(p.get("begin").trim());
        long end = Long.parseLong(p.get("end").trim());
        int overlapping = 0;
        for (ReceiverState.Timer t : st.timers) {
            if (t != old && t.begin() < end && begin < t.end()) {
                overlapping++;
            }
        }
        // A new or changed timer is refused once two other timers overlap its span, whatever their
        // services. A third overlapping timer therefore always conflicts here, whereas a
        // receiver's conflict check depends on its tuners.
        if (overlapping >= 2) {
            return result(false, "Conflicting Timer(s) detected! " + p.get("name"));
        }
        if (old != null) {
            st.timers.remove(old);
        }
        ReceiverState.Timer t = new ReceiverState.Timer();
        t.values.putAll(p);
        t.values.put("sRef", st.service(ref).ref);
        st.timers.add(t);
        return result(true, "Timer '" + p.get("name") + "' " + (old == null ? "added" : "changed") + " successfully");
    }

    private Response timerDelete(Map<String, String> p) {
        ReceiverState.Service s = st.service(String.valueOf(p.get("sRef")));
        ReceiverState.Timer t = find(s == null ? p.get("sRef") : s.ref, p.get("begin"), p.get("end"));
        if (t == null) {
            return result(false, "No matching Timer found");
        }
        st.timers.remove(t);
        return result(true, "The timer '" + t.get("name") + "' has been deleted successfully");
    }

    private Response timerCleanup() {
        long now = System.currentTimeMillis() / 1000;
        for (Iterator<ReceiverState.Timer> it = st.timers.iterator(); it.hasNext(); ) {
            if (it.next().end() < now) {
                it.remove();
            }
        }
        return result(true, "List of Timers has been cleaned");
    }

    private int timerState(ReceiverState.Timer t) {
        long now = System.currentTimeMillis() / 1000;
        return t.end() < now ? 3 : t.begin() <= now ? 2 : 0;
    }

    private String timerList() {
        StringBuilder sb = new StringBuilder("<e2timerlist>");
        for (ReceiverState.Timer t : st.timers) {
            ReceiverState.Service s = st.service(t.get("sRef"));
            sb.append("<e2timer>").append(el("e2servicereference", t.get("sRef")))
                    .append(el("e2servicename", s == null ? "" : s.name)).append(el("e2eit", t.get("eit")))
                    .append(el("e2name", t.get("name"))).append(el("e2description", t.get("description")))
                    .append(el("e2disabled", zero(t.get("disabled")))).append(el("e2timebegin", t.get("begin")))
                    .append(el("e2timeend", t.get("end"))).append(el("e2justplay", zero(t.get("justplay"))))
                    .append(el("e2afterevent", zero(t.get("afterevent")))).append(el("e2repeated", zero(t.get("repeated"))))
                    .append(el("e2state", String.valueOf(timerState(t)))).append(el("e2tags", t.get("tags")))
                    .append(el("e2location", t.get("dirname").isEmpty() ? "/hdd/movie/" : t.get("dirname")))
                    .append(el("e2alwayszap", zero(t.get("always_zap")))).append("</e2timer>");
        }
        return sb.append("</e2timerlist>").toString();
    }

    private String timerListJson() {
        StringBuilder sb = new StringBuilder("{\"result\": true, \"timers\": [");
        for (int i = 0; i < st.timers.size(); i++) {
            ReceiverState.Timer t = st.timers.get(i);
            ReceiverState.Service s = st.service(t.get("sRef"));
            sb.append(i == 0 ? "" : ", ").append("{").append(js("serviceref", t.get("sRef"))).append(", ")
                    .append(js("servicename", s == null ? "" : s.name)).append(", ").append(js("name", t.get("name"))).append(", ")
                    .append(js("description", t.get("description"))).append(", ").append(js("dirname", t.get("dirname"))).append(", ")
                    .append(js("tags", t.get("tags"))).append(", \"eit\": ").append(num(t.get("eit")))
                    .append(", \"begin\": ").append(t.begin()).append(", \"end\": ").append(t.end())
                    .append(", \"disabled\": ").append(num(t.get("disabled"))).append(", \"justplay\": ").append(num(t.get("justplay")))
                    .append(", \"afterevent\": ").append(num(t.get("afterevent"))).append(", \"repeated\": ").append(num(t.get("repeated")))
                    .append(", \"always_zap\": ").append(num(t.get("always_zap"))).append(", \"state\": ").append(timerState(t))
                    .append(", \"vpsplugin_enabled\": ").append("1".equals(t.get("vpsplugin_enabled")))
                    .append(", \"vpsplugin_overwrite\": ").append("1".equals(t.get("vpsplugin_overwrite"))).append("}");
        }
        return sb.append("]}").toString();
    }

    private static String zero(String v) {
        return v == null || v.isEmpty() ? "0" : v;
    }

    private static String num(String v) {
        return zero(v).matches("-?\\d+") ? zero(v) : "0";
    }

    // ---- recordings and tags

    /** The recording locations: the movie folder and each of its visible subfolders. */
    private String locations() {
        StringBuilder sb = new StringBuilder("<e2locations>").append(el("e2location", "/hdd/movie/"));
        File[] dirs = st.file("/hdd/movie/").listFiles(f -> f.isDirectory() && !f.getName().startsWith("."));
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File d : dirs) {
                sb.append(el("e2location", receiverPath(d) + "/"));
            }
        }
        return sb.append("</e2locations>").toString();
    }

    private List<File> recordings(String dir) {
        List<File> list = new ArrayList<>();
        File d = st.file(dir == null || dir.isEmpty() ? "/hdd/movie/" : dir);
        File[] files = d.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(".ts")) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    private String receiverPath(File f) {
        return "/" + st.root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    private List<String> meta(File ts) throws IOException {
        File meta = new File(ts.getPath() + ".meta");
        List<String> lines = meta.exists() ? new ArrayList<>(Files.readAllLines(meta.toPath(), StandardCharsets.UTF_8)) : new ArrayList<>();
        while (lines.size() < 7) {
            lines.add("");
        }
        return lines;
    }

    private String movieList(String dir) throws IOException {
        StringBuilder sb = new StringBuilder("<e2movielist>");
        for (File f : recordings(dir)) {
            List<String> m = meta(f);
            ReceiverState.Service s = st.service(m.get(0));
            // Every recording reports the same length of 30:00, whatever its file size, whereas a
            // receiver reports each recording's own length.
            sb.append("<e2movie>").append(el("e2servicereference", "1:0:0:0:0:0:0:0:0:0:" + receiverPath(f)))
                    .append(el("e2title", m.get(1).isEmpty() ? f.getName() : m.get(1))).append(el("e2description", m.get(2)))
                    .append(el("e2descriptionextended", m.get(2))).append(el("e2servicename", s == null ? "" : s.name))
                    .append(el("e2time", m.get(3))).append(el("e2length", "30:00")).append(el("e2tags", m.get(4)))
                    .append(el("e2filename", receiverPath(f))).append(el("e2filesize", String.valueOf(f.length())))
                    .append("</e2movie>");
        }
        return sb.append("</e2movielist>").toString();
    }

    private String movieListJson(String dir) throws IOException {
        StringBuilder sb = new StringBuilder("{\"result\": true, \"movies\": [");
        boolean first = true;
        for (File f : recordings(dir)) {
            List<String> m = meta(f);
            ReceiverState.Service s = st.service(m.get(0));
            // The JSON list gives the same fixed length of 30:00 for every recording, whatever its
            // file size.
            sb.append(first ? "" : ", ").append("{").append(js("fullname", "1:0:0:0:0:0:0:0:0:0:" + receiverPath(f))).append(", ")
                    .append(js("eventname", m.get(1))).append(", ").append(js("description", m.get(2))).append(", ")
                    .append(js("descriptionExtended", m.get(2))).append(", ").append(js("servicename", s == null ? "" : s.name))
                    .append(", \"recordingtime\": ").append(num(m.get(3))).append(", ").append(js("length", "30:00")).append(", ")
                    .append(js("tags", m.get(4))).append(", ").append(js("filename", receiverPath(f)))
                    .append(", \"filesize\": ").append(f.length()).append("}");
            first = false;
        }
        return sb.append("]}").toString();
    }

    private File movieFile(String ref) {
        if (ref == null || !ref.contains(":/")) {
            return null;
        }
        File f = st.file(ref.substring(ref.indexOf(":/") + 1));
        return f.isFile() ? f : null;
    }

    private Response movieDelete(String ref) {
        File f = movieFile(ref);
        if (f == null) {
            return result(false, "Could not delete Movie: file not found");
        }
        String base = f.getName().substring(0, f.getName().length() - 3);
        File[] side = f.getParentFile().listFiles((d, n) -> n.startsWith(base + "."));
        for (File s : side) {
            s.delete();
        }
        return result(true, "Movie '" + base + "' deleted");
    }

    private Response movieRename(String ref, String name) throws IOException {
        File f = movieFile(ref);
        if (f == null || name == null) {
            return result(false, "Could not rename Movie");
        }
        List<String> m = meta(f);
        m.set(1, name);
        Files.write(new File(f.getPath() + ".meta").toPath(), (String.join("\n", m) + "\n").getBytes(StandardCharsets.UTF_8));
        return result(true, "Movie renamed");
    }

    private Response movieTags(Map<String, String> p) throws IOException {
        File f = movieFile(p.get("sref"));
        List<String> m = f == null ? null : meta(f);
        List<String> own = new ArrayList<>();
        if (m != null && !m.get(4).trim().isEmpty()) {
            own.addAll(Arrays.asList(m.get(4).trim().split(" ")));
        }
        if (p.get("add") != null) {
            (m == null ? st.tags : own).add(p.get("add"));
            st.tags.add(p.get("add"));
        }
        if (p.get("del") != null) {
            (m == null ? st.tags : own).remove(p.get("del"));
        }
        if (m != null) {
            m.set(4, String.join(" ", new java.util.LinkedHashSet<>(own)));
            Files.write(new File(f.getPath() + ".meta").toPath(), (String.join("\n", m) + "\n").getBytes(StandardCharsets.UTF_8));
            return xml(tagList(own));
        }
        return xml(tagList(st.tags));
    }

    private static String tagList(Iterable<String> tags) {
        StringBuilder sb = new StringBuilder("<e2tags>");
        for (String t : tags) {
            sb.append(el("e2tag", t));
        }
        return sb.append("</e2tags>").toString();
    }

    private Response download(String path) throws IOException {
        File f = path == null ? null : st.file(path);
        if (f == null || !f.isFile()) {
            return new Response(404, "text/plain", bytes("file not found"));
        }
        return new Response(200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    private byte[] screenshot() {
        return ReceiverState.tinyPng();
    }

    // ---- autotimer plugin

    private String autoTimers() {
        StringBuilder sb = new StringBuilder("<autotimer version=\"5\">");
        for (ReceiverState.AutoTimer at : st.autoTimers) {
            sb.append("<timer");
            for (Map.Entry<String, String> e : at.values.entrySet()) {
                if (e.getKey().matches("[A-Za-z_]+") && !e.getKey().equals("services") && !e.getKey().equals("tag")) {
                    sb.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
                }
            }
            sb.append(">");
            String services = at.values.get("services");
            if (services != null) {
                for (String s : services.split(",")) {
                    if (!s.isEmpty()) {
                        sb.append(el("e2service", "")).append(el("e2servicereference", s));
                    }
                }
            }
            String tag = at.values.get("tag");
            if (tag != null && !tag.isEmpty()) {
                sb.append(el("e2tags", tag));
            }
            sb.append("</timer>");
        }
        return sb.append("</autotimer>").toString();
    }

    private Response autoTimerRemove(String id) {
        for (Iterator<ReceiverState.AutoTimer> it = st.autoTimers.iterator(); it.hasNext(); ) {
            if (it.next().values.get("id").equals(id)) {
                it.remove();
                return result(true, "AutoTimer was removed");
            }
        }
        return result(false, "AutoTimer not found");
    }

    /**
     * Matches each enabled autotimer against the EPG (search term, type and case, services and
     * bouquets, time span, time frame, longest duration, include and exclude filters) and adds a
     * timer, with the autotimer's offset, location, tags, after-event and zap-only flag, for each
     * coming event that has none yet.
     */
    private Response autoTimerParse() {
        long now = System.currentTimeMillis() / 1000;
        int found = 0, added = 0, conflicts = 0;
        for (ReceiverState.AutoTimer at : st.autoTimers) {
            Map<String, String> v = at.values;
            if (!"1".equals(v.get("enabled")) && !"yes".equals(v.get("enabled"))) {
                continue;
            }
            String[] offset = v.getOrDefault("offset", "").split(",");
            for (ReceiverState.Service s : st.allServices()) {
                if (!inServices(v, s)) {
                    continue;
                }
                for (ReceiverState.Event e : st.events(s)) {
                    if (e.start + e.duration <= now || !matches(v, e)) {
                        continue;
                    }
                    found++;
                    long begin = e.start - 60 * Long.parseLong(num(offset[0]));
                    long end = e.start + e.duration + 60 * Long.parseLong(num(offset[offset.length - 1]));
                    if (planned(s, e, begin, end, v.get("avoidDuplicateDescription"))) {
                        continue;
                    }
                    int afterEvent = Arrays.asList("nothing", "standby", "deepstandby", "auto").indexOf(v.get("afterevent"));
                    Map<String, String> t = new LinkedHashMap<>();
                    t.put("sRef", s.ref);
                    t.put("begin", String.valueOf(begin));
                    t.put("end", String.valueOf(end));
                    t.put("name", e.title);
                    t.put("description", e.description);
                    t.put("eit", String.valueOf(e.id));
                    t.put("disabled", "0");
                    t.put("justplay", zero(v.get("justplay")));
                    t.put("afterevent", String.valueOf(afterEvent < 0 ? 3 : afterEvent));
                    t.put("dirname", v.getOrDefault("location", ""));
                    // tagged like a receiver's AutoTimer does: its tags, "AutoTimer" and its name
                    t.put("tags", (v.getOrDefault("tag", "") + " AutoTimer " + v.getOrDefault("name", "").replace(' ', '_')).trim());
                    int before = st.timers.size();
                    timerAdd(t, null);
                    if (st.timers.size() > before) {
                        added++;
                    } else {
                        conflicts++;
                    }
                }
            }
        }
        return result(true, "Found a total of " + found + " matching Events.\n" + added + " Timer were added and\n"
                + conflicts + " conflicts encountered.");
    }

    private boolean inServices(Map<String, String> v, ReceiverState.Service s) {
        String services = v.getOrDefault("services", ""), bouquets = v.getOrDefault("bouquets", "");
        for (String ref : services.split(",")) {
            if (!ref.isEmpty() && st.service(ref) == s) {
                return true;
            }
        }
        for (String ref : bouquets.split(",")) {
            if (st.bouquet(ref) != null && st.bouquet(ref).services.contains(s)) {
                return true;
            }
        }
        return services.isEmpty() && bouquets.isEmpty();
    }

    private static boolean matches(Map<String, String> v, ReceiverState.Event e) {
        boolean sensitive = "sensitive".equals(v.get("searchCase"));
        String match = sensitive ? v.getOrDefault("match", "") : v.getOrDefault("match", "").toLowerCase();
        String title = sensitive ? e.title : e.title.toLowerCase();
        String text = sensitive ? e.description + "\n" + e.extended : (e.description + "\n" + e.extended).toLowerCase();
        String type = v.getOrDefault("searchType", "partial");
        if (!(type.equals("exact") ? title.equals(match) : type.equals("start") ? title.startsWith(match)
                : type.equals("description") ? text.contains(match) : title.contains(match))) {
            return false;
        }
        java.time.ZonedDateTime begin = java.time.Instant.ofEpochSecond(e.start).atZone(java.time.ZoneId.systemDefault());
        int minute = begin.getHour() * 60 + begin.getMinute();
        int from = minutes(v.get("timespanFrom")), to = minutes(v.get("timespanTo"));
        if (from >= 0 && to >= 0 && (from <= to ? minute < from || minute > to : minute < from && minute > to)) {
            return false;
        }
        long after = Long.parseLong(num(v.get("after"))), before = Long.parseLong(num(v.get("before")));
        long maxDuration = Long.parseLong(num(v.get("maxduration")));
        if (e.start < after || before > 0 && e.start > before || maxDuration > 0 && e.duration > maxDuration * 60) {
            return false;
        }
        String[] keys = {"title", "shortdescription", "description", "dayofweek"};
        String[] fields = {e.title, e.description, e.extended, String.valueOf(begin.getDayOfWeek().getValue() - 1)};
        for (int i = 0; i < keys.length; i++) {
            String include = v.getOrDefault(keys[i], ""), exclude = v.getOrDefault("!" + keys[i], "");
            if (!include.isEmpty() && !filter(include, fields[i], i == 3) || !exclude.isEmpty() && filter(exclude, fields[i], i == 3)) {
                return false;
            }
        }
        return true;
    }

    /** A filter is a regular expression, or for the day of week 0 (Monday) to 6, "weekend" or "weekday". */
    private static boolean filter(String filter, String field, boolean day) {
        if (day) {
            return filter.equals(field) || filter.equals("weekend") && field.compareTo("5") >= 0 || filter.equals("weekday") && field.compareTo("5") < 0;
        }
        return java.util.regex.Pattern.compile(filter).matcher(field).find();
    }

    /** Minutes of the day of "HH:MM", or -1 when not set. */
    private static int minutes(String time) {
        String[] hm = time == null ? new String[0] : time.trim().split(":");
        return hm.length == 2 && hm[0].matches("\\d+") && hm[1].matches("\\d+") ? Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) : -1;
    }

    /** A timer of the service for the event or its times, or with its description where duplicates are to be avoided. */
    private boolean planned(ReceiverState.Service s, ReceiverState.Event e, long begin, long end, String avoidDuplicate) {
        int avoid = Integer.parseInt(num(avoidDuplicate));
        for (ReceiverState.Timer t : st.timers) {
            boolean same = t.get("sRef").equals(s.ref);
            if (same && (t.get("eit").equals(String.valueOf(e.id)) || t.begin() == begin && t.end() == end)
                    || avoid > 0 && (same || avoid > 1) && t.get("description").equals(e.description)) {
                return true;
            }
        }
        return false;
    }

    // ---- bouquet editor

    private Response bouquetEditor(String action, Map<String, String> p, boolean api) {
        ReceiverState.Bouquet b = st.bouquet(String.valueOf(p.get("sBouquetRef")));
        boolean ok = true;
        String text;
        switch (action) {
            case "addbouquet":
                st.addBouquet(p.get("name"), "1".equals(p.get("mode")) ? 1 : 0);
                text = "Bouquet " + p.get("name") + " created.";
                break;
            case "removebouquet":
                ok = b != null && st.bouquets.remove(b);
                text = ok ? "Bouquet " + b.name + " deleted." : "Bouquet not found.";
                break;
            case "movebouquet":
                ok = b != null;
                if (ok) {
                    st.bouquets.remove(b);
                    st.bouquets.add(Math.max(0, Math.min(st.bouquets.size(), Integer.parseInt(p.get("position").trim()))), b);
                }
                text = ok ? "Bouquet moved." : "Bouquet not found.";
                break;
            case "addservicetobouquet": {
                ReceiverState.Service s = st.service(String.valueOf(p.get("sRef")));
                ok = b != null && s != null && !b.services.contains(s);
                if (ok) {
                    b.services.add(s);
                }
                text = ok ? s.name + " added to " + b.name : b != null && s != null ? s.name + " already exists in " + b.name : "Service not found.";
                break;
            }
            case "renameservice":
                if (b == null && st.bouquet(String.valueOf(p.get("sRef"))) != null) {
                    st.bouquet(p.get("sRef")).name = p.get("newName");
                    text = "Bouquet renamed.";
                    break;
                }
            case "removeservice":
            case "moveservice": {
                ReceiverState.Service s = b == null ? st.service(String.valueOf(p.get("sRef"))) : find(b, p.get("sRef"));
                ok = s != null;
                if (ok && action.equals("removeservice")) {
                    b.services.remove(s);
                } else if (ok && action.equals("moveservice")) {
                    b.services.remove(s);
                    b.services.add(Math.max(0, Math.min(b.services.size(), Integer.parseInt(p.get("position").trim()))), s);
                } else if (ok) {
                    s.name = p.get("newName");
                }
                text = ok ? "Service " + action.substring(0, action.length() - 7) + "d." : "Service not found.";
                break;
            }
            case "addmarkertobouquet": {
                ok = b != null;
                if (ok) {
                    ReceiverState.Service before = find(b, p.get("sRefBefore"));
                    int at = before == null ? b.services.size() : b.services.indexOf(before);
                    b.services.add(at, st.newMarker(p.get("Name")));
                }
                text = ok ? "Marker added." : "Bouquet not found.";
                break;
            }
            default:
                ok = false;
                text = "Unknown action " + action;
        }
        if (api) {
            return json("{\"Result\": [" + ok + ", " + quote(text) + "]}");
        }
        return result(ok, text);
    }

    private static ReceiverState.Service find(ReceiverState.Bouquet b, String ref) {
        for (ReceiverState.Service s : b.services) {
            if (s.ref.equals(ref)) {
                return s;
            }
        }
        return null;
    }

    // ---- formatting

    private Response apiResult(Response xmlResult) {
        String body = new String(xmlResult.body, StandardCharsets.UTF_8);
        boolean ok = body.contains("<e2state>True</e2state>");
        String text = body.replaceAll(".*<e2statetext>(.*)</e2statetext>.*", "$1");
        return json("{\"result\": " + ok + ", \"message\": " + quote(text) + "}");
    }

    private static Response result(boolean ok, String text) {
        return xml("<e2simplexmlresult>" + el("e2state", ok ? "True" : "False") + el("e2statetext", text) + "</e2simplexmlresult>");
    }

    private static Response xml(String body) {
        return new Response(200, "text/xml; charset=UTF-8", bytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body));
    }

    private static Response json(String body) {
        return new Response(200, "application/json; charset=UTF-8", bytes(body));
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String el(String name, String value) {
        return "<" + name + ">" + esc(value == null ? "" : value) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String js(String key, String value) {
        return quote(key) + ": " + quote(value);
    }

    private static String quote(String s) {
        return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    private static String jsonArray(Iterable<String> values) {
        List<String> q = new ArrayList<>();
        for (String v : values) {
            q.add(quote(v));
        }
        return "[" + String.join(", ", q) + "]";
    }

    /** Query strings come partly unencoded (spaces, quotes): split on '&', decode only %XX. */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> p = new LinkedHashMap<>();
        if (query == null) {
            return p;
        }
        for (String part : query.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            p.put(decode(key), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return p;
    }

    static String decode(String s) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
