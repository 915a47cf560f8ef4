/*
 * Puts the standby text of one power-state answer into a fresh Token, kept as the raw trimmed
 * string, e.g. "true", not as a boolean.
 */
package app.enigma.parser;

import org.xml.sax.Attributes;

import app.model2.Token;

/**
 * Reads e2instandby ("true" or "false") of /web/powerstate into Token.value.
 */
public class PowerStateHandler extends PlainResultParser {

    public PowerStateHandler(String element) {
        super(element);
    }

    @Override
    public Object create(Attributes attributes) {
        return new Token();
    }

    @Override
    public void value(String name, String value) {
        if ("e2instandby".equals(name)) {
            ((Token) item).value = value;
        }
    }
}
