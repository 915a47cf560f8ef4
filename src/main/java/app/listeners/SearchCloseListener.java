/*
 * SearchView close handler that navigates the main activity back and returns true so the view's
 * own close handling does not run.
 */
package app.listeners;

import android.support.v7.widget.SearchView;

import de.zenrotec.dreamepg.MainActivity;

public class SearchCloseListener implements SearchView.OnCloseListener
{
    public final MainActivity activity;

    public SearchCloseListener(MainActivity mainActivity)
    {
        this.activity = mainActivity;
    }

    @Override
    public boolean onClose()
    {
        activity.goBack();
        return true;
    }
}
