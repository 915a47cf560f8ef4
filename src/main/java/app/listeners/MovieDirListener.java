/*
 * Reacts to a new movie directory by saving it to the active profile, queuing a location update
 * task, and refreshing the preference summary.
 */
package app.listeners;

import android.preference.Preference;

import app.tasks.BaseTask;
import app.tasks.DescribedAction;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.SettingsActivity;

public class MovieDirListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.MoviePreferenceFragment fragment;

    public MovieDirListener(SettingsActivity.MoviePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        Preferences.peekInstance().putProfileString("edittext_movie_dir", (String) value);
        // The update task is queued only after the new directory has been stored; it is not marked
        // as a background task.
        TaskManager.getInstance(this.fragment.getActivity()).addTask(new DescribedAction("Location Update", BaseTask.TaskPriority.NORMAL_BEFORE, false, null, false));
        SettingsActivity.updateSummary(preference, value);

        // Returning true lets the preference framework also keep the new directory.
        return true;
    }
}
