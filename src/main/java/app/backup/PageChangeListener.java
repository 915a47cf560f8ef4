/*
 * Lets page swipes and pull-to-refresh coexist: refresh is disabled while the pager is dragging or
 * settling and re-evaluated for the view when it comes back to rest.
 */
package app.backup;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PageChangeListener implements ViewPager.OnPageChangeListener
{
	public final DreamFragment settings;
	public final View view;

	public PageChangeListener(DreamFragment settings, View view)
	{
		this.settings = settings;
		this.view = view;
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		// State 0 is ViewPager.SCROLL_STATE_IDLE; both the dragging and settling states disable
		// refresh.
		if (state == 0)
			settings.updateRefreshState(view);
		else
			settings.setRefreshEnabled(false, "X");
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) 
	{
	}

	@Override
	public void onPageSelected(int arg0)
	{
	}
}
