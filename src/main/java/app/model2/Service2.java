/*
 * Specialises the event as a service entry. Its overrides send the name to serviceName and the
 * reference to rawServiceRef, so the inherited eventUrl and serviceRef fields stay unset. isLive
 * reports subService, which is derived from the reference prefix.
 */
package app.model2;

public class Service2 extends EpgEvent {
    public String rawServiceRef;
    public String displayName;
    public String serviceName;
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
        serviceName = EpgEvent.unescape(eventUrl);
    }

    /**
     * subService is set for references starting "1:64:" or "1:832:", tested on the raw text as
     * stored.
     */
    @Override
    public void setServiceRef(String serviceRef) {
        rawServiceRef = serviceRef;
        subService = rawServiceRef != null &&
                (rawServiceRef.startsWith("1:64:") || rawServiceRef.startsWith("1:832:"));
    }

    @Override
    public String getEventUrl() {
        return serviceName;
    }

    /**
     * Decodes "%3A" to ":" on read; null stays null, unlike the base class, which returns "".
     */
    @Override
    public String getServiceRef() {
        return rawServiceRef != null ? rawServiceRef.replace("%3A", ":") : rawServiceRef;
    }

    @Override
    public String toString() {
        return serviceName;
    }

    @Override
    public boolean isLive() {
        return subService;
    }
}
