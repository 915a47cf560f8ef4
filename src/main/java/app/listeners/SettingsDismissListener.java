/*
 * Dialog button handler that only dismisses its own dialog, for whichever button was clicked, and
 * does nothing else.
 */
package app.listeners;

import android.content.DialogInterface;

import de.zenrotec.dreamepg.SettingsActivity;

public class SettingsDismissListener implements DialogInterface.OnClickListener {
    public SettingsDismissListener(SettingsActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
