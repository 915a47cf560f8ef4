// Stand-in for the barebones-digest HTTP digest authentication library, which no registry
// serves: a small RFC 2617 digest (MD5 or MD5-sess, qop=auth with nc/cnonce, or no qop) built
// from the WWW-Authenticate header of a 401 response. Only the members Enigma2Client calls.
package digest;

import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds Digest Authorization header values. fromResponse takes the first WWW-Authenticate value
 * that starts with "Digest " and parses its parameters into a map. The chained username and
 * password setters turn null into an empty string. Each authorizationFor call raises the shared
 * nonce count and draws a fresh cnonce, and the method is synchronized so the count is updated one
 * call at a time.
 */
public class DigestAuthentication {
    private final Map<String, String> challenge;
    private String username = "";
    private String password = "";
    private int nonceCount;

    private DigestAuthentication(Map<String, String> challenge) {
        this.challenge = challenge;
    }

    /** Reads the Digest challenge of a 401 answer; throws if the answer carries none. */
    public static DigestAuthentication fromResponse(HttpURLConnection connection) {
        Map<String, java.util.List<String>> headers = connection.getHeaderFields();
        for (Map.Entry<String, java.util.List<String>> e : headers.entrySet()) {
            if (e.getKey() == null || !e.getKey().equalsIgnoreCase("WWW-Authenticate")) {
                continue;
            }
            for (String value : e.getValue()) {
                if (value.trim().regionMatches(true, 0, "Digest ", 0, 7)) {
                    return new DigestAuthentication(parse(value.trim().substring(7)));
                }
            }
        }
        throw new IllegalArgumentException("No digest challenge in response");
    }

    public DigestAuthentication username(String username) {
        this.username = username == null ? "" : username;
        return this;
    }

    public DigestAuthentication password(String password) {
        this.password = password == null ? "" : password;
        return this;
    }

    /** The Authorization header value for one request. */
    public synchronized String authorizationFor(String method, String uri) {
        String realm = value("realm");
        String nonce = value("nonce");
        String algorithm = challenge.get("algorithm");
        String qop = null;
        if (challenge.containsKey("qop")) {
            for (String q : challenge.get("qop").split(",")) {
                if (q.trim().equalsIgnoreCase("auth")) {
                    qop = "auth";
                }
            }
        }
        String cnonce = cnonce();
        String nc = String.format(Locale.US, "%08x", ++nonceCount);
        String ha1 = md5(username + ":" + realm + ":" + password);
        if (algorithm != null && algorithm.equalsIgnoreCase("MD5-sess")) {
            ha1 = md5(ha1 + ":" + nonce + ":" + cnonce);
        }
        String ha2 = md5(method + ":" + uri);
        String response = qop == null ? md5(ha1 + ":" + nonce + ":" + ha2)
                : md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2);
        StringBuilder sb = new StringBuilder("Digest username=\"").append(username).append("\", realm=\"").append(realm)
                .append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri).append("\", response=\"").append(response).append('"');
        if (qop != null) {
            sb.append(", qop=").append(qop).append(", nc=").append(nc).append(", cnonce=\"").append(cnonce).append('"');
        }
        if (challenge.containsKey("opaque")) {
            sb.append(", opaque=\"").append(challenge.get("opaque")).append('"');
        }
        if (algorithm != null) {
            sb.append(", algorithm=").append(algorithm);
        }
        return sb.toString();
    }

    private String value(String key) {
        String v = challenge.get(key);
        return v == null ? "" : v;
    }

    private static String cnonce() {
        byte[] b = new byte[8];
        new SecureRandom().nextBytes(b);
        return hex(b);
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Splits key=value and key="value" pairs; commas inside quotes stay in the value. */
    private static Map<String, String> parse(String params) {
        Map<String, String> map = new HashMap<String, String>();
        int i = 0;
        int n = params.length();
        while (i < n) {
            while (i < n && (params.charAt(i) == ',' || params.charAt(i) == ' ')) {
                i++;
            }
            int eq = params.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String key = params.substring(i, eq).trim().toLowerCase(Locale.US);
            i = eq + 1;
            StringBuilder value = new StringBuilder();
            if (i < n && params.charAt(i) == '"') {
                i++;
                while (i < n && params.charAt(i) != '"') {
                    if (params.charAt(i) == '\\' && i + 1 < n) {
                        i++;
                    }
                    value.append(params.charAt(i++));
                }
                i++;
            } else {
                while (i < n && params.charAt(i) != ',') {
                    value.append(params.charAt(i++));
                }
            }
            map.put(key, value.toString().trim());
        }
        return map;
    }
}
