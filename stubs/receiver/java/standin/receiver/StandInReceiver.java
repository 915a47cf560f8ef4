// Stand-in for an Enigma2 set-top receiver (not the real device). Starts its web interface (HTTP),
// an FTP server and an SSH server on loopback over a temporary folder tree laid out like the
// receiver's (/hdd/movie with .Trash, /usr/share/enigma2/picon, /etc/enigma2), and returns their
// ports. Tests and the launcher use it; the app's profile settings point at 127.0.0.1 and these ports.
package standin.receiver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInReceiver implements AutoCloseable {

    public final ReceiverState state;
    public final int httpPort;
    public final int ftpPort;
    public final int sshPort;
    private final ServerSocket http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-receiver");
        t.setDaemon(true);
        return t;
    });
    private final FileServices files;

    private StandInReceiver(ReceiverState state, int sshPort) throws IOException {
        this.state = state;
        // The web interface is bound to the loopback address on a free port picked by the system
        // (port 0), whereas a receiver's web interface answers on its network address, by default
        // on port 80.
        this.http = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        this.httpPort = http.getLocalPort();
        this.files = new FileServices(state, sshPort);
        this.ftpPort = files.ftpPort;
        this.sshPort = files.sshPort;
        WebInterface web = new WebInterface(state);
        pool.execute(() -> {
            while (!http.isClosed()) {
                try {
                    Socket s = http.accept();
                    pool.execute(() -> serve(s, web));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Starts the receiver with SSH on 127.0.0.1:22, the port the app's SSH calls use. */
    public static StandInReceiver start() throws IOException {
        return start(22);
    }

    public static StandInReceiver start(int sshPort) throws IOException {
        File root = Files.createTempDirectory("standin-receiver").toFile();
        return new StandInReceiver(new ReceiverState(root), sshPort);
    }

    private void serve(Socket socket, WebInterface web) {
        try (Socket s = socket) {
            // With the unreachable flag set, the connection is still accepted and then closed
            // without a reply. A client sees an empty answer here rather than the failed or
            // timed-out connect that an unreachable receiver gives.
            if (state.unreachable) {
                return;
            }
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = line(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
            }
            // The target may hold raw spaces and quotes: it is everything between the method and the version.
            int first = requestLine.indexOf(' ');
            int last = requestLine.lastIndexOf(' ');
            String target = last > first ? requestLine.substring(first + 1, last) : requestLine.substring(first + 1);
            if (target.startsWith("http://") || target.startsWith("https://")) {
                target = target.substring(target.indexOf('/', target.indexOf("//") + 2));
            }
            int q = target.indexOf('?');
            String path = WebInterface.decode(q < 0 ? target : target.substring(0, q));
            Map<String, String> params = WebInterface.parseQuery(q < 0 ? null : target.substring(q + 1));
            WebInterface.Response r;
            if (state.requireAuth && !authorized(headers.get("authorization"))) {
                r = new WebInterface.Response(401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            } else {
                try {
                    r = web.handle(path, params);
                } catch (RuntimeException | IOException e) {
                    r = new WebInterface.Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
            OutputStream out = s.getOutputStream();
            String head = "HTTP/1.1 " + r.code + (r.code == 200 ? " OK" : r.code == 401 ? " Unauthorized" : " Error") + "\r\n"
                    + "Content-Type: " + r.type + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n"
                    + (r.code == 401 ? "WWW-Authenticate: Basic realm=\"standin\"\r\n" : "") + "\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(r.body);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        return pair.equals(state.user + ":" + state.password);
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        return c == -1 && b.size() == 0 ? null : new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        try {
            http.close();
        } catch (IOException e) {
            // closing anyway
        }
        files.stop();
        pool.shutdownNow();
    }
}
