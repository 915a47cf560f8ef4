/*
 * Configuration activity for one widget instance. It reads the widget id from the launching intent
 * and finishes at once if none was given. It shows a bouquet spinner and a picon radio button, and
 * PrimeWidgetSaveListener handles the save click. The static helpers write and read per-widget
 * settings in a single SharedPreferences file, with every key suffixed by the widget id so
 * instances don't overwrite each other.
 */
package de.zenrotec.dreamepg.widget.prime;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import app.widget.prime.PrimeWidgetSaveListener;
import app.listeners.Preferences;
import app.adapter.BouquetSpinnerAdapter;
import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.free.R;

public class PrimeWidgetConfigure extends Activity {

	public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	public View.OnClickListener saveClickListener = new PrimeWidgetSaveListener(this);
	public BouquetSpinnerAdapter bouquetAdapter;
	public Spinner bouquetSpinner;
	public RadioButton piconRadio;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Preferences.getInstance(getBaseContext());

		setTitle(getResources().getString(R.string.widget_configure_prime_title));

		// Set before anything else, so leaving without a later result counts as cancelled for the
		// widget host.
		setResult(RESULT_CANCELED);

		setContentView(R.layout.widget_prime_configure);

		piconRadio = (RadioButton) findViewById(R.id.radioButtonPicons);

		bouquetSpinner = (Spinner) findViewById(R.id.spinnerBouquetSelection);
		bouquetAdapter = new BouquetSpinnerAdapter(bouquetSpinner, this, android.R.layout.simple_spinner_item, false);
		bouquetSpinner.setAdapter(bouquetAdapter);
		findViewById(R.id.buttonSave).setOnClickListener(saveClickListener);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
	}

	public static void saveWidgetSetting(Context context, int widgetId, ServiceGroup serviceGroup, boolean showPicon) {
		SharedPreferences.Editor prefs = context.getSharedPreferences("de.zenrotec.dreamepg.widget.prime.PrimeWidgetProvider", 0).edit();

		// Keys are prime_bq and prime_picon followed by the id; for example, widget 7 gives
		// prime_bq7 and prime_picon7. loadWidgetSetting rebuilds the same names from the key bq or
		// picon.
		prefs.putString("prime_bq" + widgetId, serviceGroup.name);
		prefs.putBoolean("prime_picon" + widgetId, showPicon);
		prefs.commit();
	}

	public static Object loadWidgetSetting(Context context, int widgetId, String key) {
		SharedPreferences prefs = context.getSharedPreferences("de.zenrotec.dreamepg.widget.prime.PrimeWidgetProvider", 0);
		// The key picon is read as a boolean that defaults to true when never saved. Any other key
		// is read as a string and yields null when missing.
		if (key.equals("picon")) {
			return prefs.getBoolean("prime_" + key + widgetId, true);
		} else {
			String saved = prefs.getString("prime_" + key + widgetId, null);
			if (saved != null)
				return saved;
			else
				return null;
		}
	}

	public static RadioButton getPiconRadio(PrimeWidgetConfigure instance) {
		return instance.piconRadio;
	}

	public static Spinner setBouquetSpinner(PrimeWidgetConfigure instance, Spinner spinner) {
		return (instance.bouquetSpinner = spinner);
	}

	public static Spinner getBouquetSpinner(PrimeWidgetConfigure instance) {
		return instance.bouquetSpinner;
	}

}
