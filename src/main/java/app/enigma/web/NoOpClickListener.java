/*
 * Dialog click listener with an empty onClick, for buttons that need no action.
 */
package app.enigma.web;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
    }
}
