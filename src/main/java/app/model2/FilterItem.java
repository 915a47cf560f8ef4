/*
 * Plain holder for one text filter and whether it is enabled.
 */
package app.model2;

public class FilterItem {
    public String text;
    public boolean enabled;
}
