/*
 * Opens a single-choice dialog of movie locations when the default location preference is clicked,
 * preselecting the stored one. Each pick is saved immediately by DefaultLocationChoiceListener. OK
 * does nothing further and Cancel only closes, so Cancel does not undo a pick already made.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.free.R;

public class DefaultLocationClickListener implements Preference.OnPreferenceClickListener {

    public final SettingsActivity.TimerPreferenceFragment fragment;
    /**
     * Public so the choice listener can map a tapped index back to its path.
     */
    public final String[] choices;

    public DefaultLocationClickListener(SettingsActivity.TimerPreferenceFragment fragment, String[] choices) {
        this.fragment = fragment;
        this.choices = choices;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        String loc = Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("default_movie_location"), "");

        // Falls back to index 0 when nothing is stored or the stored value matches no entry. For
        // example, a stored location missing from choices preselects the first entry.
        int itemSelect = 0;
        if (loc != null && loc.length() > 0) {
            int i = 0;
            for (String choice : choices) {
                if (loc.equals(choice)) {
                    itemSelect = i;
                    break;
                }
                i++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), EpgManager.getInstance((Context) fragment.getActivity()).getThemeResource());
        builder.setTitle(fragment.getString(R.string.default_location_timer_title));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new NoOpClickListener3(this));
        builder.setSingleChoiceItems(choices, itemSelect, new DefaultLocationChoiceListener(this, preference));
        Dialog someDialog = builder.create();
        // An exception from show is swallowed, so no dialog appears but the click is still
        // reported as handled.
        try {
            someDialog.show();
        } catch (Exception e) {
        }

        return true;
    }
}
