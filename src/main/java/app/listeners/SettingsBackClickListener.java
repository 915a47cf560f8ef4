/*
 * Forwards any click on the view it is attached to to the settings activity's onBackPressed, so it
 * acts like the system back key.
 */
package app.listeners;

import android.view.View;

import de.zenrotec.dreamepg.SettingsActivity;

public class SettingsBackClickListener implements View.OnClickListener {
    public final SettingsActivity activity;

    public SettingsBackClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
