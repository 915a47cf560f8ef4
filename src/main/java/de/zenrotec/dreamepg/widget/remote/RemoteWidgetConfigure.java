/*
 * Configuration activity that lets the user pick one remote key for a widget instance. It takes
 * the widget id from the launching intent, finishes if none was passed, and leaves saving to
 * RemoteWidgetSaveListener. saveRemoteKey and loadRemoteKey keep one string per widget id in a
 * SharedPreferences file, which RemoteWidgetProvider reads when it draws the widget.
 */
package de.zenrotec.dreamepg.widget.remote;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import app.widget.remote.RemoteWidgetSaveListener;
import app.listeners.Preferences;
import app.adapter.BouquetSpinnerAdapter2;

import de.zenrotec.dreamepg.free.R;

public class RemoteWidgetConfigure extends Activity {

	public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	public View.OnClickListener saveClickListener = new RemoteWidgetSaveListener(this);
	public BouquetSpinnerAdapter2 adapter;
	public Spinner spinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Preferences.getInstance(getBaseContext());

		setTitle(getResources().getString(R.string.widget_configure_remote_title));

		// Set first, so leaving without a later result counts as cancelled.
		setResult(RESULT_CANCELED);

		setContentView(R.layout.widget_remote_configure);

		spinner = (Spinner) findViewById(R.id.spinnerRemoteselection);
		adapter = new BouquetSpinnerAdapter2(this, android.R.layout.simple_spinner_item);
		spinner.setAdapter(adapter);
		findViewById(R.id.buttonSave).setOnClickListener(saveClickListener);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
	}

	public static void saveRemoteKey(Context context, int widgetId, String key) {
		SharedPreferences.Editor prefs = context.getSharedPreferences("de.zenrotec.dreamepg.widget.remote.RemoteWidgetProvider", 0).edit();
		// A null or empty key is stored as CURRENT, so a saved widget always has a non-empty key;
		// for example, widget 3 with an empty choice gets remote_key3 set to CURRENT.
		if (key == null || key.length() == 0)
			key = "CURRENT";
		prefs.putString("remote_key" + widgetId, key);
		prefs.commit();
	}

	public static String loadRemoteKey(Context context, int widgetId) {
		SharedPreferences prefs = context.getSharedPreferences("de.zenrotec.dreamepg.widget.remote.RemoteWidgetProvider", 0);

		// Yields null for a widget that was never saved, and RemoteWidgetProvider skips drawing
		// such widgets.
		String key = prefs.getString("remote_key" + widgetId, null);
		if (key != null)
			return key;
		else
			return null;
	}

	public static Spinner getSpinner(RemoteWidgetConfigure instance) {
		return instance.spinner;
	}

	public static BouquetSpinnerAdapter2 getRemoteAdapter(RemoteWidgetConfigure instance) {
		return instance.adapter;
	}

}
