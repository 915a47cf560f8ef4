/*
 * Handles a pick in the default-location single-choice list. It stores the picked entry of the
 * parent's choices as the profile's default movie location and shows it as the preference summary.
 */
package app.listeners;

import android.content.DialogInterface;
import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

public class DefaultLocationChoiceListener implements DialogInterface.OnClickListener {

    private final DefaultLocationClickListener parent;
    private final Preference preference;

    public DefaultLocationChoiceListener(DefaultLocationClickListener parent, Preference preference) {
        this.parent = parent;
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // the first choice clears the stored location
        if (which == 0) {
            Preferences.peekInstance().putProfileString("default_movie_location", "");
            SettingsActivity.updateSummary(preference, "");
        } else {
            // which indexes the same choices array the dialog lists, so which 2 stores choices[2].
            // The pick is saved at once, before OK or Cancel is pressed.
            Preferences.peekInstance().putProfileString("default_movie_location", parent.choices[which]);
            SettingsActivity.updateSummary(preference, parent.choices[which]);
        }
    }

}
