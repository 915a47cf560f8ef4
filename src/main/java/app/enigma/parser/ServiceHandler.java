/*
 * Creates a Service2 per delimiting element and fills its reference and name through the public
 * static service(), which can also fill any Service2 outside the SAX path.
 */
package app.enigma.parser;

import org.xml.sax.Attributes;

import app.model2.Service2;

/**
 * Reads each e2service of /web/getservices into a Service2: reference and name.
 */
public class ServiceHandler extends PlainResultParser {

    public ServiceHandler(String element) {
        super(element);
    }

    @Override
    public Object create(Attributes attributes) {
        return new Service2();
    }

    @Override
    public void value(String name, String value) {
        service((Service2) item, name, value);
    }

    public static void service(Service2 service, String name, String value) {
        if ("e2servicereference".equals(name)) {
            service.setServiceRef(value);
        } else if ("e2servicename".equals(name)) {
            service.setName(value);
            // The event URL receives the service name as well, so after this branch both fields
            // hold the same text.
            service.setEventUrl(value);
        }
    }
}
