package app.dialogs;

import app.autotimer.AutoTimerFilter;

import java.util.List;

/**
 * Callback for a picked set of AutoTimer filters and the position that was picked.
 */
public interface ItemSelectionListener {
    public void onItemSelected(List<AutoTimerFilter> selectedItem, int position);
}
