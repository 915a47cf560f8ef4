/*
 * Runs the setup screen for a stream-buttons widget and stores the chosen bouquet and button count
 * for that widget, which StreamButtonsWidgetFullProvider reads when it draws. onCreate reads the
 * widget id from the launching intent, fills the bouquet spinner and passes saving to a click
 * listener built with this activity. The static helpers keep one private preferences file, with
 * keys made by appending the widget id. The result is canceled from the start, so the widget is
 * configured only if the save path sets a different result.
 */
package de.zenrotec.dreamepg.widget.stream;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Spinner;

import app.listeners.Preferences;
import app.adapter.BouquetSpinnerAdapter;
import app.widget.stream.StreamButtonsSaveListener;

import de.zenrotec.dreamepg.free.R;

public class StreamButtonsWidgetConfigure extends Activity {
    /**
     * Field initializers run before onCreate, so this stays invalid until onCreate finds an id in
     * the intent extras.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public BouquetSpinnerAdapter bouquetAdapter;

    /**
     * Created during construction, before onCreate assigns the spinners and adapter, so it
     * receives the activity and not the views themselves.
     */
    public OnClickListener saveClickListener = new StreamButtonsSaveListener(this);

    public Spinner bouquetSpinner;

    public Spinner piconCountSpinner;

    /**
     * These static accessors take the activity as an argument and return fields that exist only
     * after onCreate has run.
     */
    public static Spinner getBouquetSpinner(StreamButtonsWidgetConfigure widgetConfigure) {
	return widgetConfigure.bouquetSpinner;
    }

    public static BouquetSpinnerAdapter getBouquetAdapter(StreamButtonsWidgetConfigure widgetConfigure) {
	return widgetConfigure.bouquetAdapter;
    }

    public static Spinner getPiconCountSpinner(StreamButtonsWidgetConfigure widgetConfigure) {
	return widgetConfigure.piconCountSpinner;
    }

    /**
     * The key is "stream_btn_bq" plus the widget id, for example stream_btn_bq42 for widget 42.
     * The method returns null when no bouquet was saved for that widget.
     */
    public static String getBouquet(Context context, int appWidgetId) {
	SharedPreferences pref = context
		.getSharedPreferences(
			"de.zenrotec.dreamepg.widget.stream.StreamButtonsWidgetProvider", Activity.MODE_PRIVATE);
	String text = pref
		.getString(
			"stream_btn_bq"
				+ appWidgetId, null);
	if (text != null)
	    return text;
	return null;
    }

    /**
     * The count is stored as text and parsed here, so text that is not a number throws
     * NumberFormatException. When no count is stored the default is 3.
     */
    public static int getPiconCount(Context context, int appWidgetId) {
	SharedPreferences pref = context
		.getSharedPreferences(
			"de.zenrotec.dreamepg.widget.stream.StreamButtonsWidgetProvider", Activity.MODE_PRIVATE);
	String text = pref
		.getString(
			"stream_btn_count"
				+ appWidgetId, null);
	if (text != null) {
	    return Integer.valueOf(text);
	}

	return 3;
    }

    /**
     * Both values are written under keys suffixed with the widget id. commit() writes
     * synchronously, so a read made right after this returns sees them.
     */
    public static void saveBouquetConfig(Context context, int appWidgetId,
	    String bouquetName, String count) {

	SharedPreferences.Editor prefs = context.getSharedPreferences(
		"de.zenrotec.dreamepg.widget.stream.StreamButtonsWidgetProvider", Activity.MODE_PRIVATE)
		.edit();
	prefs.putString("stream_btn_bq"
		+ appWidgetId, bouquetName);
	prefs.putString(
		"stream_btn_count"
			+ appWidgetId, count);
	prefs.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	Preferences.getInstance(getBaseContext());

	setTitle(getResources().getString(R.string.widget_configure_stream_title));

	// Stays canceled unless the save path later sets another result, so leaving with back does not
	// finish the widget setup.
	setResult(RESULT_CANCELED);

	// Set the view layout resource to use.
	setContentView(R.layout.widget_stream_buttons_configure);

	this.bouquetSpinner = (Spinner) findViewById(R.id.spinnerBouquetSelection);
	this.piconCountSpinner = (Spinner) findViewById(R.id.spinnerPiconCount);

	this.bouquetAdapter = new BouquetSpinnerAdapter(this.bouquetSpinner, this,
		android.R.layout.simple_spinner_item, false);
	this.bouquetSpinner.setAdapter(this.bouquetAdapter);

	// Find the save button
	View savePreferences = findViewById(R.id.buttonSave);
	savePreferences.setOnClickListener(this.saveClickListener);

	// Find the widget id from the intent.
	Intent intent = getIntent();
	Bundle extras = intent.getExtras();
	// Without extras, appWidgetId keeps its invalid default and the check below ends the activity.
	if (extras != null) {
	    this.appWidgetId = extras.getInt(
		    AppWidgetManager.EXTRA_APPWIDGET_ID,
		    AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	// If they gave us an intent without the widget id, just bail.
	if (this.appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
	    // finish() only schedules the close, and the rest of onCreate still runs.
	    finish();
	}

	// The index is zero-based, so the third entry of the count list is preselected.
	this.piconCountSpinner.setSelection(2);
    }
}
