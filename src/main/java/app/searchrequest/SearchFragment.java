/*
 * Hosts the search screen: a ViewPager of result pages backed by SearchPager, a TabLayout synced
 * with it both ways, and three filter checkboxes in the title row. onCreateView must run first
 * because it creates pagerAdapter, and until then the event getters return null and refreshes are
 * skipped. The checkboxes write static EpgSearchAdapter flags and reload the page.
 * refreshOnUiThread posts TabTitleUpdater to relabel the tabs, and page changes store the tab
 * index and push day offsets to the timer, EPG and movie pages.
 */
package app.searchrequest;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.model2.EpgEvent;

import de.zenrotec.dreamepg.free.R;

import java.util.List;

/**
 * Fragment with Tabs for each search type.
 */

public class SearchFragment extends DreamFragment {

    // Pager & tab layout
    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Stays null until setSearchText is called, and is handed to SearchPager when the view is
     * created.
     */
    public String searchText = null;
    public SearchPager pagerAdapter;
    /**
     * Static, so the last selected tab is shared by every instance and survives view recreation;
     * getViewMode returns it.
     */
    public static int selectedTab;

    public View rootView;

    public static SearchPager getPagerAdapter(SearchFragment fragment) {
        return fragment.pagerAdapter;
    }

    public static TabLayout getTabLayout(SearchFragment fragment) {
        return fragment.tabLayout;
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * Stores the text trimmed, so " news " becomes "news"; a null argument throws a
     * NullPointerException.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText.trim();
    }


    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public void onPageChanged(int pos) {

        selectedTab = pos;
        if (pagerAdapter != null) {
            if (pagerAdapter.currentPage() == null) {
                return;
            }
            // Maps the tab position to the movie page's day offset, for example position 4 gives 6
            // and position 2 gives 0; positions outside 0 to 5 keep 0.
            int dayOffset = 0;
            if (pos == 0) {
                dayOffset = 2;
            } else if (pos == 1) {
                dayOffset = 3;
            } else if (pos == 2) {
                dayOffset = 0;
            } else if (pos == 3) {
                dayOffset = 1;
            } else if (pos == 4) {
                dayOffset = 6;
            } else if (pos == 5) {
                dayOffset = 7;
            }

            // The timer and EPG pages receive the raw position as their offset, not the mapped
            // value; each page is skipped while pageAt returns null.
            if (pagerAdapter.pageAt(pagerAdapter.getTimerTab()) != null) {
                pagerAdapter.pageAt(pagerAdapter.getTimerTab()).setDayOffset(pos);
                pagerAdapter.pageAt(pagerAdapter.getTimerTab()).scrollToPosition(0);
            }

            if (pagerAdapter.pageAt(pagerAdapter.getEpgTab()) != null) {
                pagerAdapter.pageAt(pagerAdapter.getEpgTab()).setDayOffset(pos);
                pagerAdapter.pageAt(pagerAdapter.getEpgTab()).scrollToPosition(
                        pagerAdapter.getEpgTab()
                );
            }
            if (pagerAdapter.pageAt(pagerAdapter.getMoviesTab()) != null) {
                pagerAdapter.pageAt(pagerAdapter.getMoviesTab()).setDayOffset(dayOffset);
                pagerAdapter.pageAt(pagerAdapter.getMoviesTab()).scrollToPosition(
                        pagerAdapter.getMoviesTab()
                );
            }
        }
    }

    /**
     * Returns null until onCreateView has built the pager.
     */
    @Override
    public EpgEvent getSelectedEvent() {
        if (pagerAdapter != null) {
            return pagerAdapter.currentEvent();
        }
        return null;
    }

    @Override
    public List<EpgEvent> getEvents() {
        if (pagerAdapter != null) {
            return pagerAdapter.currentEvents();
        }
        return null;
    }

