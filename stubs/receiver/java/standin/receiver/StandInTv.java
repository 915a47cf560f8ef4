// Stand-in for the companion app on an Android/Fire TV (not the real app): an HTTP front on
// loopback at the port the setup wizard uses. GET /available answers "OK" (the app is installed),
// GET /setup tells whether the TV already holds a setup ("TRUE"/"FALSE"), a POST with
// setup=true stores the connection settings sent with it, and a POST with action=PLAY_SVC (and a
// svcref) or action=PLAY_MOVIE (and a movie_svcref) keeps what the TV was told to play.
package standin.receiver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInTv implements AutoCloseable {

    /** The settings of the last setup pushed to the TV. */
    public final Map<String, String> settings = new LinkedHashMap<>();
    /** The last play request: action, svcref, movie_svcref and the event's title, description, start and duration. */
    public final Map<String, String> playing = new LinkedHashMap<>();
    private final HttpServer server;

    public StandInTv(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer = "";
        String path = ex.getRequestURI().getPath();
        if ("POST".equals(ex.getRequestMethod())) {
            Map<String, String> form = new LinkedHashMap<>();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            if ("true".equals(form.remove("setup"))) {
                synchronized (settings) {
                    settings.clear();
                    settings.putAll(form);
                }
                answer = "OK";
            } else if ("PLAY_SVC".equals(form.get("action")) && !form.getOrDefault("svcref", "").isEmpty()
                    || "PLAY_MOVIE".equals(form.get("action")) && !form.getOrDefault("movie_svcref", "").isEmpty()) {
                synchronized (playing) {
                    playing.clear();
                    playing.putAll(form);
                }
                answer = "OK";
            }
        } else if ("/available".equals(path)) {
            answer = "OK";
        } else if ("/setup".equals(path)) {
            synchronized (settings) {
                answer = settings.isEmpty() ? "FALSE" : "TRUE";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(answer.isEmpty() ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
