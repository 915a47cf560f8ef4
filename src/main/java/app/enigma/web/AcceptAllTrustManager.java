/*
 * Implements X509TrustManager with check methods that never throw, so every client or server chain
 * passes, and it reports an empty issuer list. The constructor's client argument is not stored.
 */
package app.enigma.web;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every certificate, for receivers with self-signed HTTPS.
 */
public class AcceptAllTrustManager implements X509TrustManager {
    public AcceptAllTrustManager(Enigma2Client client) {
    }

    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