    @Override
    public int getViewMode() {
        return selectedTab;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(
                R.layout.fragment_search, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_search);

        // Create an adapter with the current fragment manager.
        pagerAdapter = new SearchPager(mainActivity, this, searchText);

        // Set pager adapter base on number of tabs in tab layout
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        // The first listener reports page changes back to this fragment; the second moves the tab
        // indicator when the user swipes.
        viewPager.addOnPageChangeListener(new SearchPageChangeListener(this));
        // This is used so that when the user swipes between Tabs the tabLayout will also
        // be updated
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // This is used when a Tab is clicked. It just tells the ViewPager to display the
        // data for that tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // Restores the adapter's remembered item without animation before the adapter is attached;
        // after attaching, the pager is moved to that same item.
        pagerAdapter.setCurrentItem(pagerAdapter.getCurrentItem(), false);
        // Keeps up to two pages on each side of the current one alive, so switching to a nearby
        // tab does not rebuild its list.
        viewPager.setOffscreenPageLimit(2);

        // Set the pagerAdapter onto the viewPager
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(pagerAdapter.getCurrentItem());

        TableRow searchTitleRow = (TableRow) rootView.findViewById(R.id.tableRowSearchTitle);

        // Each box starts from the current static flag. The listener is attached only after
        // createCheckBox has called setChecked, so setting the starting state does not trigger a
        // reload.
        AppCompatCheckBox checkFulltext = createCheckBox(
                R.string.toolbar_fulltext, EpgSearchAdapter.filterMovies);
        checkFulltext.setOnCheckedChangeListener(new FulltextCheckListener(this, checkFulltext));
        // An 8 dp right padding separates this box from the next one; the last box in the row gets
        // none.
        checkFulltext.setPadding(0, 0, EpgManager.dpToPx(8), 0);
        searchTitleRow.addView(checkFulltext);

        AppCompatCheckBox checkDuplicates = createCheckBox(
                R.string.toolbar_duplicates, !EpgSearchAdapter.filterHighlight);
        checkDuplicates.setOnCheckedChangeListener(new DuplicatesCheckListener(this,
                checkDuplicates));
        checkDuplicates.setPadding(0, 0, EpgManager.dpToPx(8), 0);
        searchTitleRow.addView(checkDuplicates);

        AppCompatCheckBox checkHistory = createCheckBox(
                R.string.toolbar_history, EpgSearchAdapter.filterTimers);
        checkHistory.setOnCheckedChangeListener(new HistoryCheckListener(this, checkHistory));
        searchTitleRow.addView(checkHistory);

        return rootView;
    }

    @Override
    public void reloadBouquet() {
        if (pagerAdapter != null) {
            pagerAdapter.refreshPage(true);
        }
    }

    /**
     * Tab labels are views and must be changed on the UI thread, so the update is posted there
     * rather than run on the caller's thread.
     */
    @Override
    public void refreshOnUiThread() {
        if (pagerAdapter != null) {
            mainActivity.runOnUiThread(new TabTitleUpdater(this));
        }
    }

    /**
     * Builds a themed checkbox with white text; below Lollipop the box tint is set to white for
     * both enabled and disabled states. The caller adds it to a layout and sets its listener.
     */
    public AppCompatCheckBox createCheckBox(int title, boolean checked) {
        AppCompatCheckBox result = new AppCompatCheckBox(
                new ContextThemeWrapper(SearchFragment.mainActivity,
                        R.style.WizardFormLabelCheckboxWizard));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            result.setSupportButtonTintList(new ColorStateList(new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled}
            }, new int[]{
                    0xFFFFFFFF,
                    0xFFFFFFFF
            }));
        }
        result.setText(title);
        result.setTextColor(0xFFFFFFFF);
        result.setChecked(checked);
        EpgManager.getInstance(SearchFragment.mainActivity).applyCheckBoxTheme(
                result, SearchFragment.mainActivity);
        return result;
    }

    @Override
    public String getTitle() {
        return mainActivity.getString(R.string.search);
    }

    /**
     * Resets the pager's current page, and does nothing before the view exists.
     */
    @Override
    public void finishAction() {
        if (pagerAdapter != null) {
            pagerAdapter.resetCurrentPage();
        }
    }
}
