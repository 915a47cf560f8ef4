/*
 * Finishes a zap widget's configuration screen when its save button is clicked. It stores the
 * chosen bouquet and picon count for the widget id and broadcasts a configuration-changed intent
 * to the widget provider. It then pushes a layout that matches the picon count to the widget.
 * Last, it returns RESULT_OK with the widget id, as Android requires for the new widget to be
 * kept.
 */
package app.widget.config;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.widget.zap.ZapWidgetConfigure;
import de.zenrotec.dreamepg.widget.zap.ZapWidgetFullProvider;

public class ConfigureSaveListener implements View.OnClickListener {
	public final ZapWidgetConfigure configure;

	public ConfigureSaveListener(ZapWidgetConfigure configure) {
		this.configure = configure;
	}

	@Override
	public void onClick(View v){
		// This is the fallback layout: any picon count other than "12", "9", "6" or "3" keeps
		// layout 5.
		int layoutId = R.layout.widget_zap_layout_5;

		// Save configuration
		String bouquet = ZapWidgetConfigure.getBouquetAdapter(configure).getItem(ZapWidgetConfigure.getBouquetSpinner(configure).getSelectedItemPosition());
		// The picon count is the spinner's selected item string, the same value compared below to
		// pick the layout.
		String boxes = (String)ZapWidgetConfigure.getPiconCountSpinner(configure).getSelectedItem();
		ZapWidgetConfigure.saveWidgetSettings(configure, configure.appWidgetId, bouquet, boxes);

		// Notify widget
		Intent intent = new Intent(configure, ZapWidgetFullProvider.class);
		// The provider class is named directly. The action and the "id" extra tell it which
		// widget's settings changed, before the widget view is updated.
		intent.setAction("de.zenrotec.dreamepg.widget.zap.CONFIGURATION_CHANGED");
		intent.putExtra("id", configure.appWidgetId);
		configure.sendBroadcast(intent);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(configure);

		// Update layout

		if ("12".equals(ZapWidgetConfigure.getPiconCountSpinner(configure).getSelectedItem()))
			layoutId = R.layout.widget_zap_layout_4;
		else if ("9".equals(ZapWidgetConfigure.getPiconCountSpinner(configure).getSelectedItem()))
			layoutId = R.layout.widget_zap_layout_3;
		else if ("6".equals(ZapWidgetConfigure.getPiconCountSpinner(configure).getSelectedItem()))
			layoutId = R.layout.widget_zap_layout_2;
		else if ("3".equals(ZapWidgetConfigure.getPiconCountSpinner(configure).getSelectedItem()))
			layoutId = R.layout.widget_zap_layout_1;

		// The RemoteViews carries only the chosen layout, with no data bound. For example,
		// selecting "9" builds it from widget_zap_layout_3.
		RemoteViews views = new RemoteViews(configure.getPackageName(), layoutId);

		appWidgetManager.updateAppWidget(configure.appWidgetId, views);

		// Action done
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, configure.appWidgetId);
		// RESULT_OK with EXTRA_APPWIDGET_ID tells the host that configuration succeeded, and
		// finish() then closes the screen.
		configure.setResult(Activity.RESULT_OK, resultValue);
		configure.finish();
	}
}
