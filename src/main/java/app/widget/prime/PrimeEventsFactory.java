/*
 * Supplies the rows of the prime-time widget's list. onCreate reads the app-wide picon preference
 * and calls loadEvents. loadEvents queries the EPG overview at the prime-time moment for the
 * widget's configured bouquet and turns each row that passes the filter into a PrimeEventItem in
 * events. getCount and getViewAt read that list, drawing each event with a picon, a service-name
 * button or no logo, or a single placeholder row when nothing was loaded. onDataSetChanged clears
 * the list and the placeholder flag before loading again, so the list is rebuilt rather than
 * appended to.
 */
package app.widget.prime;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.database.EpgDatabase;
import app.enigma.web.EpgManager;
import app.listeners.Preferences;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.widget.prime.PrimeWidgetConfigure;

import org.apache.commons.lang3.time.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Factory for Prime widget data
 *
 */
public class PrimeEventsFactory implements RemoteViewsService.RemoteViewsFactory {
	
	/**
	 * Used for database access, string resources and the per-widget setting lookups.
	 */
	public Context context = null;			  
	
	/**
	 * Keys every per-widget setting lookup; it is 0 when the launching intent has no widget id
	 * extra.
	 */
	public int widgetId;
	/**
	 * Number of events listed by the last load; getCount turns 0 into 1 so the placeholder row can
	 * be drawn.
	 */
	public int itemCount = 0;
	public List<PrimeEventItem> events = new ArrayList<PrimeEventItem>();
	/**
	 * Set by getCount when nothing was loaded, which makes getViewAt draw the placeholder row;
	 * onDataSetChanged clears it.
	 */
	public boolean showPlaceholder = false;
	/**
	 * App-wide picon preference read in onCreate; a logo image is drawn only when this and the
	 * per-widget "picon" setting are both true.
	 */
	public boolean usePicons;
	
	/**
	 * Constructor
	 * @param context
	 * @param intent
	 */
	public PrimeEventsFactory(Context context, Intent intent)
	{
		this.context = context;
		widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
	}

