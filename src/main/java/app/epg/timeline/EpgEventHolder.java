/*
 * Holds the EPG events collected for one bouquet, together with its name, a title taken from the
 * month-locale argument and the Android context. The list starts empty; the fields are final, but
 * items can still be added to the list.
 */
package app.epg.timeline;

import android.content.Context;

import app.model2.EpgEvent;

import java.util.ArrayList;
import java.util.List;

public class EpgEventHolder {
   public EpgEventHolder(Context context, String bouquetName, String monthLocale) {
      this.events = new ArrayList<>();
      this.context = context;
      this.bouquetName = bouquetName;
      this.title = monthLocale;
   }

   public final String bouquetName;
   public final List<EpgEvent> events;
   public final String title;
   public final Context context;
}
