/*
 * Collects one bouquet's EPG events and selects those whose start falls within one hour from a
 * given time.
 */
package app.epg.magazine.listeners;

import android.content.Context;

import app.model2.EpgEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventsByHour {
    public final String bouquetId;
    public final String bouquetTitle;

    public final List<EpgEvent> events = new ArrayList<>();

    public final Context context;

    public EventsByHour(Context context,String bouquetId, String bouquetTitle) {
        this.bouquetId = bouquetId;
        this.bouquetTitle = bouquetTitle;
        this.context = context;
    }

    /**
     * For example, with time at 20:00 this keeps events starting from 20:00 up to 20:59:59.999;
     * one starting at 19:30 and still running is left out. The scan is linear and keeps list
     * order.
     */
    public List <EpgEvent> getEventsInHour(Calendar time) {
        List <EpgEvent> slotEvents = new ArrayList<>();
        for (EpgEvent event : events) {
            if (event.getStartMillis() >= time.getTimeInMillis()
                    && event.getStartMillis() < time.getTimeInMillis()+3600000L) {
                slotEvents.add(event);
            }
        }
        return slotEvents;
    }
}
