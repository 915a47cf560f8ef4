/*
 * Builds one EpgEvent per event element and stores most fields as sent. The start time is
 * converted from epoch seconds, and the duration is held apart until the element itself is
 * reported, when the end time is worked out from it. In now/next mode the new event is linked as
 * nextItem of the last result when both share a service reference.
 */
package app.enigma.parser;

import org.xml.sax.Attributes;

import java.util.Date;

import app.model2.EpgEvent;

/**
 * Reads each e2event of /web/epgservice, /web/epgnow, /web/epgnownext and /web/epgsearch into an
 * EpgEvent, in the fields the EPG adapters read: the event id in title, the title in name, the
 * description in shortName and description, the extended description in subtitle, the
 * receiver's current time in ref and the service name in eventUrl. Times come as epoch seconds,
 * the duration in seconds. With nowNext set, an event that follows one of the same service
 * becomes that event's nextItem.
 */
public class EpgQuery extends PlainResultParser {
    public final boolean nowNext;
    /**
     * Duration of the event being read, in seconds; it is kept apart until the end time can be
     * worked out.
     */
    public long duration;

    public EpgQuery(String element, boolean nowNext) {
        super(element);
        this.nowNext = nowNext;
    }

    @Override
    public Object create(Attributes attributes) {
        // Reset for every event, so an event without e2eventduration gets a duration of zero
        // instead of the last event's value.
        duration = 0;
        return new EpgEvent();
    }

    @Override
    public void value(String name, String value) {
        EpgEvent event = (EpgEvent) item;
        if ("e2eventid".equals(name)) {
            event.title = value;
        } else if ("e2eventstart".equals(name)) {
            event.setStartTime(seconds(value));
        } else if ("e2eventduration".equals(name)) {
            duration = number(value);
        } else if ("e2eventcurrenttime".equals(name)) {
            event.ref = value;
        } else if ("e2eventtitle".equals(name)) {
            event.setName(value);
        } else if ("e2eventdescription".equals(name)) {
            event.setShortName(value);
            event.setDescription(value);
        } else if ("e2eventdescriptionextended".equals(name)) {
            event.setSubtitle(value);
        } else if ("e2eventservicereference".equals(name)) {
            event.setServiceRef(value);
        } else if ("e2eventservicename".equals(name)) {
            event.setEventUrl(value);
        } else if ("e2eventgenre".equals(name)) {
            event.genre = value;
        } else if (element.equals(name) && event.startTime != null) {
            event.setEndTime(new Date(event.startTime.getTime() + duration * 1000L));
            // The event is compared with the last one already in results; for matching service
            // references, such as a now event then a next event, it becomes previous.nextItem.
            if (nowNext && results.size() > 0) {
                EpgEvent previous = (EpgEvent) results.get(results.size() - 1);
                if (previous.serviceRef != null && previous.serviceRef.equals(event.serviceRef)) {
                    previous.nextItem = event;
                }
            }
        }
    }

    /**
     * Any text that does not parse as a long, null included, gives 0.
     */
    public static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static Date seconds(String value) {
        long s = number(value);
        // Zero, negative or unparsable values give null, so an event without a valid start gets no
        // end time. "90" becomes 90,000 ms.
        return s > 0 ? new Date(s * 1000L) : null;
    }
}
