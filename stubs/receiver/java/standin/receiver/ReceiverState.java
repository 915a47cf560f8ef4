// Stand-in for an Enigma2 set-top receiver (not the real device): the small state that the
// stand-in's web interface, FTP and SSH fronts read and change.
package standin.receiver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ReceiverState {

    public static class Service {
        public final String ref;
        public String name;
        public final String provider;
        public final boolean marker;

        Service(String ref, String name, String provider, boolean marker) {
            this.ref = ref;
            this.name = name;
            this.provider = provider;
            this.marker = marker;
        }
    }

    public static class Bouquet {
        public final String ref;
        public String name;
        public final boolean radio;
        public final List<Service> services = new ArrayList<>();

        Bouquet(String ref, String name, boolean radio) {
            this.ref = ref;
            this.name = name;
            this.radio = radio;
        }
    }

    public static class Event {
        public final int id;
        public final long start;
        public final int duration;
        public final String title, description, extended;
        public final Service service;

        Event(int id, long start, int duration, String title, String description, String extended, Service service) {
            this.id = id;
            this.start = start;
            this.duration = duration;
            this.title = title;
            this.description = description;
            this.extended = extended;
            this.service = service;
        }
    }

    /** A timer, keyed by the query parameter names of /web/timeradd. */
    public static class Timer {
        public final Map<String, String> values = new LinkedHashMap<>();

        public String get(String key) {
            String v = values.get(key);
            return v == null ? "" : v;
        }

        public long begin() {
            return Long.parseLong(get("begin"));
        }

        public long end() {
            return Long.parseLong(get("end"));
        }
    }

    /** An autotimer, keyed by the query parameter names of /autotimer/edit. */
    public static class AutoTimer {
        public final Map<String, String> values = new LinkedHashMap<>();
    }

    public static final String TV_BOUQUETS = "1:7:1:0:0:0:0:0:0:0:FROM BOUQUET \"bouquets.tv\" ORDER BY bouquet";
    private static final String[] TITLES = {"News", "Weather", "Documentary", "Movie Night", "Sports", "Quiz Show", "Series"};
    /** The DVB content code of each title's genre (news, news, education, movie, sports, show, soap). */
    private static final int[] GENRES = {0x20, 0x20, 0x90, 0x10, 0x40, 0x30, 0x15};

    public final File root;
    public final List<Bouquet> bouquets = new ArrayList<>();
    public final List<Timer> timers = new ArrayList<>();
    public final List<AutoTimer> autoTimers = new ArrayList<>();
    public final TreeSet<String> tags = new TreeSet<>();
    public final List<String> remoteKeys = new ArrayList<>();
    public final List<String> messages = new ArrayList<>();
    public final List<String> played = new ArrayList<>();
    public String webifVersion = "WebInterface 1.9";
    public String model = "dm7080";
    public String user = "root";
    public String password = "dreambox";
    public boolean requireAuth;
    public boolean standby;
    /** Switched off the network: the web interface closes every connection unanswered. */
    public boolean unreachable;
    public boolean rebooted;
    public boolean messageAnswerYes = true;
    public String currentRef;
    private int nextAutoTimerId = 1;
    private int signalTick;

    public ReceiverState(File root) throws IOException {
        this.root = root;
        Bouquet fav = addBouquet("Favourites (TV)", false);
        Bouquet news = addBouquet("News (TV)", false);
        Bouquet radio = addBouquet("Favourites (Radio)", true);
        String[][] tv = {{"Das Erste HD", "ARD"}, {"ZDF HD", "ZDF"}, {"arte HD", "ARD"}, {"3sat HD", "ZDF"}, {"tagesschau24", "ARD"}};
        int sid = 0x283D;
        for (int i = 0; i < tv.length; i++) {
            Service s = new Service(String.format("1:0:19:%X:3FB:1:C00000:0:0:0:", sid + i), tv[i][0], tv[i][1], false);
            fav.services.add(s);
            if (i == 1 || i == 4) {
                news.services.add(s);
            }
        }
        radio.services.add(new Service("1:0:2:6F37:431:A401:FFFF0000:0:0:0:", "Bayern 3", "BR", false));
        radio.services.add(new Service("1:0:2:6F38:431:A401:FFFF0000:0:0:0:", "B5 aktuell", "BR", false));
        currentRef = fav.services.get(0).ref;
        tags.add("Movie");
        tags.add("Series");
        for (String dir : new String[]{"hdd/movie/.Trash", "usr/share/enigma2/picon", "etc/enigma2", "media/hdd/movie"}) {
            new File(root, dir).mkdirs();
        }
        long now = System.currentTimeMillis() / 1000;
        writeRecording("/hdd/movie/20261201 2015 - Das Erste HD - Tatort", fav.services.get(0), "Tatort", "Crime", now - 86400 * 3, "Movie", 4000);
        writeRecording("/hdd/movie/20261203 1900 - ZDF HD - heute", fav.services.get(1), "heute", "News", now - 86400, "", 2000);
        for (Service s : allServices()) {
            Files.write(new File(root, "usr/share/enigma2/picon/" + s.ref.replace(':', '_').replaceAll("_+$", "") + ".png").toPath(), tinyPng());
        }
    }

    private Bouquet addBouquet(String name, boolean radio) {
        String file = "userbouquet." + name.toLowerCase().replaceAll("[^a-z]", "") + (radio ? ".radio" : ".tv");
        Bouquet b = new Bouquet("1:7:" + (radio ? 2 : 1) + ":0:0:0:0:0:0:0:FROM BOUQUET \"" + file + "\" ORDER BY bouquet", name, radio);
        bouquets.add(b);
        return b;
    }

    public synchronized Bouquet addBouquet(String name, int mode) {
        return addBouquet(name, mode == 1);
    }

    public synchronized Bouquet bouquet(String ref) {
        for (Bouquet b : bouquets) {
            if (b.ref.equals(ref)) {
                return b;
            }
        }
        return null;
    }

    public synchronized List<Service> allServices() {
        List<Service> all = new ArrayList<>();
        for (Bouquet b : bouquets) {
            for (Service s : b.services) {
                if (!s.marker && service(all, s.ref) == null) {
                    all.add(s);
                }
            }
        }
        return all;
    }

    public synchronized Service service(String ref) {
        return service(allServices(), ref);
    }

    private static Service service(List<Service> list, String ref) {
        for (Service s : list) {
            if (s.ref.equals(ref) || s.ref.equals(ref + ":") || (s.ref + ":").equals(ref)) {
                return s;
            }
        }
        return null;
    }

    public Service newService(String ref, String name) {
        Service known = service(ref);
        return known != null ? known : new Service(ref, name, "", false);
    }

    public Service newMarker(String name) {
        return new Service("1:64:" + (++nextAutoTimerId) + ":0:0:0:0:0:0:0::" + name, name, "", true);
    }

    public static int genre(String title) {
        return GENRES[java.util.Arrays.asList(TITLES).indexOf(title)];
    }

    /** Events of a service: half-hour and hour slots around the current time, stable per slot. */
    public List<Event> events(Service s) {
        List<Event> list = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        // A real receiver takes its EPG from the broadcast, but here the slots are computed from
        // the clock and the service ref: the first starts three hours before the start of the
        // current hour, so at 14:20 it is 11:00, and slots are added until one starts 24 hours
        // after now or later.
        long start = now - now % 3600 - 3 * 3600;
        int idx = Math.abs(s.ref.hashCode()) % TITLES.length;
        while (start < now + 24 * 3600) {
            int duration = (int) (start / 3600 % 3 == 0 ? 1800 : 3600);
            String title = TITLES[(int) ((idx + start / 1800) % TITLES.length)];
            int id = (int) (start / 60 % 65536);
            list.add(new Event(id, start, duration, title, title + " on " + s.name,
                    "Extended description of " + title + " on " + s.name, s));
            start += duration;
        }
        return list;
    }

    public Event eventAt(Service s, long time) {
        for (Event e : events(s)) {
            if (e.start <= time && time < e.start + e.duration) {
                return e;
            }
        }
        return null;
    }

    /** Signal values move a little on every poll; zero in standby. */
    public synchronized int[] signal() {
        // A real receiver reports measured tuner values, but these only cycle with the poll count:
        // the third poll gives 73, 83 and 0.
        signalTick++;
        if (standby) {
            return new int[]{0, 0, 0};
        }
        return new int[]{70 + signalTick % 10, 80 + signalTick % 5, signalTick % 3};
    }

    public synchronized AutoTimer saveAutoTimer(Map<String, String> params) {
        String id = params.get("id");
        AutoTimer at = null;
        for (AutoTimer a : autoTimers) {
            if (id != null && id.equals(a.values.get("id"))) {
                at = a;
            }
        }
        if (at == null) {
            at = new AutoTimer();
            at.values.put("id", String.valueOf(nextAutoTimerId++));
            autoTimers.add(at);
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().equals("id")) {
                at.values.put(e.getKey(), e.getValue());
            }
        }
        return at;
    }

    public File file(String receiverPath) {
        return new File(root, receiverPath.startsWith("/") ? receiverPath.substring(1) : receiverPath);
    }

    /** A recording: the .ts file and its .meta (ref, title, description, time, tags, length, size). */
    public void writeRecording(String base, Service s, String title, String description, long time, String tag, int size)
            throws IOException {
        // The .ts holds only zero bytes of the given size, not a transport stream as a real
        // recording would.
        Files.write(file(base + ".ts").toPath(), new byte[size]);
        // The length line is always 90000 × 1800, thirty minutes in 90 kHz ticks, whatever the
        // size, where on a real receiver it follows the recording's content.
        String meta = s.ref + "\n" + title + "\n" + description + "\n" + time + "\n" + tag + "\n" + 90000L * 1800 + "\n" + size + "\n";
        Files.write(file(base + ".ts.meta").toPath(), meta.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] tinyPng() {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    img.setRGB(x, y, 0x3366CC);
                }
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
