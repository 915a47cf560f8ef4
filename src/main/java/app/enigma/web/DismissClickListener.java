/*
 * Dialog click listener whose onClick does nothing; the EpgManager argument is not kept.
 */
package app.enigma.web;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(EpgManager epgManager) {
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
