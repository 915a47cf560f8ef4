package app.dialogs;

import app.autotimer.AutoTimerFilter;

import java.util.List;

/**
 * Callback for an edited set of AutoTimer filters and the list they belong to.
 */
public interface ItemSelectionListener {
    public void onListChanged(List<AutoTimerFilter> filters, int target);
}
