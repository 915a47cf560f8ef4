/*
 * Preference change handler for the streaming app choice. It finds the new value's position in the
 * value array and takes the matching label. For positions above 1 it refuses the change with
 * EpgManager's not-installed dialog when that package is missing. Otherwise it updates the summary
 * and accepts the change.
 */
package app.listeners;

import android.preference.Preference;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.free.R;

public class StreamingPreferenceListener implements Preference.OnPreferenceChangeListener {
    private final SettingsActivity.ApplicationsPreferenceFragment fragment;

    public StreamingPreferenceListener(SettingsActivity.ApplicationsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(final Preference arg0, final Object arg1) {
        final String[] streamingNames = fragment.getResources().getStringArray(
                R.array.pref_streaming_value);
        final String[] streamingLabels = fragment.getResources().getStringArray(
                R.array.pref_streaming_label);
        // When no value matches, pos ends equal to the array length and the label stays empty.
        int pos = 0;
        String streamingLabel = "";

        // The value and label arrays are read in parallel by the same position.
        for (final String nextS : streamingNames) {
            if (nextS.equals(arg1)) {
                streamingLabel = streamingLabels[pos];
                break;
            }
            pos++;
        }
        // The first two values are accepted without an install check. A later value, at index 3
        // for example, is checked as a package name.
        if (pos > 1
                && !EpgManager.getInstance(fragment.getActivity()).isPackageInstalled(
                (String) arg1)) {
            EpgManager.showNotInstalledDialog(fragment.getActivity(),
                    streamingLabel, pos);
            // Returning false keeps the previous streaming choice.
            return false;

        } else {
            SettingsActivity.updateSummary(arg0, arg1);
            return true;
        }

    }
}
