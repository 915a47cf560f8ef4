/*
 * Builds one AutoTimer per delimiting element. create() maps the element's attributes. open()
 * starts a filter for each include or exclude child, and value() then fills that filter or adds
 * services, bouquets and tags from child text. The filter field links open() to the value() of the
 * same element. That works because the base parser calls open() at an element's start and value()
 * at its end, with no child in between for these leaf filters.
 */
package app.enigma.parser;

import org.xml.sax.Attributes;

import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerFilter;

/**
 * Reads each timer of /autotimer (and of autotimer.xml) into an AutoTimer. The settings are
 * attributes; services, bouquets, tags and include/exclude filters are child elements. Each
 * attribute lands in the field that Enigma2Client.saveAutoTimer sends back under its name.
 */
public class TimerXmlHandler extends PlainResultParser {
    /**
     * The most recently opened include or exclude filter. value() writes its text here, and the
     * next filter element replaces it.
     */
    public AutoTimerFilter filter;

    public TimerXmlHandler(String element) {
        super(element);
    }

    @Override
    public Object create(Attributes a) {
        AutoTimer timer = new AutoTimer();
        for (int i = 0; i < a.getLength(); i++) {
            // Falls back to the qualified name when the parser gives no local name, as
            // PlainResultParser does for elements.
            String name = a.getLocalName(i) == null || a.getLocalName(i).length() == 0 ? a.getQName(i) : a.getLocalName(i);
            String value = a.getValue(i);
            // Attributes are matched by exact, case-sensitive name. Unknown ones are skipped and
            // leave the AutoTimer's defaults.
            if ("name".equals(name)) {
                timer.setName(value);
            } else if ("id".equals(name)) {
                timer.setName2(value);
            } else if ("match".equals(name)) {
                timer.setChannelName(value);
            } else if ("enabled".equals(name)) {
                timer.setEnabledString(value);
            } else if ("from".equals(name)) {
                timer.setSearchText(value);
            } else if ("to".equals(name)) {
                timer.setChannelRef(value);
            } else if ("after".equals(name)) {
                timer.setStartTimeString(value);
            } else if ("before".equals(name)) {
                timer.setEndTimeString(value);
            } else if ("searchType".equals(name)) {
                timer.searchType = value;
            } else if ("searchCase".equals(name)) {
                timer.caseSensitivity = value;
            } else if ("encoding".equals(name)) {
                timer.charset = value;
            } else if ("justplay".equals(name)) {
                // Stored as a boolean, so "1" or "True" gives true and any other text false.
                timer.justPlay = isTrue(value);
            } else if ("overrideAlternatives".equals(name)) {
                timer.setOverrideAlternatives(value);
            } else if ("maxduration".equals(name)) {
                timer.setMaxDuration(value);
            } else if ("counter".equals(name)) {
                timer.setMaxEvents(value);
            } else if ("offset".equals(name)) {
                timer.setServiceRefPair(value);
            } else if ("afterevent".equals(name)) {
                timer.setAfterEvent(value);
            } else if ("location".equals(name)) {
                // location is kept twice, as the location value and as bouquetName.
                timer.setLocationValue(value);
                timer.bouquetName = value;
            } else if ("avoidDuplicateDescription".equals(name)) {
                // The text is turned into a number by EpgQuery.number and cast to int before
                // storing.
                timer.setAvoidDuplicateDescription((int) EpgQuery.number(value));
            } else if ("vps_enabled".equals(name)) {
                // Besides isTrue's spellings, the exact text "yes" also counts as enabled, but
                // "Yes" does not.
                timer.vpsEnabled = isTrue(value) || "yes".equals(value);
            } else if ("series_labeling".equals(name)) {
                timer.seriesLabeling = isTrue(value) || "yes".equals(value);
            }
        }
        return timer;
    }

    @Override
    public void open(String name, Attributes attributes) {
        if ("include".equals(name) || "exclude".equals(name)) {
            // A fresh filter is added to its list at once, so it stays there even if its text
            // later turns out empty.
            filter = new AutoTimerFilter();
            // SAX getValue returns null when the attribute is absent, leaving key null.
            filter.key = attributes.getValue("where");
            AutoTimer timer = (AutoTimer) item;
            ("include".equals(name) ? timer.includeFilters : timer.excludeFilters).add(filter);
        }
    }

    @Override
    public void value(String name, String value) {
        AutoTimer timer = (AutoTimer) item;
        // Empty text changes nothing. This skips the delimiting element and other containers,
        // whose trimmed text after their last child is usually empty.
        if (value.length() == 0) {
            return;
        }
        if ("include".equals(name) || "exclude".equals(name)) {
            // Relies on open() having run for this same element. The filter gets the element's
            // trimmed text.
            filter.value = value;
        } else if ("e2servicereference".equals(name) || "serviceref".equals(name)) {
            timer.services.add(value);
        } else if ("bouquet".equals(name) || "e2bouquetreference".equals(name)) {
            timer.bouquets.add(value);
        } else if ("e2tag".equals(name) || "tag".equals(name)) {
            // Tags are joined into comment with single spaces. For example, tags "a" then "b" give
            // "a b".
            timer.setComment(timer.comment.length() == 0 ? value : timer.comment + " " + value);
        }
    }
}
