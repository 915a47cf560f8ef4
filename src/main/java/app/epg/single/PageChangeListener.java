/*
 * Reacts only when a ViewPager page is selected in the single-service EPG screen. It switches the
 * fragment to the service at that index in the current bouquet, reloads, and then syncs the page
 * indicator, picon, scroll and refresh state and the title.
 */
package app.epg.single;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

public class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final EpgSingleFragment fragment;

    public PageChangeListener(EpgSingleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The service is set first so that reloadBouquet loads the newly selected one. The adapter index
     * and selection are updated before the reload.
     */
    @Override
    public void onPageSelected(int position) {
        String s = "FragmentEPGSingle: onPageSelected " + position;
        fragment.setService(fragment.getBouquet().getService(position));
        fragment.adapter.setCurrentIndex(position);
        fragment.adapter.setCurrentItem(position, false);
        fragment.reloadBouquet();
        fragment.pageIndicator.setCurrentItem(position);
        fragment.updatePicon();

        // The page's list is found by using the current page index as a view id; when no view has
        // that id, the scroll reset and refresh update are skipped.
        RecyclerView rv  = (RecyclerView) fragment.pager.findViewById(fragment.pager.getCurrentItem());
        if (rv != null) {
            fragment.removeScrollPosition(rv.getId());
            fragment.updateRefreshState(rv);
        }

        // The title is empty when no service is selected.
        fragment.servicesTitle.setText(fragment.getService() != null ? fragment.getService().serviceName : "");
    }
}
