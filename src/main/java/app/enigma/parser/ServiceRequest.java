/*
 * Creates a ServiceGroup per delimiting element, built with maxServices. It then copies that
 * element's reference and name into the group and ignores every other child tag.
 */
package app.enigma.parser;

import org.xml.sax.Attributes;

import app.model2.ServiceGroup;

/**
 * Reads each bouquet entry of /web/getservices into a ServiceGroup holding at most maxServices
 * services.
 */
public class ServiceRequest extends PlainResultParser {
    /**
     * Passed unchanged to the constructor of every ServiceGroup this parser creates.
     */
    public final int maxServices;

    public ServiceRequest(String element, int maxServices) {
        super(element);
        this.maxServices = maxServices;
    }

    @Override
    public Object create(Attributes attributes) {
        return new ServiceGroup(maxServices);
    }

    @Override
    public void value(String name, String value) {
        ServiceGroup group = (ServiceGroup) item;
        if ("e2servicereference".equals(name)) {
            group.setServiceRef(value);
        } else if ("e2servicename".equals(name)) {
            group.setName(value);
        }
    }
}
