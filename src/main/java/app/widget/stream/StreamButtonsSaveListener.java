/*
 * Handles the save button of the stream-buttons widget configuration. It stores the selected
 * bouquet and the chosen picon count for the widget id and broadcasts CONFIGURATION_CHANGED to the
 * full provider. It then picks a layout sized to the picon count and pushes it to the widget.
 * Finally it returns RESULT_OK with the widget id and closes the activity.
 */
package app.widget.stream;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.widget.stream.StreamButtonsWidgetConfigure;
import de.zenrotec.dreamepg.widget.stream.StreamButtonsWidgetFullProvider;

/**
 * Save button clicked
 *
 */
public class StreamButtonsSaveListener implements View.OnClickListener
{
	public final StreamButtonsWidgetConfigure configure;

	/**
	 * Constructor
	 * @param configure
	 */
	public StreamButtonsSaveListener(StreamButtonsWidgetConfigure configure)
	{
		this.configure = configure;
	}

	@Override
	public void onClick(View view)
	{
		Context context = this.configure;

		int appWidgetId = this.configure.appWidgetId;
		// The bouquet value is the adapter item at the spinner's selected position.
		String bouquetSelected = StreamButtonsWidgetConfigure.getBouquetAdapter(this.configure).getItem(StreamButtonsWidgetConfigure.getBouquetSpinner(this.configure).getSelectedItemPosition());
	    // The picon count is kept as the spinner's text, so the layout choice below compares
	    // strings.
	    String pincons = (String)StreamButtonsWidgetConfigure.getPiconCountSpinner(this.configure).getSelectedItem();
		
		// The bouquet and picon count are saved together under this widget id.
		StreamButtonsWidgetConfigure.saveBouquetConfig(context, appWidgetId, bouquetSelected, pincons);

		Intent updateIntent = new Intent(context, StreamButtonsWidgetFullProvider.class);
		updateIntent.setAction("de.zenrotec.dreamepg.widget.streambuttons." + "CONFIGURATION_CHANGED");
		updateIntent.putExtra("id", this.configure.appWidgetId);
		// The provider finds the widget to refresh through the "id" extra.
		context.sendBroadcast(updateIntent);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		// Any count that matches none of the strings below keeps this layout.
		int layout = R.layout.widget_zap_layout_5;
		
		// The count maps to a layout as "12" to layout 4, "9" to layout 3, "6" to layout 2 and "3"
		// to layout 1. For example, choosing "9" pushes widget_zap_layout_3.
		if("12".equals(StreamButtonsWidgetConfigure.getPiconCountSpinner(this.configure).getSelectedItem()))
		{	
			layout = R.layout.widget_zap_layout_4;
		}
		else if("9".equals(StreamButtonsWidgetConfigure.getPiconCountSpinner(this.configure).getSelectedItem()))
		{
			layout = R.layout.widget_zap_layout_3;
		}
		else if("6".equals(StreamButtonsWidgetConfigure.getPiconCountSpinner(this.configure).getSelectedItem()))
		{
			layout = R.layout.widget_zap_layout_2;
		}
		else if("3".equals(StreamButtonsWidgetConfigure.getPiconCountSpinner(this.configure).getSelectedItem()))
		{
			layout = R.layout.widget_zap_layout_1;
		}
		
		RemoteViews views = new RemoteViews(context.getPackageName(), layout);

		// The widget shows the layout for the chosen count at once, before the provider refreshes
		// it.
		appWidgetManager.updateAppWidget(this.configure.appWidgetId, views);


		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.configure.appWidgetId);
		// RESULT_OK with the widget id tells the host that configuration finished, so the widget
		// is kept.
		this.configure.setResult(Activity.RESULT_OK, result);

		this.configure.finish();
	}
}
