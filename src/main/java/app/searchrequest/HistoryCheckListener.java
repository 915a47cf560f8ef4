/*
 * Copies the history checkbox into the static EpgSearchAdapter.filterTimers flag, then refreshes
 * the fragment's page so the filter takes effect and re-themes the checkbox.
 */
package app.searchrequest;

import android.support.v7.widget.AppCompatCheckBox;
import android.widget.CompoundButton;

import app.enigma.web.EpgManager;

/**
 * history check listener
 */
public class HistoryCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final SearchFragment fragment;
    public final AppCompatCheckBox checkBox;

    public HistoryCheckListener(SearchFragment fragment, AppCompatCheckBox checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EpgSearchAdapter.filterTimers = isChecked;
        // The refresh must come after the flag changes, otherwise the page reloads with the old
        // filter value.
        fragment.page.refreshPage(true);
        EpgManager.getInstance(fragment.getMainActivity()).applyCheckBoxTheme(
                checkBox, fragment.getMainActivity());
    }
}
