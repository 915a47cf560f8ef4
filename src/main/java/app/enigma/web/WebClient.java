/*
 * Collects URL-encoded form pairs in params, posts them in one request with send(), and keeps the
 * reply lines joined in response. open() and reset() clear both. Without them, pairs keep piling
 * up across sends.
 */
package app.enigma.web;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Small HTTP form client for the Android-TV companion app: collects parameters, posts them
 * URL-encoded to the base URL and keeps the reply body.
 */
public class WebClient {
	public final String url;
	public final StringBuilder params = new StringBuilder();
	/**
	 * Null until a send() finishes reading the body. A failing send() leaves it as it was.
	 */
	public String response;

	public WebClient(String url) {
		this.url = url;
	}

	public void open() {
		reset();
	}

	public void reset() {
		params.setLength(0);
		response = null;
	}

	public void addParam(String key, String value) throws Exception {
		if (params.length() > 0)
			params.append('&');
		// A null value is sent as an empty string. For example, ("a", null) then ("b", "x y")
		// gives a=&b=x+y.
		params.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value != null ? value : "", "UTF-8"));
	}

	public void send() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Both timeouts are in milliseconds: 5000 to connect and 10000 to read.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(params.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// getInputStream throws for HTTP error statuses, so an error reply body is never
			// stored.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are rejoined with single newlines, so CRLF endings and a trailing
					// newline are not kept.
					if (sb.length() > 0)
						sb.append('\n');
					sb.append(line);
				}
				response = sb.toString();
			} finally {
				reader.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	public String getResponse() {
		return response;
	}
}
