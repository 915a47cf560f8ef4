/*
 * Turns one command answer into a SimpleXmlResult. It accepts both pairs of tag names, so one
 * parser class serves both answer kinds.
 */
package app.enigma.parser;

import org.xml.sax.Attributes;

/**
 * Reads e2simplexmlresult answers (e2state, e2statetext) and e2remotecontrol answers (e2result,
 * e2resulttext) into SimpleXmlResult.
 */
public class SimpleXmlParser extends PlainResultParser {

    public SimpleXmlParser(String element) {
        super(element);
    }

    @Override
    public Object create(Attributes attributes) {
        return new SimpleXmlResult();
    }

    @Override
    public void value(String name, String value) {
        SimpleXmlResult result = (SimpleXmlResult) item;
        if ("e2state".equals(name) || "e2result".equals(name)) {
            // Through isTrue, "True", "true" or "1" give true. Anything else, including an empty
            // state, gives false.
            result.setState(isTrue(value));
        } else if ("e2statetext".equals(name) || "e2resulttext".equals(name)) {
            result.setText(value);
        }
    }
}
