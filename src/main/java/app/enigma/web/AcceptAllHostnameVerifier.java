/*
 * Hostname verifier whose verify accepts every host name and session; the client constructor
 * argument is not kept.
 */
package app.enigma.web;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class AcceptAllHostnameVerifier implements HostnameVerifier {
    public AcceptAllHostnameVerifier(Enigma2Client client) {
    }

    public final boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
