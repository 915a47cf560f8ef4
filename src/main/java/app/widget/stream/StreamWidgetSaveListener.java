/*
 * Handles the save button of the single-stream widget configuration. It stores the service
 * reference at the spinner's selected position for the widget id and broadcasts
 * CONFIGURATION_CHANGED to the stream widget provider. It then pushes a fresh stream layout and
 * finishes with RESULT_OK carrying the widget id.
 */
package app.widget.stream;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.widget.stream.StreamWidgetConfigure;
import de.zenrotec.dreamepg.widget.stream.StreamWidgetProvider;

/**
 * Save button clicked
 * 
 */
public class StreamWidgetSaveListener implements View.OnClickListener {

    public final StreamWidgetConfigure configure;

    /**
     * Constructor
     * 
     * @param configure
     */
    public StreamWidgetSaveListener(StreamWidgetConfigure configure) {
        this.configure = configure;
    }

    @Override
    public void onClick(View view) {
        Context context = this.configure;

        // The adapter maps the spinner position to a service reference, which is saved for this
        // widget.
        StreamWidgetConfigure.saveStreamService(context, this.configure.appWidgetId, StreamWidgetConfigure
                .getStreamAdapter(this.configure).getServiceRef(StreamWidgetConfigure.getStreamSpinner(this.configure).getSelectedItemPosition()));

        Intent updateIntent = new Intent(context, StreamWidgetProvider.class);
        updateIntent.setAction("de.zenrotec.dreamepg.widget.stream." + "CONFIGURATION_CHANGED");
        updateIntent.putExtra("id", this.configure.appWidgetId);
        // The provider finds the widget to refresh through the "id" extra.
        context.sendBroadcast(updateIntent);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int layout = R.layout.widget_stream_layout;

        RemoteViews views = new RemoteViews(context.getPackageName(), layout);

        // A fresh copy of the stream layout replaces the widget's current views.
        appWidgetManager.updateAppWidget(this.configure.appWidgetId, views);

        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.configure.appWidgetId);
        // Returning RESULT_OK with the widget id lets the host keep the newly configured widget.
        this.configure.setResult(Activity.RESULT_OK, result);

        this.configure.finish();
    }
}
