/*
 * Authenticator that supplies one fixed user name and password, gated by the client's connected
 * flag. When the flag is set, it is cleared and the credentials are returned. Otherwise null is
 * returned, so the request gets no credentials.
 */
package app.enigma.web;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class CredentialsAuthenticator extends Authenticator {
    public final Enigma2Client settings;
    public final String user;
    public final String password;

    public CredentialsAuthenticator(Enigma2Client settings, String user, String password) {

        this.settings = settings;
        this.user = user;
        this.password = password;
    }

    // Hands out the credentials only once until the flag is set again
    public PasswordAuthentication getPasswordAuthentication() {
        if (Enigma2Client.isConnected(settings)) {
            Enigma2Client.setConnected(settings, false);
            return new PasswordAuthentication(user, password.toCharArray());
        }
        return null;
    }
}