	/**
	 * Load events
	 */
	public final void loadEvents()
	{
		// The prime-time instant is the point in time the overview query is made for.
		Date prime = EpgManager.getInstance(context).getPrimeTimeCalendar().getTime();
		String bquRef = (String)PrimeWidgetConfigure.loadWidgetSetting(context, widgetId, "bq");
		// When this per-widget flag is false, the service name is put in front of each date line
		// because no logo column is shown.
		boolean usePiconsSet = (Boolean)PrimeWidgetConfigure.loadWidgetSetting(context, widgetId, "picon");
		// Without a configured bouquet no query runs and events stays empty.
		if(bquRef != null && bquRef.length() > 0)
		{
			
			Cursor cursor = EpgManager.getInstance(this.context).database.getEpgOverviewCursor(prime, EpgManager.getInstance(this.context).findBouquet(bquRef));
			// Incremented only for rows that pass the filter below, so it equals the number of
			// items added in this load.
			int count = 0; 
			if(cursor != null)
			{
	
			     // Database fields
			     int colTitle = cursor.getColumnIndex("title");
			     int colDesc = cursor.getColumnIndex("description");
			     int colDescEx = cursor.getColumnIndex("description_extended");
			     int colService = cursor.getColumnIndex("serviceref");
			     int colStart = cursor.getColumnIndex("start");
			     int colEnd = cursor.getColumnIndex("end");
			     int colDuration = cursor.getColumnIndex("duration");
			     int colServiceName = cursor.getColumnIndex("servicename");
			     int colId = cursor.getColumnIndex("_id");
	
			     // On an empty cursor isAfterLast is already true here, so the loop body never
			     // runs and count stays 0.
			     cursor.moveToFirst();
			     
			     while (!cursor.isAfterLast()) {
			    	 		    	 
			    	 String title = cursor.getString(colTitle);
			    	 // The short and extended descriptions are combined into one text by
			    	 // formatText.
			    	 String description = EpgManager.formatText(cursor.getString(colDesc), cursor.getString(colDescEx), 0, false);
			    	 String serviceRef = cursor.getString(colService);
			    	 String serviceName = cursor.getString(colServiceName);
			    	 int id = cursor.getInt(colId);
			    	 
			    	 try
			    	 {
			    	 
			    	 	// parseDate gives null for a missing or empty value and throws
			    	 	// ParseException for a malformed one.
			    	 	Date startDate = parseDate(cursor.getString(colStart));
		     			Date endDate = parseDate(cursor.getString(colEnd));
		     			// The date line stays empty unless both times parse. Example: start 20:15,
		     			// end 21:45 and a duration column of 90 give the two times in local format
		     			// joined by " - ", then the o'clock string, then "(90 " plus the short
		     			// minutes string and ")".
		     			String strEventDate = "";
		     			if(startDate != null && endDate != null)
	 			    	strEventDate = EpgDatabase.localTimeFormat().format(startDate) + " - " + EpgDatabase.localTimeFormat().format(endDate) + " " + context.getString(R.string.oclock)
	 			    	+ " (" + (cursor.getString(colDuration) + " " + context.getString(R.string.minutes_short)) +")";
			    	 	
		     			if(!usePiconsSet)
		     			{
		     				strEventDate = serviceName + " " + strEventDate;
		     			}
	
		     			// A title of "*****" marks an entry that carries no EPG data.
		     			boolean dummy = "*****".equals(title);
			    	 	if(dummy)
			    	 	{
			    	 		title = context.getResources().getText(R.string.no_epg_data_dummy).toString();
			    	 		description = "";
			    	 	}
			     
			    	 	// Rows with an empty title are dropped too, and only rows reaching the
			    	 	// else branch are counted.
			    	 	if (serviceRef == null || (serviceRef.startsWith("1:64:") || serviceRef.startsWith("1:832:") || dummy ||
							title == null || title.length() == 0) || startDate == null)
						{
							// Markers, placeholder entries and events without a start time are not listed
						}
						else
						{
		
							count++;
		
							// The start time in plain database format travels with the click
							// extras as EVENT_START.
							String startTime = EpgDatabase.dbDateTimePlain().format(startDate);
		
							events.add(new PrimeEventItem(id, title, description, serviceRef, strEventDate, serviceName, startTime));
						}
			    	 }
			    	 catch(ParseException e)
			    	 {
			    	 	// Events with unparsable times are skipped
			    	 }
	
			         // The cursor advances after the try block, so a row whose times fail to parse
			         // still moves the loop on.
			         cursor.moveToNext();
			     }
			     cursor.close();
			}
			// itemCount is assigned only when a bouquet was configured.
			this.itemCount = count;
		}
		
		// Picons for the default bouquet are refreshed only when both picon switches are on.
		if(usePiconsSet && usePicons)
			EpgManager.getInstance(context).updatePiconsForBouquet(EpgManager.getInstance(context).getDefaultBouquet());
	}
	
	/**
	 * Returns null for null or empty input; otherwise DateUtils parses the text with the pattern
	 * of the database date-time format and throws ParseException if it does not match.
	 */
	public Date parseDate(String datestring) throws ParseException
	{
		if(datestring == null || datestring.length() == 0)
			return null;
		
		return DateUtils.parseDate(datestring, EpgDatabase.dbDateTime().getPattern());
	}
	
	/**
	 * With no events loaded, it reports one row and sets the placeholder flag, so the widget shows
	 * a message instead of an empty list.
	 */
	@Override
	public int getCount()
	{
		if(itemCount == 0)
		{
			showPlaceholder = true;
			itemCount = 1;
		}
		return (itemCount);
	}

	@Override
	public RemoteViews getViewAt(int position)
	{
		RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_prime_item);

