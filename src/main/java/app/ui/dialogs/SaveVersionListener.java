/*
 * Dialog click listener that saves the ChangeLog's version under PREFS_VERSION_KEY in the default
 * shared preferences. When restart is set and the activity is the main activity, it then asks the
 * user about the player install.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.zenrotec.dreamepg.MainActivity;

public class SaveVersionListener implements DialogInterface.OnClickListener {
    public final ChangeLog config;
    public final boolean restart;
    public final Activity activity;

    public SaveVersionListener(ChangeLog config, boolean restart, Activity activity) {

        this.config = config;
        this.restart = restart;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        ChangeLog appConfig = config;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appConfig.context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PREFS_VERSION_KEY", appConfig.version);
        // commit writes synchronously, so the stored version is saved before the install prompt
        // runs.
        editor.commit();
        // A null activity, or one that is not a MainActivity, skips the prompt, and so does
        // restart being false.
        if (restart && activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).askDreamPlayerInstall();
        }
    }
}
