/*
 * Holder for one session id, set by XmlSessionHandler from the delimiting element's own text.
 */
package app.enigma.parser;

/**
 * Session token handed out by /web/session.
 */
public class SessionEntry {
    public String sessionId;
}
