/*
 * Handles the "no" answer of the cover-update confirmation by turning the high-quality cover
 * option back off, both in stored preferences and in the visible widget.
 */
package app.listeners;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

public class CheckPreferenceResetListener implements DialogInterface.OnClickListener
{
    public final Preference preference;

    public CheckPreferenceResetListener(CoverUpdatePreferenceListener coverUpdatePreferenceListener, Preference preference)
    {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The stored profile value is written first, so it is reset even when the preference is
        // neither a switch nor a checkbox and the widget is left as is.
        Preferences.peekInstance().putProfileBoolean("check_use_cover_hq", false);
        if (preference instanceof SwitchPreference)
        {
            ((SwitchPreference) preference).setChecked(false);
        }
        else if (preference instanceof CheckBoxPreference)
        {
            ((CheckBoxPreference) preference).setChecked(false);
        }
    }
}
