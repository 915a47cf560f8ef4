/*
 * Lets the user configure one zap widget instance, and stores and reads each instance's bouquet
 * and picon count in a private shared preferences file. onCreate builds the screen, connects the
 * bouquet spinner to its adapter, attaches the save listener (which receives this activity) and
 * reads the widget id from the launching intent. The static getters give that listener the
 * spinners and adapter without direct field access. Settings are kept under keys ending in the
 * widget id, and ZapWidgetFullProvider.onUpdate reads them back through loadBouquet and
 * loadPiconCount.
 */
package de.zenrotec.dreamepg.widget.zap;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import app.listeners.Preferences;
import app.adapter.BouquetSpinnerAdapter;
import app.widget.config.ConfigureSaveListener;

import de.zenrotec.dreamepg.free.R;

public class ZapWidgetConfigure extends Activity {
	public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	public View.OnClickListener saveClickListener = new ConfigureSaveListener(this);

	public Spinner bouquetSpinner = null;
	public Spinner piconCountSpinner = null;
  	public BouquetSpinnerAdapter bouquetAdapter = null;

	public static Spinner getBouquetSpinner(ZapWidgetConfigure activity) {
		return activity.bouquetSpinner;
	}

	public static BouquetSpinnerAdapter getBouquetAdapter(ZapWidgetConfigure activity) {
		return activity.bouquetAdapter;
	}

  	public static Spinner getPiconCountSpinner(ZapWidgetConfigure activity) {
      return activity.piconCountSpinner;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Preferences.getInstance(getBaseContext());

		setTitle(getResources().getString(R.string.widget_configure_zap_title));

		// Setting the cancel result first means that leaving or finishing before a save reports
		// cancellation to the widget host, so the widget is not added.
		setResult(RESULT_CANCELED);

		setContentView(R.layout.widget_zap_configure);

  		bouquetSpinner = (Spinner) findViewById(R.id.spinnerBouquetSelection);
  		piconCountSpinner = (Spinner) findViewById(R.id.spinnerPiconCount);
		
		bouquetAdapter = new BouquetSpinnerAdapter(bouquetSpinner, this, android.R.layout.simple_spinner_item, false);
		bouquetSpinner.setAdapter(bouquetAdapter);

		findViewById(R.id.buttonSave).setOnClickListener(saveClickListener);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// Without a valid widget id there is nothing to configure; finish() only schedules the
		// close, so the remaining lines of onCreate still run.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

 		  // Preselects the third entry of the picon count spinner, whatever count that entry
 		  // holds.
 		  this.piconCountSpinner.setSelection(2);
	}

	/**
	 * Writes both values as strings under keys suffixed with the widget id, so widget 17 uses
	 * "zap_bq17" and "zap_count17"; commit() writes synchronously, and picon_count must parse as
	 * an integer for loadPiconCount.
	 */
	public static void saveWidgetSettings(Context context, int appWidgetId, String bouquet,  String picon_count) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				"de.zenrotec.dreamepg.widget.zap.ZapWidgetProvider",
				Context.MODE_PRIVATE).edit();

		prefs.putString("zap_bq" + appWidgetId, bouquet);
		prefs.putString("zap_count" + appWidgetId, picon_count);
		prefs.commit();

	}
 
	public static int loadPiconCount(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(
				"de.zenrotec.dreamepg.widget.zap.ZapWidgetProvider",
				Context.MODE_PRIVATE);
 		// Integer.valueOf throws NumberFormatException on a stored value that is not numeric; with
 		// nothing stored the count defaults to 3.
 		String count = prefs.getString("zap_count" + appWidgetId, null);
 		if (count != null) {
 			return Integer.valueOf(count);
 		}else
			return 3;

	}

	public static String loadBouquet(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(
				"de.zenrotec.dreamepg.widget.zap.ZapWidgetProvider",
				Context.MODE_PRIVATE);

		// Both branches return the stored value, so the result is null whenever this widget id has
		// no saved bouquet.
		String bouquet = prefs.getString("zap_bq" + appWidgetId, null);
		if (bouquet != null) {
			return bouquet;
		}else
			return null;  
	}
}
