/*
 * Handles the save button of the prime widget configuration activity. It resolves the chosen
 * bouquet from the spinner and stores it with the picon checkbox state. It then asks the widget
 * provider to refresh through a broadcast, pushes a fresh layout and returns RESULT_OK with the
 * widget id. The activity is finished even when one of these steps throws.
 */
package app.widget.prime;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Spinner;

import app.enigma.web.EpgManager;
import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.widget.prime.PrimeWidgetConfigure;
import de.zenrotec.dreamepg.widget.prime.PrimeWidgetProvider;

/**
 * Save button clicked
 */
public class PrimeWidgetSaveListener implements View.OnClickListener
{

	/**
	 * The configuration activity also serves as the Context for settings, broadcasts and the
	 * widget manager.
	 */
	public final PrimeWidgetConfigure configure;
	
	/**
	 * Constructor
	 * @param configure
	 */
	public PrimeWidgetSaveListener(PrimeWidgetConfigure configure)
	{
		this.configure = configure;
	}

	@Override
	public void onClick(View view)
	{
		try
		{
			ContextWrapper context = this.configure;

			ServiceGroup bouquet;
			// The spinner reference is rebound from the activity's view before its selection is
			// read.
			PrimeWidgetConfigure.setBouquetSpinner(configure, (Spinner) configure.findViewById(R.id.spinnerBouquetSelection));

			// Positions past the end of the bouquet list fall back to the first bouquet. For
			// example, with 5 bouquets, position 5 takes get(0). The inner catch also falls back
			// to the first bouquet when the lookup throws, such as for a negative position.
			if (PrimeWidgetConfigure.getBouquetSpinner(configure).getSelectedItemPosition() < EpgManager.getInstance(configure.getApplicationContext()).getBouquets().size())
			{
				try
				{
					bouquet = EpgManager.getInstance(configure.getApplicationContext()).getBouquets().get(PrimeWidgetConfigure.getBouquetSpinner(configure).getSelectedItemPosition());
				}
				catch (Exception e)
				{
					bouquet = EpgManager.getInstance(configure.getApplicationContext()).getBouquets().get(0);
				}
			}
			else
			{
				bouquet = EpgManager.getInstance(configure.getApplicationContext()).getBouquets().get(0);
			}

			// The bouquet and the picon checkbox state are saved under this widget id.
			PrimeWidgetConfigure.saveWidgetSetting(context, this.configure.appWidgetId, bouquet, PrimeWidgetConfigure.getPiconRadio(this.configure).isChecked());

			Intent updateIntent = new Intent(context, PrimeWidgetProvider.class);
			updateIntent.setAction("de.zenrotec.dreamepg.widget.prime." + "CONFIGURATION_CHANGED");
			updateIntent.putExtra("id", this.configure.appWidgetId);
			// The provider learns which widget changed from the "id" extra.
			context.sendBroadcast(updateIntent);

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_prime_layout);

			// A fresh copy of the base widget layout replaces the widget's current views.
			appWidgetManager.updateAppWidget(this.configure.appWidgetId, views);

			Intent result = new Intent();
			result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.configure.appWidgetId);
			// A configuration activity must return RESULT_OK with the widget id, or the host does
			// not keep the new widget.
			this.configure.setResult(Activity.RESULT_OK, result);

		}
		catch (Exception e)
		{
		}
		// finish is outside the try, so the screen closes even after a failure; in that case
		// setResult may not have run.
		this.configure.finish();
	}

}
