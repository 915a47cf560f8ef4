/*
 * Builds one RecentList per delimiting element and appends each non-empty location text found
 * inside it, so a whole answer becomes one list of strings.
 */
package app.enigma.parser;

import org.xml.sax.Attributes;

import app.model2.RecentList;

/**
 * Collects every e2location of /web/getlocations into one RecentList.
 */
public class LocationHandler extends PlainResultParser {

    public LocationHandler(String element) {
        super(element);
    }

    @Override
    public Object create(Attributes attributes) {
        return new RecentList();
    }

    @Override
    public void value(String name, String value) {
        // Empty locations are dropped. The base parser always passes trimmed text, never null.
        if ("e2location".equals(name) && value.length() > 0) {
            ((RecentList) item).items.add(value);
        }
    }
}
