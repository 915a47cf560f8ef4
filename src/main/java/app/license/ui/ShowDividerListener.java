/*
 * When the dialog is shown and the host's divider colour is non-zero, finds the platform's title
 * divider view and paints its background with that colour.
 */
package app.license.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

public class ShowDividerListener implements DialogInterface.OnShowListener {
    public final AutoTimerAdapter host;
    public final AlertDialog dialog;
    public ShowDividerListener(AutoTimerAdapter autoTimerAdapter, AlertDialog alertDialog) {
        host = autoTimerAdapter;
        dialog = alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        if (AutoTimerAdapter.getDividerColor(host) != 0) {
            // The id is looked up by name in the android package at run time. The null check below
            // covers dialogs whose layout has no such view.
            int dividerId = AutoTimerAdapter.getContext(host).getResources().getIdentifier("titleDivider", "id", "android");
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(AutoTimerAdapter.getDividerColor(host));
            }
        }
    }
}
