/*
 * Handles a tap in the search-type dialog by showing the tapped label and storing the matching
 * search type in the shared settings, chosen by position.
 */
package app.autotimer;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

public class SearchTypeClickListener implements DialogInterface.OnClickListener {
    public final ArrayAdapter adapter;

    public final SearchTypePicker picker;

    public SearchTypeClickListener(SearchTypePicker picker, ArrayAdapter adapter) {
        this.picker = picker;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        picker.valueView.setText((CharSequence) adapter.getItem(i));

        // Change result
        if (i == 0) {
            // Position 0 stores an empty search type, 1 exact and 2 description. Any later
            // position changes only the label.
            AutoTimerEditFragment.settings.searchType = "";
        } else if (i == 1) {
            AutoTimerEditFragment.settings.searchType = "exact";
        } else if (i == 2) {
            AutoTimerEditFragment.settings.searchType = "description";
        }
    }
}
