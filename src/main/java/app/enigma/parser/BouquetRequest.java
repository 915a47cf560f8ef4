/*
 * Groups the services of each bouquet: e2service opens a new Service2 whose fields go to
 * ServiceHandler. At its end the service is added to the current ServiceGroup, and any value
 * outside a service is left to the base class.
 */
package app.enigma.parser;

import org.xml.sax.Attributes;

import app.model2.Service2;
import app.model2.ServiceGroup;

/**
 * Reads /web/getallservices: each e2bouquet becomes a ServiceGroup, and the e2service entries of
 * its e2servicelist become its services.
 */
public class BouquetRequest extends ServiceRequest {
    /**
     * Non-null only while inside an e2service, which sends values either to the service or to the
     * group.
     */
    public Service2 service;

    public BouquetRequest(String element, int maxServices) {
        super(element, maxServices);
    }

    @Override
    public void open(String name, Attributes attributes) {
        if ("e2service".equals(name)) {
            service = new Service2();
        }
    }

    @Override
    public void value(String name, String value) {
        if (service != null) {
            ServiceHandler.service(service, name, value);
        } else {
            super.value(name, value);
        }
    }

    @Override
    public void close(String name) {
        // The null check makes a stray closing e2service without its start add nothing.
        if ("e2service".equals(name) && service != null) {
            ((ServiceGroup) item).addService(service);
            service = null;
        }
    }
}
