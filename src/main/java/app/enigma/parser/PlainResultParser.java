/*
 * Turns SAX events into a list of results. When the delimiting element opens, create() makes a new
 * item. Each element that closes inside it passes its trimmed text to value(), and the delimiting
 * element's own close adds the item to results. Subclasses supply create() and value() and may
 * hook open() and close(). item and text carry state between the callbacks, and elements outside
 * any item are ignored.
 */
package app.enigma.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

import app.model2.Selectable;

/**
 * SAX handler for one receiver answer. Every element named by the constructor makes one result;
 * the leaf elements inside it are handed to value() with their text.
 */
public abstract class PlainResultParser extends DefaultHandler implements Selectable {
    /**
     * Not cleared by startDocument, so results from every document parsed with this instance pile
     * up here.
     */
    public final List<Object> results = new ArrayList<Object>();
    public final String element;
    /**
     * Reset at every start and end tag. A leaf gets its whole text, but a parent element only gets
     * the text after its last child.
     */
    public final StringBuilder text = new StringBuilder();
    /**
     * The result being filled, or null between results. Child callbacks only fire while it is set.
     */
    public Object item;

    public PlainResultParser(String element) {
        this.element = element;
    }

    public List<Object> getResults() {
        return results;
    }

    /** Creates the result for one delimiting element. */
    public abstract Object create(Attributes attributes);

    /** Takes the text of an element inside the current result, the delimiting element included. */
    public abstract void value(String name, String value);

    /** Called for every element that opens inside the current result. */
    public void open(String name, Attributes attributes) {
    }

    /** Called for every element that closes inside the current result, after value(). */
    public void close(String name) {
    }

    @Override
    public void startDocument() {
        item = null;
        text.setLength(0);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Uses localName when the parser is namespace-aware and falls back to qName otherwise.
        String name = localName == null || localName.length() == 0 ? qName : localName;
        text.setLength(0);
        if (name.equals(element)) {
            item = create(attributes);
        } else if (item != null) {
            open(name, attributes);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName == null || localName.length() == 0 ? qName : localName;
        if (item != null) {
            // Runs for the delimiting element too, before the item is stored. TagRequest and
            // XmlSessionHandler read their data from this call.
            value(name, text.toString().trim());
            if (name.equals(element)) {
                results.add(item);
                // Clearing item stops value() calls until the next delimiting element opens.
                item = null;
            } else {
                close(name);
            }
        }
        text.setLength(0);
    }

    /** True for the receiver's boolean spellings ("True", "true", "1"). */
    public static boolean isTrue(String value) {
        // "TRUE" also passes via equalsIgnoreCase. null and "0" give false.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
