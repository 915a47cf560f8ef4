/*
 * Copies the fulltext checkbox state into the static EpgSearchAdapter.filterMovies flag, then
 * reloads the fragment's page and re-themes the checkbox after every toggle.
 */
package app.searchrequest;

import android.support.v7.widget.AppCompatCheckBox;
import android.widget.CompoundButton;

import app.enigma.web.EpgManager;

/**
 * fulltext check listener.
 */
public class FulltextCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final SearchFragment fragment;
    public final AppCompatCheckBox checkBox;

    public FulltextCheckListener(SearchFragment fragment, AppCompatCheckBox checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is static, so it holds for every EpgSearchAdapter and outlives this fragment;
        // SearchFragment reads it to set the box's starting state.
        EpgSearchAdapter.filterMovies = isChecked;
        fragment.page.refreshPage(true);
        EpgManager.getInstance(fragment.getMainActivity()).applyCheckBoxTheme(
                checkBox, fragment.getMainActivity());
    }
}
