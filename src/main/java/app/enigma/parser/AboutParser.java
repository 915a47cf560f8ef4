/*
 * Fills one ProviderGroup as the about elements arrive. An e2nim start begins a new tuner in
 * channels, and until its end, name and type go to that tuner. Outside a tuner, the service
 * reference, service name, model and web interface version go into the group.
 */
package app.enigma.parser;

import org.xml.sax.Attributes;

import app.model2.Channel2;
import app.model2.ProviderGroup;

/**
 * Reads /web/about into a ProviderGroup: the current service reference as url, its name as title, the model,
 * the web interface version and one Channel2 for each tuner (e2nim).
 */
public class AboutParser extends PlainResultParser {
    /**
     * The tuner currently being read; it is non-null only between the start and end of an e2nim
     * element.
     */
    public Channel2 tuner;

    public AboutParser(String element) {
        super(element);
    }

    @Override
    public Object create(Attributes attributes) {
        return new ProviderGroup();
    }

    @Override
    public void open(String name, Attributes attributes) {
        if ("e2nim".equals(name)) {
            tuner = new Channel2();
            ((ProviderGroup) item).channels.add(tuner);
        }
    }

    @Override
    public void value(String name, String value) {
        ProviderGroup about = (ProviderGroup) item;
        // Inside a tuner only name and type are read, so the top-level fields can never overwrite
        // anything from within an e2nim.
        if (tuner != null) {
            if ("name".equals(name)) {
                tuner.name = value;
            } else if ("type".equals(name)) {
                tuner.type = value;
            }
        } else if ("e2servicereference".equals(name)) {
            about.url = value;
        } else if ("e2servicename".equals(name)) {
            about.title = value;
        } else if ("e2model".equals(name)) {
            about.model = value;
        } else if ("e2webifversion".equals(name)) {
            about.webifVersion = value;
        }
    }

    @Override
    public void close(String name) {
        if ("e2nim".equals(name)) {
            tuner = null;
        }
    }
}