		// A position beyond the list also gets the placeholder. For example, with 3 events,
		// position 3 gives 3 - 1 < 3.
		if(showPlaceholder || events.size() - 1 < position)
		{
			row.setTextViewText(R.id.eventNameLabel, context.getResources().getString(R.string.no_epg_data_dummy));

			row.setViewVisibility(R.id.imageButtonLogo, View.GONE);
			row.setViewVisibility(R.id.textViewDescription, View.GONE);
			row.setViewVisibility(R.id.eventDate, View.GONE);
			row.setViewVisibility(R.id.buttonLogo, View.GONE);
		}
		else
		{
			row.setTextViewText(R.id.eventNameLabel, events.get(position).title);

			row.setTextViewText(R.id.textViewDescription, events.get(position).description);
			row.setTextViewText(R.id.eventDate, events.get(position).eventDate);

			// The per-widget picon setting is read again for each row.
			if(!((Boolean)PrimeWidgetConfigure.loadWidgetSetting(context, widgetId, "picon")))
			{
				row.setViewVisibility(R.id.imageButtonLogo, View.GONE);
				row.setViewVisibility(R.id.buttonLogo, View.GONE);
			}
			else
			{
				// Falls back to a text button with the service name when the app preference is off
				// or no picon exists for the service.
				if(!usePicons || !EpgManager.getInstance(context).hasPicon(events.get(position).serviceRef))
				{
					row.setViewVisibility(R.id.imageButtonLogo, View.GONE);
					
					row.setViewVisibility(R.id.buttonLogo, View.VISIBLE);
					row.setTextViewText(R.id.buttonLogo, events.get(position).serviceName);
				}
				else
				{
					Bitmap b = EpgManager.getInstance(context).loadPicon(events.get(position).serviceRef);

					// setBitmap calls setImageBitmap on the remote ImageView.
					row.setBitmap(R.id.imageButtonLogo, "setImageBitmap", b);
					row.setViewVisibility(R.id.imageButtonLogo, View.VISIBLE);
					row.setViewVisibility(R.id.buttonLogo, View.GONE);
				}
			}

			// These extras are merged by the fill-in intent into the click template of the
			// collection view and identify the tapped event.
			final Bundle extras = new Bundle();
			extras.putInt("de.zenrotec.dreamepg.widget.EXTRA_ITEM", position);
			extras.putString("de.zenrotec.dreamepg.widget.EVENT_SERVICEREF", events.get(position).serviceRef);
			extras.putString("de.zenrotec.dreamepg.widget.EVENT_START", events.get(position).startTime);

			final Intent fillInIntent = new Intent();
			fillInIntent.putExtras(extras);

			row.setOnClickFillInIntent(R.id.eventNameLabel, fillInIntent);
			row.setOnClickFillInIntent(R.id.imageButtonLogo, fillInIntent);
			row.setOnClickFillInIntent(R.id.eventDate, fillInIntent);
			row.setOnClickFillInIntent(R.id.textViewDescription, fillInIntent);
		}

		return (row);
	}

	@Override
	public RemoteViews getLoadingView()
	{
		return (null);
	}

	@Override
	public void onCreate()
	{
		Preferences prefs = Preferences.getInstance(context);
		String key = prefs.toProfileKey("check_usepicons");
		usePicons = prefs.getPrefs().getBoolean(key, true);
		loadEvents();
	}

	@Override
	public void onDataSetChanged()
	{
		// loadEvents only appends, so the old items must go first.
		events.clear();
		showPlaceholder = false;
		loadEvents();
	}

	@Override
	public void onDestroy()
	{
		events.clear();
	}

	@Override
	public int getViewTypeCount()
	{
		// Event rows and the placeholder share one layout.
		return (1);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are row positions, declared stable by hasStableIds.
		return (position);
	}

	@Override
	public boolean hasStableIds()
	{
		return (true);
	}

}
