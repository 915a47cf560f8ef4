/*
 * Removes a filter row from the filter edit dialog, or clears it when it is the only row, so at
 * least one row always remains.
 */
package app.dialogs;

import android.view.View;
import android.widget.LinearLayout;

import app.autotimer.FilterRowViews;

import java.util.List;

public class RemoveRowClickListener implements View.OnClickListener {
    public final FilterEditDialog dialog;
    public final LinearLayout llMain;
    public final LinearLayout llRow;
    /**
     * Identifies the row's entry in the dialog's list; list positions shift after removals, so
     * matching uses this value.
     */
    public final int index;

    public RemoveRowClickListener(FilterEditDialog filterEditDialog,
                                  LinearLayout newLlMain,
                                  LinearLayout newLlRow,
                                  int value) {
        dialog = filterEditDialog;
        llMain = newLlMain;
        llRow = newLlRow;
        index = value;
    }

    @Override
    public void onClick(View v) {
        // With one row left, removal would leave an empty editor, so the else branch resets it
        // instead.
        if (FilterEditDialog.getFilterLines(dialog).size() != 1) {
            // The view is removed before its list entry; both must go for the row to vanish and
            // stay out of the collected filters.
            llMain.removeView(llRow);
            for (FilterRowViews row : (List<FilterRowViews>) FilterEditDialog.getFilterLines(dialog)) {
                if (row.index == index) {
                    FilterEditDialog.getFilterLines(dialog).remove(row);
                    // Stopping right after the removal is required, because continuing the
                    // for-each over a modified list would throw ConcurrentModificationException.
                    break;
                }
            }
        } else {
            // The last remaining row is cleared instead of removed
            FilterRowViews row = (FilterRowViews) FilterEditDialog.getFilterLines(dialog).get(0);
            row.valueEdit.setText("");
            row.typeSpinner.setSelection(0);
        }
    }
}
