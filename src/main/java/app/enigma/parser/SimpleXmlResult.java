/*
 * Holds one flag and one text, each copied into several alias fields by the two setters. The
 * aliases only stay equal when written through the setters.
 */
package app.enigma.parser;

/**
 * Outcome of a receiver command. Callers read the flag as state or success and the text as
 * stateText, message or info; the parsers fill all of them.
 */
public class SimpleXmlResult {
    public boolean state;
    public boolean success;
    /**
     * The text fields start empty rather than null, so they stay empty when no text tag arrives.
     */
    public String stateText = "";
    public String message = "";
    public String info = "";

    public void setState(boolean state) {
        this.state = state;
        this.success = state;
    }

    public void setText(String text) {
        this.stateText = text;
        this.message = text;
        this.info = text;
    }
}
