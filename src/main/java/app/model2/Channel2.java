/*
 * Plain holder for a channel's name, reference and type strings.
 */
package app.model2;

public class Channel2 {
    public String name;
    public String ref;
    public String type;
}
