/*
 * Holds a single public string value and has no behaviour.
 */
package app.model2;

public class Token {
    public String value;
}
