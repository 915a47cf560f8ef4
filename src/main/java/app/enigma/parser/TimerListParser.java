/*
 * Removes the e2 prefix from each tag that closes inside a timer element and passes the rest to
 * the static timer(). TimerApiParser also calls timer() with JSON keys, so both answers share one
 * name-to-field table. The delimiting element's own name reaches timer() as well and is ignored
 * unless it matches a key.
 */
package app.enigma.parser;

import org.xml.sax.Attributes;

import app.listeners2.TimerItem;

/**
 * Reads each e2timer of /web/timerlist into a TimerItem, each value in the field that
 * TimerItem.toRecord() hands on to the timer table's column of the same meaning (the timer name
 * in serviceName, the service name in title, the EIT in serviceRef and eventId, the service
 * reference in comment, and so on).
 */
public class TimerListParser extends PlainResultParser {

    public TimerListParser(String element) {
        super(element);
    }

    @Override
    public Object create(Attributes attributes) {
        return new TimerItem();
    }

    @Override
    public void value(String name, String value) {
        // Only a leading "e2" is removed. For example, "e2timebegin" becomes "timebegin", while a
        // name without the prefix passes unchanged.
        timer((TimerItem) item, name.startsWith("e2") ? name.substring(2) : name, value);
    }

    /** Fills one field from its /web/timerlist tag (without "e2") or its /api/timerlist key. */
    public static void timer(TimerItem timer, String name, String value) {
        // Each branch pairs the XML name with its /api key where they differ. The first match
        // wins, unknown names are skipped, and values reach the setters as unparsed strings.
        if ("servicereference".equals(name) || "serviceref".equals(name)) {
            timer.comment = value;
        } else if ("servicename".equals(name)) {
            timer.setTitle(value);
        } else if ("eit".equals(name)) {
            // The EIT is copied into both serviceRef and eventId.
            timer.serviceRef = value;
            timer.eventId = value;
        } else if ("name".equals(name)) {
            timer.setServiceName(value);
        } else if ("description".equals(name)) {
            timer.setName(value);
        } else if ("descriptionextended".equals(name)) {
            timer.setDirectory(value);
        } else if ("timebegin".equals(name) || "begin".equals(name)) {
            timer.setBeginDate(value);
        } else if ("timeend".equals(name) || "end".equals(name)) {
            timer.setEndDate(value);
        } else if ("disabled".equals(name)) {
            timer.setType(value);
        } else if ("justplay".equals(name)) {
            timer.setStartOffset(value);
        } else if ("afterevent".equals(name)) {
            timer.setEndOffset(value);
        } else if ("repeated".equals(name)) {
            timer.setRepeatCount(value);
        } else if ("alwayszap".equals(name) || "always_zap".equals(name)) {
            timer.setRepeatType(value);
        } else if ("location".equals(name) || "dirname".equals(name)) {
            // Both location keys land in setTags, while the tags key lands in channelName just
            // below. Moving either branch changes which field the data reaches.
            timer.setTags(value);
        } else if ("tags".equals(name)) {
            timer.channelName = value;
        } else if ("state".equals(name)) {
            timer.setState(value);
        } else if ("vpsplugin_enabled".equals(name)) {
            // vpsplugin_enabled also flips TimerApiParser.vpsEnabled. Here it only sets active.
            timer.setActive(value);
        } else if ("vpsplugin_overwrite".equals(name)) {
            timer.setRecurring(value);
        }
    }
}
