/*
 * Wraps a single public, mutable string field named text.
 */
package app.model;

public class StringHolder {
    public String text;
}
