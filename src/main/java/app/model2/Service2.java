package app.model2;

/**
 * Uses its own reference and URL fields, so the setters here leave the inherited serviceRef and
 * eventUrl unset.
 */
public class Service2 extends EpgEvent {
    public String serviceRef3;
    public String displayName;
    public String eventUrl2;
    public int sortIndex;
    public int count;
    public String provider;
    public boolean subService = false;
    public boolean selected = false;
    public boolean checked = false;
    public boolean isBouquet = false;
    public boolean isRadio = false;

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public void setEventUrl(String eventUrl) {
        eventUrl2 = EpgEvent.unescape(eventUrl);
    }

    /**
     * The sub-service check runs on the raw value before %3A is decoded. Sub-services are left out
     * of ServiceGroup.services.
     */
    @Override
    public void setServiceRef(String serviceRef) {
        serviceRef3 = serviceRef;
        subService = serviceRef3 != null &&
                (serviceRef3.startsWith("1:64:") || serviceRef3.startsWith("1:832:"));
    }

    @Override
    public String getEventUrl() {
        return eventUrl2;
    }

    @Override
    public String getServiceRef() {
        // Decodes %3A to ':' on every read. null stays null, unlike the base class, which returns
        // "".
        return serviceRef3 != null ? serviceRef3.replace("%3A", ":") : serviceRef3;
    }

    @Override
    public String toString() {
        return eventUrl2;
    }

    @Override
    public boolean isLive() {
        return subService;
    }
}
