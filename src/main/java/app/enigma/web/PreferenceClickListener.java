/*
 * Preference click listener that passes the dialog of a dialog-backed preference to
 * EpgManager.fixDialogBackground. It covers five preference types and always returns false.
 */
package app.enigma.web;

import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.thebluealliance.spectrum.SpectrumPreference;

import app.listeners.BouquetListPreference;

import de.zenrotec.dreamepg.TimePreference;

public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    public boolean onPreferenceClick(Preference preference) {
        // The type checks run in order and stop at the first match, so a preference that is an
        // instance of several of these types takes the earliest branch. A preference matching none
        // of them is left untouched.
        if ((preference instanceof ListPreference)) {
            ListPreference listPreference = (ListPreference) preference;
            EpgManager.fixDialogBackground(listPreference.getDialog());
        } else if ((preference instanceof EditTextPreference)) {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            EpgManager.fixDialogBackground(editTextPreference.getDialog());
        } else if ((preference instanceof TimePreference)) {
            TimePreference timePreference = (TimePreference) preference;
            EpgManager.fixDialogBackground(timePreference.getDialog());
        } else if ((preference instanceof SpectrumPreference)) {
            SpectrumPreference spectrumPreference = (SpectrumPreference) preference;
            EpgManager.fixDialogBackground(spectrumPreference.getDialog());
        } else if ((preference instanceof BouquetListPreference)) {
            BouquetListPreference bouquetListPreference = (BouquetListPreference) preference;
            EpgManager.fixDialogBackground(bouquetListPreference.getDialog());
        }
        // Returning false reports the click as not consumed, so the framework goes on with its
        // default click handling.
        return false;
    }
}
