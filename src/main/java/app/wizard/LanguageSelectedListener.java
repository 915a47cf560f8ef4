/*
 * Spinner listener on the welcome page that turns a selected position into a language code, saves
 * it with a matching time format in the current profile and reloads the app's language. Positions
 * 1 to 6 map to en, fr, it, pt, pl and es; any other position, 0 included, gives de.
 */
package app.wizard;

import app.listeners.Preferences;
import android.view.View;
import android.widget.AdapterView;

import app.enigma.web.EpgManager;

public class LanguageSelectedListener implements AdapterView.OnItemSelectedListener {
    public final WelcomeFragment activity;
    /**
     * Last code applied; a selection that yields the same code does nothing, so repeated callbacks
     * don't rewrite the settings.
     */
    public String language;

    public LanguageSelectedListener(WelcomeFragment welcomeFragment,String language) {
        this.activity = welcomeFragment;
        this.language = language;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        String mLanguage;

        if (pos == 1) {
            mLanguage = "en";
        } else if (pos == 2) {
            mLanguage = "fr";
        } else if (pos == 3) {
            mLanguage = "it";
        } else if (pos == 4) {
            mLanguage = "pt";
        } else if (pos == 5) {
            mLanguage = "pl";
        } else if (pos == 6) {
            mLanguage = "es";
        } else {
            mLanguage = "de";
        }

        final String mFinLanguage = mLanguage;
        if (!mFinLanguage.equals(language)) {
            language = mFinLanguage;
            Preferences.getInstance(activity.getWizard()).putProfileString("language_id", mFinLanguage);
            // Only en falls through to the final branch and gets time_format 1; every other code,
            // de included, gets 0.
            if ("de".equals(mFinLanguage)) {
                Preferences.getInstance(activity.getWizard()).putProfileString("time_format", "0");
            } else if ("it".equals(mFinLanguage)) {
                Preferences.getInstance(activity.getWizard()).putProfileString("time_format", "0");
            } else if ("fr".equals(mFinLanguage)) {
                Preferences.getInstance(activity.getWizard()).putProfileString("time_format", "0");
            } else if ("pt".equals(mFinLanguage)) {
                Preferences.getInstance(activity.getWizard()).putProfileString("time_format", "0");
            } else if ("pl".equals(mFinLanguage)) {
                Preferences.getInstance(activity.getWizard()).putProfileString("time_format", "0");
            } else if ("es".equals(mFinLanguage)) {
                Preferences.getInstance(activity.getWizard()).putProfileString("time_format", "0");
            } else {
                Preferences.getInstance(activity.getWizard()).putProfileString("time_format", "1");
            }
            // Reloading runs only when the code changed, after both profile values are stored.
            EpgManager.loadLanguage(activity.getWizard());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
