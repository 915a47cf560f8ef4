/*
 * Handles a click on an auto-timer row. It refreshes the owning adapter, then, only if that
 * adapter has callbacks and an attached activity, resets the search pager's default and override
 * tabs to 0 and opens the search screen with "Autotimer:" plus the auto-timer's name.
 */
package app.listeners2;

import android.view.View;

import app.autotimer.AutoTimer;
import app.searchrequest.SearchPager;

import de.zenrotec.dreamepg.MainActivity;

public class AutoTimerClickListener implements View.OnClickListener {


    public final AutoTimerAdapter owner;
    public final AutoTimer event;

    public AutoTimerClickListener(AutoTimerAdapter owner, AutoTimer event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public void onClick(View v) {
        owner.refresh();

        if (owner.callbacks != null && owner.getActivity() != null) {
            SearchPager.defaultTab = 0;
            SearchPager.tabOverride = 0;
            ((MainActivity) owner.getActivity()).showSearchFragment("Autotimer:" + event.getName(), 0);
        }
    }
}
