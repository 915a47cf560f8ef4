/*
 * Holds a host, user and password with four flags; the first constructor leaves enabled true, the
 * second sets it, and verbose, secure and debug start false.
 */
package app.model2;

public class StreamSettings {
    public String host = "";
    public String user = "";
    public String password = "";
    public boolean enabled = true;
    public boolean verbose = false;
    public boolean secure = false;
    public boolean debug = false;

    public StreamSettings(String host, String user, String password) {
        this.host = host;
        this.user = user;
        this.password = password;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public boolean isSecure() {
        return secure;
    }

    public StreamSettings(String host, String user, String password, boolean enabled) {
        this.host = host;
        this.user = user;
        this.password = password;
        this.enabled = enabled;
    }
}
