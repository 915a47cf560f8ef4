/*
 * Walks a JSON answer with JsonReader. In the top-level object only a timers array is read. Each
 * timer object's keys and values go to TimerListParser.timer(), so JSON and XML share one mapping,
 * and every other top-level value is skipped.
 */
package app.enigma.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.listeners2.TimerItem;

/**
 * Reads /api/timerlist ({"timers": [...]}) into TimerItems. vpsEnabled tells that the timers
 * carry the VPS plugin's fields.
 */
public class TimerApiParser extends JsonResultParser {
    /**
     * Only ever set here, never cleared. Once any timer carries the key, it stays true for later
     * parse calls on this instance.
     */
    public boolean vpsEnabled;

    @Override
    public List<?> parse(JsonReader reader) throws IOException {
        List<TimerItem> timers = new ArrayList<TimerItem>();
        reader.beginObject();
        while (reader.hasNext()) {
            // nextName() is consumed first. A timers key whose value is not an array falls through
            // to skipValue, like any other key.
            if ("timers".equals(reader.nextName()) && reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                while (reader.hasNext()) {
                    TimerItem timer = new TimerItem();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        vpsEnabled |= "vpsplugin_enabled".equals(name);
                        // Every key's value is passed through readText before mapping. Keys that
                        // timer() does not know are simply dropped there.
                        TimerListParser.timer(timer, name, readText(reader));
                    }
                    reader.endObject();
                    timers.add(timer);
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return timers;
    }
}
