/*
 * Plain holder for four strings: address, netmask, name and MAC.
 */
package app.model2;

public class Endpoint {
    public String address;
    public String netmask;
    public String name;
    public String mac;
}
