package app.epg.list;

/**
 * Implemented by pager adapters; BasePagerAdapter supplies default versions of all three methods.
 */
public interface PagerHost
{
    void refreshPage(boolean text);  // refresh only current page
    boolean isRefreshNeeded();
    int getCurrentItem();                    // current page index
}
