/*
 * Widens the search field's suggestion dropdown to the screen width and shifts it so its left edge
 * meets the screen's left edge. The adjustment runs again after every layout of the view it is
 * registered on, so it follows rotation and toolbar changes.
 */
package dream.epg.app;

import android.support.v7.widget.SearchView;
import android.view.View;

import de.zenrotec.dreamepg.MainActivity;

/**
 * Keeps the search suggestions dropdown as wide as the screen: whenever the dropdown anchor is
 * laid out again, the width is reset and the dropdown is shifted to the left screen edge.
 */
public class DropDownLayoutListener implements View.OnLayoutChangeListener {
    public final MainActivity activity;
    public final SearchView.SearchAutoComplete searchText;

    public DropDownLayoutListener(MainActivity activity, SearchView.SearchAutoComplete searchText) {
        this.activity = activity;
        this.searchText = searchText;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // getLocationOnScreen writes x at index 0 and y at index 1.
        final int[] location = new int[2];
        v.getLocationOnScreen(location);
        this.searchText.setDropDownWidth(this.activity.getResources().getDisplayMetrics().widthPixels);
        // The offset is relative to the anchor. For example, an anchor at screen x 120 gets -120,
        // which moves the dropdown to x 0.
        this.searchText.setDropDownHorizontalOffset(-location[0]);
    }
}
