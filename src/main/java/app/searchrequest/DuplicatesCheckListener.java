/*
 * Keeps the static EpgSearchAdapter.filterHighlight flag as the inverse of the duplicates
 * checkbox, then reloads the fragment's page and reapplies the checkbox theme.
 */
package app.searchrequest;

import android.support.v7.widget.AppCompatCheckBox;
import android.widget.CompoundButton;

import app.enigma.web.EpgManager;

/**
 * duplicates check listener
 */
public class DuplicatesCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final SearchFragment fragment;
    public final AppCompatCheckBox checkBox;

    public DuplicatesCheckListener(SearchFragment fragment, AppCompatCheckBox checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The value is inverted: checking the box sets filterHighlight to false, and
        // SearchFragment starts the box at !filterHighlight to match.
        EpgSearchAdapter.filterHighlight = !isChecked;
        fragment.page.refreshPage(true);
        EpgManager.getInstance(fragment.getMainActivity()).applyCheckBoxTheme(
                checkBox, fragment.getMainActivity());
    }
}
