/*
 * Confirm-button handler for the filter edit dialog.
 */
package app.dialogs;

import android.content.DialogInterface;

public class EditConfirmClickListener implements DialogInterface.OnClickListener {
    public final FilterEditDialog dialog;

    public EditConfirmClickListener(FilterEditDialog filterEditDialog) {
        this.dialog = filterEditDialog;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // Collects the current filters and hands them, with the dialog's line count, to the
        // dialog's manager.
        FilterEditDialog.getManager(dialog).onListChanged(dialog.collectFilters(), FilterEditDialog.getLineCount(dialog));
    }
}
