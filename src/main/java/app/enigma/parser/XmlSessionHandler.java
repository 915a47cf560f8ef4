/*
 * Makes one SessionEntry per delimiting element and stores that element's own trimmed text as
 * sessionId. Child elements are ignored.
 */
package app.enigma.parser;

import org.xml.sax.Attributes;

/**
 * Reads the text of e2sessionid into a SessionEntry.
 */
public class XmlSessionHandler extends PlainResultParser {

    public XmlSessionHandler(String element) {
        super(element);
    }

    @Override
    public Object create(Attributes attributes) {
        return new SessionEntry();
    }

    @Override
    public void value(String name, String value) {
        if (element.equals(name)) {
            ((SessionEntry) item).sessionId = value;
        }
    }
}
