/*
 * Builds the change log dialog, titled with the app name and the installed version name, with the
 * text of the raw changelog resource as its message. The constructor reads the version once and
 * the title reuses it. create gives this object and the activity to both button listeners, so they
 * can reach the version and the context without a lookup of their own. getText always returns a
 * string, even when the resource cannot be read.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import app.enigma.web.EpgManager;
import de.zenrotec.dreamepg.free.R;

/**
 * The change log: shows res/raw/changelog and stores the shown app version under
 * PREFS_VERSION_KEY when it is confirmed (SaveVersionListener). The rate button opens the rating
 * dialog (RateDialogListener).
 */
public class ChangeLog {
    public final Context context;
    public final String version;

    public ChangeLog(Context context) {
        this.context = context;
        // Stays "?" if the package manager does not know this package, so the title still gets a
        // version part.
        String v = "?";
        try {
            v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        this.version = v;
    }

    /**
     * The change log dialog. With restart set, closing it hands control back to
     * MainActivity.onChangeLogClosed.
     */
    public AlertDialog create(Activity activity, boolean restart) {
        // Not cancelable, so back or a tap outside cannot close it; only the OK or rate button
        // ends it.
        return new AlertDialog.Builder(activity, EpgManager.getInstance(activity).getAlertDialogTheme())
                .setTitle(context.getString(R.string.app_name) + " " + version)
                .setMessage(getText())
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new SaveVersionListener(this, restart, activity))
                .setNeutralButton(R.string.rate_title, new RateDialogListener(this, activity))
                .create();
    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.changelog), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips the line break, so it is added back to keep the text's line
                // layout.
                sb.append(line).append('\n');
            }
            reader.close();
        } catch (Exception e) {
            EpgManager.log("Changelog not readable: " + e.getMessage(), false, false, false);
        }
        // After a read error, whatever was read so far is returned, possibly empty. trim also
        // drops the newline added after the last line.
        return sb.toString().trim();
    }
}
