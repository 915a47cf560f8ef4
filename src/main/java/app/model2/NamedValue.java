/*
 * Holds a name and a value string; only value has accessors.
 */
package app.model2;

public class NamedValue {
    public String value;
    public String name;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
