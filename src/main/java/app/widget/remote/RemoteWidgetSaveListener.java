/*
 * Handles the save button of the remote-button widget configuration. It takes the link of the
 * remote button at the spinner's selected position and stores it for the widget id. It then
 * broadcasts CONFIGURATION_CHANGED to the remote widget provider, pushes a fresh remote layout and
 * finishes with RESULT_OK carrying the widget id. There is no exception handling, so a failing
 * lookup stops the method before any setting is saved.
 */
package app.widget.remote;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Spinner;

import app.adapter.BouquetSpinnerAdapter2;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.widget.remote.RemoteWidgetConfigure;
import de.zenrotec.dreamepg.widget.remote.RemoteWidgetProvider;

/**
 * Save button clicked
 */
public class RemoteWidgetSaveListener implements View.OnClickListener
{

	public final RemoteWidgetConfigure configure;
	
	/**
	 * Constructor
	 * @param configure
	 */
	public RemoteWidgetSaveListener(RemoteWidgetConfigure configure)
	{
		this.configure = configure;
	}

	@Override
	public void onClick(View view)
	{
		Context context = this.configure;

		// Every stored setting and update below is keyed by this widget id.
		int appWidgetId = configure.appWidgetId;
		BouquetSpinnerAdapter2 adapter = RemoteWidgetConfigure.getRemoteAdapter(this.configure);

		Spinner spinner = RemoteWidgetConfigure.getSpinner(this.configure);
		int positionBouquetSelected;
		positionBouquetSelected = spinner.getSelectedItemPosition();

		// The spinner position indexes the adapter's remote buttons directly, so both must list
		// buttons in the same order.
		String ref = adapter.bouquetRepository.buttons.get(positionBouquetSelected).link;
		// Only the button's link is stored, not its position, so reordering the list later does
		// not change what the widget sends.
		RemoteWidgetConfigure.saveRemoteKey(context, appWidgetId, ref);

		Intent updateIntent = new Intent(context, RemoteWidgetProvider.class);
		updateIntent.setAction("de.zenrotec.dreamepg.widget.remote.CONFIGURATION_CHANGED");
		// The provider finds the widget to refresh through the "id" extra.
		updateIntent.putExtra("id", this.configure.appWidgetId);
		context.sendBroadcast(updateIntent);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_remote_layout);

		// A fresh copy of the remote layout replaces the widget's current views.
		appWidgetManager.updateAppWidget(this.configure.appWidgetId, views);


		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.configure.appWidgetId);
		// Returning RESULT_OK with the widget id tells the host that configuration succeeded, so
		// the widget is kept.
		this.configure.setResult(Activity.RESULT_OK, result);

		this.configure.finish();
	}

}
