/*
 * Makes one NamedValue per tag element, using that element's own trimmed text as both its name and
 * its value.
 */
package app.enigma.parser;

import org.xml.sax.Attributes;

import app.model2.NamedValue;

/**
 * Reads each e2tag of /web/gettags and /web/movietags into a NamedValue.
 */
public class TagRequest extends PlainResultParser {

    public TagRequest(String element) {
        super(element);
    }

    @Override
    public Object create(Attributes attributes) {
        return new NamedValue();
    }

    @Override
    public void value(String name, String value) {
        // Only the delimiting element's own close carries the tag text. value() receives that
        // close just before the item is stored.
        if (element.equals(name)) {
            ((NamedValue) item).value = value;
            ((NamedValue) item).name = value;
        }
    }
}
