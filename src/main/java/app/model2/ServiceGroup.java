/*
 * Extends the event as a named group of services kept in three lists. allServices takes every
 * added service, limitedServices takes only the first maxSize, and services holds those of the
 * first maxSize that are not sub-services. contains searches limitedServices, while indexOf and
 * getService work on services, so positions refer to the filtered list. A name starting "Radio:"
 * marks the group as radio.
 */
package app.model2;

import app.enigma.web.EpgManager;

import java.util.ArrayList;
import java.util.List;

public class ServiceGroup extends EpgEvent {
    public boolean radio = false;
    public String name3;
    public String bouquetType;

    public final List<Service2> allServices = new ArrayList<>();
    public final List<Service2> services = new ArrayList<>();
    public final List<Service2> limitedServices = new ArrayList<>();

    public int counter = 0;
    public final int maxSize;
    public int selectedIndex;

    public ServiceGroup(int maxSize) {
        this.maxSize = maxSize;
    }

    public List<Service2> getServices() {
        return services;
    }

    public boolean isRadio() {
        return radio;
    }

    /**
     * Clears all three lists first, so the call replaces the contents rather than appending.
     */
    public void setServices(List<Service2> services) {
        limitedServices.clear();
        this.services.clear();
        allServices.clear();
        for (Service2 svc : services) {
            addService(svc);
        }
    }

    public boolean contains(Service2 service) {
        if (service != null) {
            for (Service2 s : limitedServices) {
                if (s.getServiceRef().equals(service.getServiceRef())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null entries are logged, skipped and still counted as positions. A probe whose reference is
     * null logs and returns -1.
     */
    public int indexOf(Service2 svc) {
        if (svc != null) {
            int c = 0;
            for (Service2 s : services) {
                if (s == null) {
                    EpgManager.log("ERROR: svc was null", false, false, false);
                    c = c + 1;
                    continue;
                }
                if (svc.getServiceRef() == null) {
                    EpgManager.log("ERROR: serviceref was null", false, false, false);
                    return -1;
                }
                if (s.getServiceRef() == null) {
                    EpgManager.log("ERROR: svcref was null", false, false, false);
                }
                if (svc.getServiceRef().equals(s.getServiceRef())) {
                    return c;
                }
                c = c + 1;
            }
        }
        return -1;
    }

    /**
     * radio is only ever set to true here, and a later name without the prefix does not reset it.
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        name3 = EpgEvent.unescape(name);
        if (name3.startsWith("Radio:")) {
            radio = true;
        }
    }

    @Override
    public String getDisplayName() {
        return name3;
    }

    @Override
    public String toString() {
        return name3;
    }

    /**
     * Once limitedServices holds maxSize items, later services reach only allServices. For
     * example, maxSize 2 with A, sub-service B and C gives limited [A, B], services [A] and all
     * [A, B, C].
     */
    public void addService(Service2 service) {
        if (limitedServices.size() < maxSize) {
            limitedServices.add(service);
            if (!service.subService) {
                services.add(service);
            }
        }
        allServices.add(service);
    }

    /**
     * Returns null for an index past the end; a negative index throws.
     */
    public Service2 getService(int idx) {
        if (services.size() > idx) {
            return services.get(idx);
        }
        return null;
    }
}
