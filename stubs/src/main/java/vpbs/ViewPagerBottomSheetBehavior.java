// Stand-in for the vpbs library's ViewPagerBottomSheetBehavior (not served by any registry here):
// the design library's BottomSheetBehavior, whose nested-scrolling child is the scrolling view of
// the ViewPager's current page instead of the first one found, so every page's list can drag the
// sheet. invalidateScrollingChild() looks it up again after a page change.
package vpbs;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Every layout pass keeps the sheet view only through a weak reference and then looks up the
 * scrolling child again. The search walks the sheet depth first and enters a ViewPager only
 * through its non-decor child whose left edge is nearest the scroll offset. If the behavior's
 * field cannot be found or set, the search result is dropped silently.
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    private WeakReference<V> sheet;

    public ViewPagerBottomSheetBehavior() {
    }

    public ViewPagerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> ViewPagerBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams))
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof ViewPagerBottomSheetBehavior))
            throw new IllegalArgumentException("The view is not associated with ViewPagerBottomSheetBehavior");
        return (ViewPagerBottomSheetBehavior<V>) behavior;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        sheet = new WeakReference<>(child);
        invalidateScrollingChild();
        return handled;
    }

    /** Points the sheet's nested scrolling at the current page's scrolling view. */
    public void invalidateScrollingChild() {
        V child = sheet != null ? sheet.get() : null;
        if (child == null)
            return;
        try {
            // BottomSheetBehavior keeps its scrolling child in a package-private field, set only
            // from the first scrolling view in layout order.
            Field field = BottomSheetBehavior.class.getDeclaredField("nestedScrollingChildRef");
            field.setAccessible(true);
            field.set(this, new WeakReference<>(findScrollingChild(child)));
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
        }
    }

    private static View findScrollingChild(View view) {
        if (ViewCompat.isNestedScrollingEnabled(view))
            return view;
        if (view instanceof ViewPager) {
            View page = currentPage((ViewPager) view);
            return page != null ? findScrollingChild(page) : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollingChild(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The page that sits in the pager's viewport: its left edge is closest to the scroll offset. */
    private static View currentPage(ViewPager pager) {
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (((ViewPager.LayoutParams) child.getLayoutParams()).isDecor)
                continue;
            int distance = Math.abs(child.getLeft() - pager.getPaddingLeft() - pager.getScrollX());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }
}
