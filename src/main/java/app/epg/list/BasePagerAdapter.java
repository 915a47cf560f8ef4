/*
 * Manages the pages of a ViewPager. Each page is inflated from a layout chosen by the subclass,
 * and the adapter keeps the current index in its own field instead of reading it from the pager.
 * instantiateItem inflates a page and sets its content view's id to the page position, so that
 * refreshView, viewAt and currentPageView can find it later with findViewById. Each page's data is
 * filled in through the abstract bindView. Per-page controllers are registered with putPage, keyed
 * by position, and currentPage, currentEvent, refreshPages and clearCache look them up there.
 * setCurrentItem handles page changes: it resets the old page, stores the new index, calls
 * onPageSelected, and refreshes the new page if it reports being empty.
 */
package app.epg.list;

import app.util.Strings;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.model2.EpgEvent;
import app.searchrequest.SearchPager;
import app.ui.detail.DetailPager;


import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BasePagerAdapter extends PagerAdapter implements PagerHost
{
    public final Activity activity;

    /**
     * Written only through setCurrentIndex in this class and returned by getCurrentItem; every
     * lookup in pages, titleViews and the pager is keyed by this value.
     */
    public int currentIndex = 0;

    /**
     * getCount returns this value, so while it stays at 0 the pager instantiates no pages.
     */
    public int pageCount = 0;

    public final String loadingText;

    /**
     * Overwritten by every instantiateItem call, so it holds the most recently created page, which
     * need not be the current one.
     */
    public View currentView;

    /**
     * Null until the first instantiateItem call, which is why viewAt, currentPageView and
     * refreshView check it before use.
     */
    public ViewPager pager;

    /**
     * Controllers registered by putPage, keyed by page position; a position with no entry yields
     * null, and the callers check for that.
     */
    public final Map<Integer, MagazineCallbacks> pages = new HashMap<Integer, MagazineCallbacks>();

    /**
     * Title views recorded by instantiateItem, keyed by position, but only for layouts that
     * contain one.
     */
    public final Map<Integer, TextView> titleViews = new HashMap<Integer, TextView>();

    public abstract int getContentViewId();

    public abstract int getLayoutId();

    public abstract int getTitleViewId();

    /**
     * With the default true, instantiateItem binds only the current page; an override returning
     * false makes every page bind as soon as it is created.
     */
    public boolean shouldCreateAll()
    {
        return true;
    }

    /**
     * When a fragment is given, this adapter is stored in its page field; the loading string is
     * cached here for refreshView.
     */
    public BasePagerAdapter(final Activity activity, final DreamFragment callbacks, final int index)
    {
        this.activity = activity;
        setCurrentIndex(index);

        if (callbacks != null)
            callbacks.page = this;

        this.loadingText = this.activity.getString(R.string.loading_data);
    }

    public abstract void onRefresh();

    /**
     * The object removed is the root view that instantiateItem returned, which matches the
     * identity test in isViewFromObject.
     */
    public void destroyItem(View collection, int position, Object view)
    {
        ((ViewPager) collection).removeView((View) view);
    }

    public void setCurrentIndex(final int i)
    {
        this.currentIndex = i;
    }

    /**
     * Returns null when no controller was put for the current index.
     */
    public MagazineCallbacks currentPage()
    {
        return this.pages.get(getCurrentItem());
    }

    public final int getCount()
    {
        return this.pageCount;
    }

    public Object instantiateItem(View view, int position)
    {
        LayoutInflater layoutInflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated without a parent and then added at child index 0 of the pager
        // itself.
        this.currentView = layoutInflater.inflate(getLayoutId(), null);
        this.pager = (ViewPager) view;
        this.pager.addView(this.currentView, 0);

        View contentView = this.currentView.findViewById(getContentViewId());

        // The position becomes the view id so the pager can find the page again with findViewById;
        // for example, page 2's content view gets id 2. The tag holds the concrete adapter's class
        // name.
        contentView.setId(position);
        contentView.setTag(getClass().getSimpleName());

        // A title is shown only when the subclass returns a positive id and the layout actually
        // contains that view; it starts with the loading text.
        if (getTitleViewId() > 0)
        {
            TextView titleView = (TextView) this.currentView.findViewById(getTitleViewId());

            if (titleView != null)
            {
                titleView.setText(this.activity.getString(R.string.loading_data));
                titleView.setVisibility(View.VISIBLE);

                this.titleViews.put(position, titleView);
            }
        }

        // Example: with the current index at 1 and shouldCreateAll true, pages 0 and 2 are
        // inflated but not bound, and page 1 is bound with isAdjacent false. If shouldCreateAll
        // returns false, pages 0 and 2 are also bound, with isAdjacent true.
        if (getCurrentItem() == position || !shouldCreateAll())
        {
            String message = "PagerAdapter: Create view " + position;

            // Pass adjacent flag if position is not current item
            bindView(contentView, false, position, getCurrentItem() != position);
        }

        return this.currentView;
    }

    /**
     * Returns null when no controller is registered for the current page.
     */
    public EpgEvent currentEvent()
    {
        EpgEvent event = null;

        if (currentPage() != null)
            event = currentPage().getSelectedProgram();

        return event;
    }

    /**
     * Returns an empty list when the current page has no controller; otherwise it returns whatever
     * list the controller gives back.
     */
    public List<EpgEvent> currentEvents()
    {
        List<EpgEvent> events = new ArrayList<EpgEvent>();

        if (currentPage() != null)
            events = currentPage().getPrograms();

        return events;
    }

    public abstract void onPageSelected(final int position);

    public abstract void bindView(final View view, final boolean text, final int position, final boolean isAdjacent);

    /**
     * Marks every registered page as showing. An exception ends the loop and is discarded, so
     * pages later in the iteration are not marked.
     */
    public void refreshAll()
    {
        try
        {
            for (Integer idx : this.pages.keySet())
            {
                MagazineCallbacks page = this.pages.get(idx);

                if (page != null)
                {
                    page.setShowing(true);
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * onRefresh runs first, then the current page's view is found by id and rebound with
     * isAdjacent false. Example: with current index 3 and adjacent true, views 2 and 4 are also
     * rebound with isAdjacent true. A neighbour that is not inflated, such as id -1 on the first
     * page, is found as null and skipped.
     */
    public void refreshView(final boolean text, final boolean adjacent)
    {
        Strings.builder("PagerAdapter: Refresh ").append(getCurrentItem()).append("/").append(adjacent).toString();

        this.onRefresh();

        if (this.pager != null)
        {
            View view = this.pager.findViewById(getCurrentItem());
            if (view != null)
            {
                // For search pagers that are not detail pagers, the current page's title is reset
                // to the loading text before the page is rebound.
                if (this instanceof SearchPager && !(this instanceof DetailPager))
                {
                    int idx = getCurrentItem();
                    if (this.titleViewAt(idx) != null)
                    {
                        this.titleViewAt(idx).setText(this.loadingText);
                        this.titleViewAt(idx).setVisibility(View.VISIBLE);
                    }
                }
                bindView(view, text, getCurrentItem(), false);
            }
            if (adjacent)
            {
                view = this.pager.findViewById(getCurrentItem() - 1);
                if (view != null)
                {
                    bindView(view, text, getCurrentItem() - 1, true);
                }
                view = this.pager.findViewById(getCurrentItem() + 1);
                if (view != null)
                {
                    bindView(view, text, getCurrentItem() + 1, true);
                }
            }
        }
    }

    /**
     * Returns null before any page has been instantiated, or when the page at that position is not
     * currently inflated.
     */
    public View viewAt(int position)
    {
        if (this.pager != null)
        {
            return this.pager.findViewById(position);
        }
        
        return null;
    }

    public View currentPageView()
    {
        if (this.pager != null)
        {
            return this.pager.findViewById(getCurrentItem());
        }

        return null;
    }

    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    /**
     * Returns the index stored by this adapter, not the ViewPager's own current item.
     */
    public int getCurrentItem()
    {
        return this.currentIndex;
    }

    public MagazineCallbacks pageAt(final int currentIndex)
    {
        return this.pages.get((currentIndex));
    }

    /**
     * The ViewGroup overload delegates to the View overload, so both entry points share one
     * implementation.
     */
    public Object instantiateItem(ViewGroup view, int position)
    {
        return instantiateItem((View) view, position);
    }

    /**
     * The activity must be a MainActivity. The method looks for the fab view and falls back to
     * fab_menu if there is none, then hands the fragment's root view, this page view, the pager
     * and that button to the fragment's scroll listener setup.
     */
    public void showActionPanel(View view, ViewPager pager)
    {
        DreamFragment currentPage = ((MainActivity) this.activity).getCurrentPage();

        if (currentPage != null && currentPage.getView() != null)
        {
            View fabButton = currentPage.getView().findViewById(R.id.fab);

            if (fabButton == null)
                fabButton = currentPage.getView().findViewById(R.id.fab_menu);

            currentPage.setupScrollListeners(currentPage.getView(), view, pager, fabButton);
        }
    }

    /**
     * Returns true when there is no MainActivity or it has no current page; otherwise it compares
     * the page's fully qualified class name with match.
     */
    public boolean isActivityNamed(String match)
    {
        if (this.activity == null || !(this.activity instanceof MainActivity)
                || ((MainActivity) this.activity).getCurrentPage() == null)
            return true;

        return ((MainActivity) this.activity).getCurrentPage().getClass().getName().equals(match);
    }

    /**
     * A refresh happens only when the page is visible and the index actually changes.
     * resetCurrentPage runs before the index moves, so it refreshes the page being left, and
     * refreshPage(true) follows only if the new page is empty. Setting the same index, or setting
     * one while hidden, just stores it.
     */
    public void setCurrentItem(final int idx, final boolean visible)
    {
        EpgManager.log("BaseEPGPagerAdapter: setCurrentItem " + idx, false, false, false);

        if (visible && getCurrentItem() != idx)
        {
            resetCurrentPage();
            setCurrentIndex(idx);
            this.onPageSelected(idx);

            if (this.isRefreshNeeded())
                this.refreshPage(true);
        }
        else
        {
            setCurrentIndex(idx);
        }
    }

    public void putPage(final MagazineCallbacks abstractEventAdapter, final int idx)
    {
        this.pages.put(idx, abstractEventAdapter);
    }

    public final TextView titleViewAt(final int index)
    {
        return this.titleViews.get(index);
    }

    /**
     * Returns false when the current page has no controller.
     */
    public boolean isRefreshNeeded()
    {
        if (currentPage() != null)
            return currentPage().isEmpty();

        return false;
    }

    public void refreshPage(boolean text)
    {
        refreshView(text, false);
    }

    /**
     * The current page is told setSelection(current, false). When text is true, its neighbours are
     * also updated: with current index 5, the controllers at 4 and 6, if present, get
     * setSelection(4, true) and setSelection(6, true).
     */
    public void refreshPages(final boolean text)
    {
        String message = "refreshCursor " + text;

        if (this.currentPage() != null)
        {
            this.currentPage().setSelection(getCurrentItem(), false);

            if (text)
            {
                MagazineCallbacks adapter = pageAt(getCurrentItem() - 1);

                if (adapter != null)
                {
                    adapter.setSelection((getCurrentItem() - 1), true);
                }

                adapter = pageAt(getCurrentItem() + 1);

                if (adapter != null)
                {
                    adapter.setSelection((getCurrentItem() + 1), true);
                }
            }
        }
    }

    public void resetCurrentPage()
    {
        // If adapter available
        if (this.currentPage() != null)
        {
            this.currentPage().refresh();
        }
    }

    /**
     * A null index closes the cursor of every registered page; otherwise only the page whose key
     * equals the index is closed. Keys are compared by int value, not by Integer identity.
     */
    public void clearCache(final Integer index)
    {
        Strings.builder("ClearCache ").append(getClass().getSimpleName()).append(index != null ? Strings.concat(" Page: ", index) : "").toString();

        // Clear cache for all pages
        Iterator<Integer> iterator = this.pages.keySet().iterator();
        while (iterator.hasNext())
        {
            Integer idx = iterator.next();

            // Clear page if no index given, or the given page
            if (index == null || index.intValue() == idx.intValue())
            {
                MagazineCallbacks page = this.pages.get(idx);
                if (page != null)
                {
                    page.closeCursor();
                }
            }
        }
    }
}
