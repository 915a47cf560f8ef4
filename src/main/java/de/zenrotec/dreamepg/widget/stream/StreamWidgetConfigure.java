/*
 * Runs the setup screen for a single-stream widget and saves the chosen service reference for that
 * widget, which StreamWidgetProvider reads when it draws. onCreate reads the widget id from the
 * launching intent, fills the service spinner and passes saving to a click listener built with
 * this activity. The static helpers use a private preferences file with the key "stream_svc" plus
 * the widget id. A missing or empty selection is stored as "CURRENT".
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
import app.adapter.ServiceSpinnerAdapter;
import app.widget.stream.StreamWidgetSaveListener;

import de.zenrotec.dreamepg.free.R;

public class StreamWidgetConfigure extends Activity {
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public ServiceSpinnerAdapter streamAdapter;

    /**
     * Created during construction, before onCreate assigns the spinner and adapter, so it receives
     * the activity and not the views.
     */
    public OnClickListener saveClickListener = new StreamWidgetSaveListener(this);

    public Spinner streamSpinner;

    public static Spinner getStreamSpinner(StreamWidgetConfigure widgetConfigure) {
	return widgetConfigure.streamSpinner;
    }

    public static ServiceSpinnerAdapter getStreamAdapter(StreamWidgetConfigure widgetConfigure) {
	return widgetConfigure.streamAdapter;
    }

    /**
     * Returns null when nothing was saved for the widget, and StreamWidgetProvider then skips
     * drawing it.
     */
    public static String getStreamService(Context context, int appWidgetId) {
	SharedPreferences pref = context.getSharedPreferences(
		"de.zenrotec.dreamepg.widget.stream.StreamWidgetProvider", Activity.MODE_PRIVATE);
	String text = pref.getString("stream_svc"
		+ appWidgetId, null);
	if (text != null)
	    return text;
	return null;
    }

    public static void saveStreamService(Context context, int appWidgetId,
	    String streamSvc) {

	SharedPreferences.Editor prefs = context.getSharedPreferences(
		"de.zenrotec.dreamepg.widget.stream.StreamWidgetProvider", Activity.MODE_PRIVATE)
		.edit();

	// A null or empty value is replaced, so saving "" for widget 7 writes stream_svc7=CURRENT. A
	// value saved here is therefore never empty.
	String saveSvc = streamSvc;
	if (streamSvc == null || streamSvc.length() == 0)
	    saveSvc = "CURRENT";
	prefs.putString("stream_svc" + appWidgetId,
		saveSvc);
	// commit() writes synchronously, so a provider redraw that follows reads the new value.
	prefs.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	Preferences.getInstance(getBaseContext());

	setTitle(getResources().getString(R.string.widget_configure_stream_title));

	// Result stays canceled until the configuration is saved
	setResult(RESULT_CANCELED);

	// Set the view layout resource to use.
	setContentView(R.layout.widget_stream_configure);

	this.streamSpinner = (Spinner) findViewById(R.id.spinnerStreamSelection);

	// Use the custom adapter
	this.streamAdapter = new ServiceSpinnerAdapter(null, this,
		this, android.R.layout.simple_spinner_item,
		null, true, true, false);

	// Set our custom adapter to be displayed in the spinner
	this.streamSpinner.setAdapter(this.streamAdapter);

	// Find the save button
	View savePreferences = findViewById(R.id.buttonSave);
	savePreferences.setOnClickListener(this.saveClickListener);

	// Find the widget id from the intent.
	Intent intent = getIntent();
	Bundle extras = intent.getExtras();
	// Without extras, appWidgetId keeps its invalid default and the check below closes the
	// activity.
	if (extras != null) {
	    this.appWidgetId = extras.getInt(
		    AppWidgetManager.EXTRA_APPWIDGET_ID,
		    AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	// If they gave us an intent without the widget id, just bail.
	if (this.appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
	    finish();
	}
    }
}
