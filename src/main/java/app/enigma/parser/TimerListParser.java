package app.enigma.parser;

import org.xml.sax.Attributes;

import app.listeners2.TimerItem;

/**
 * Reads each e2timer of /web/timerlist into a TimerItem. A disabled timer gets state -100,
 * which TimerItem.isDisabled() reports.
 */
public class TimerListParser extends PlainResultParser {
    public boolean disabled;

    public TimerListParser(String element) {
        super(element);
    }

    @Override
    public Object create(Attributes attributes) {
        disabled = false;
        return new TimerItem();
    }

    @Override
    public void value(String name, String value) {
        if (element.equals(name)) {
            if (disabled) {
                ((TimerItem) item).state = -100;
            }
        } else if ("e2disabled".equals(name)) {
            disabled = isTrue(value);
        } else {
            timer((TimerItem) item, name.startsWith("e2") ? name.substring(2) : name, value);
        }
    }

    /** Fills one field from its /web/timerlist tag (without "e2") or its /api/timerlist key. */
    public static void timer(TimerItem timer, String name, String value) {
        if ("servicereference".equals(name) || "serviceref".equals(name)) {
            timer.serviceRef = value;
            timer.comment = value;
        } else if ("servicename".equals(name)) {
            timer.setServiceName(value);
        } else if ("eit".equals(name)) {
            timer.eventId = value;
        } else if ("name".equals(name)) {
            timer.setName(value);
        } else if ("description".equals(name)) {
            timer.setTitle(value);
        } else if ("timebegin".equals(name) || "begin".equals(name)) {
            timer.setBeginDate(value);
        } else if ("timeend".equals(name) || "end".equals(name)) {
            timer.setEndDate(value);
        } else if ("justplay".equals(name)) {
            timer.setType(value);
        } else if ("afterevent".equals(name)) {
            timer.setEndOffset(value);
        } else if ("repeated".equals(name)) {
            timer.setRepeatType(value);
        } else if ("state".equals(name)) {
            timer.setState(value);
        } else if ("tags".equals(name)) {
            timer.setTags(value);
        } else if ("location".equals(name) || "dirname".equals(name)) {
            timer.setDirectory(value);
        } else if ("vpsplugin_enabled".equals(name)) {
            timer.setActive(value);
        } else if ("vpsplugin_overwrite".equals(name)) {
            timer.setRecurring(value);
        }
    }
}
