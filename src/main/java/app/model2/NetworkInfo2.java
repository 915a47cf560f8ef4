/*
 * Collects device facts: lists of channels, disks and address endpoints, plus gateway, DNS, MAC,
 * model and version strings.
 */
package app.model2;

import java.util.ArrayList;
import java.util.List;

public class NetworkInfo2 {
    public final List<Channel2> channels = new ArrayList<>();
    public final List<StorageInfo> disks = new ArrayList<>();
    public final List<Endpoint> addresses = new ArrayList<>();

    public String gateway;
    public String dns;
    public String mac;
    public String name;
    public String model;
    public String e2Version;
    public String imageVersion;
    public String webIfVersion;

    public List<Endpoint> getValidAddresses() {
        List<Endpoint> result = new ArrayList<>();
        for (Endpoint e : addresses) {
            if (e.address != null && !e.address.equals("0.0.0.0")) {
                result.add(e);
            }
        }
        return result;
    }

    public List<StorageInfo> getDisks() {
        return disks;
    }
}
