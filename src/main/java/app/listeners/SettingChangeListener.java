/*
 * Sends every change of a setting to SettingsActivity.handleProfileChange, along with the fixed
 * key and enabled flag that this instance was built with.
 */
package app.listeners;

import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

public final class SettingChangeListener implements Preference.OnPreferenceChangeListener {
    private final String key;
    private final boolean enabled;

    public SettingChangeListener(String key, boolean enabled) {
        this.key = key;
        this.enabled = enabled;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        SettingsActivity.handleProfileChange(this.key, this.enabled, preference, obj);
        // The change is always accepted, so the framework keeps the new value.
        return true;
    }
}
