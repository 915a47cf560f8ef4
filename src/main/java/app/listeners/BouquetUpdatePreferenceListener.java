/*
 * Preference change handler that queues a background BouquetDataTask on the shared TaskManager
 * each time the watched EPG preference changes, whatever the new value is.
 */
package app.listeners;

import android.preference.Preference;

import app.tasks.BaseTask;
import app.tasks.BouquetDataTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.SettingsActivity;

public class BouquetUpdatePreferenceListener implements Preference.OnPreferenceChangeListener {
    private final SettingsActivity.EPGPreferenceFragment fragment;

    public BouquetUpdatePreferenceListener(SettingsActivity.EPGPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(final Preference arg0, final Object arg1) {
        // Update needed
        TaskManager
                .getInstance(fragment.getActivity())
                .addTask(new BouquetDataTask("Service Bouquet Update", BaseTask.TaskPriority.BACKGROUND, false));
        // The change is always accepted. The queued task runs later and has no effect on this
        // result.
        return true;
    }
}
