/*
 * Handles a tap in the search-case dialog by showing the tapped label and storing the case mode in
 * the shared settings. Position 0 means sensitive and position 1 insensitive.
 */
package app.autotimer;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

public class SearchCaseClickListener implements DialogInterface.OnClickListener {
    public final ArrayAdapter adapter;

    public final SearchCasePicker picker;

    public SearchCaseClickListener(SearchCasePicker picker, ArrayAdapter adapter) {
        this.picker = picker;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        picker.valueView.setText((CharSequence) adapter.getItem(i));

        // Change result
        if (i == 0) {
            // Any position past 1 changes only the label and leaves caseSensitivity unchanged.
            AutoTimerEditFragment.settings.caseSensitivity = "sensitive";
        } else if (i == 1) {
            AutoTimerEditFragment.settings.caseSensitivity = "insensitive";
        }
    }
}
