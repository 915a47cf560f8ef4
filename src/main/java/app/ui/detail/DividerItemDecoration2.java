/*
 * Draws a themed divider between RecyclerView items and reserves space for it. The drawable is
 * taken from the context's listDivider attribute; if the theme supplies none, no space is reserved
 * and nothing is drawn. Vertical lists get a line below each item, horizontal lists a line to the
 * right.
 */
package app.ui.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    public final static int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public final static int VERTICAL = LinearLayoutManager.VERTICAL;
    public static final int[] defaultAttrs = new int[]{android.R.attr.listDivider};
    /**
     * Reused for each child's bounds so drawing allocates no new Rect.
     */
    public final Rect bounds = new Rect();
    public Drawable divider;
    public int orientation;
    public DividerItemDecoration2(Context context, int orientation) {

        // The TypedArray is recycled right after reading, as the platform requires.
        final TypedArray a = context.obtainStyledAttributes(defaultAttrs);
        divider = a.getDrawable(0);
        a.recycle();
        // The drawable is read before orientation is checked, so an invalid orientation still
        // loads the theme value before throwing.
        if (orientation != HORIZONTAL && orientation != VERTICAL)
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Without a drawable every offset is zero, so items sit flush.
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (orientation == VERTICAL) {
            // Space matches the drawable's intrinsic size; a 2 px tall divider adds 2 px under
            // each item.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both a layout manager and a drawable are needed to place and paint lines.
        if (parent.getLayoutManager() == null || divider == null)
            return;
        if (orientation == VERTICAL) {
            c.save();
            final int left;
            final int right;
            // When padding clips children, the divider spans only the padded width and the canvas
            // is clipped to match.
            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                c.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }
            final int childCount = parent.getChildCount();
            // The loop stops before the last child, so no line is drawn after the final visible
            // item.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // Adding the rounded translation keeps the line with an item during animation:
                // bottom 200 with translationY 10.4 gives 210, and a 2 px divider then spans 208
                // to 210.
                final int bottom = bounds.bottom + Math.round(child.getTranslationY());
                final int top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            // Restoring undoes the clip so later drawing on this canvas is unaffected.
            c.restore();
        } else {
            c.save();
            final int top;
            final int bottom;
            if (parent.getClipToPadding()) {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                c.clipRect(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                top = 0;
                bottom = parent.getHeight();
            }
            final int childCount = parent.getChildCount();
            // Unlike the vertical case, this loop includes the last child, so a line is drawn
            // after it too.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
                // Right edge plus rounded translationX; the line occupies the reserved strip at
                // the item's right side.
                final int right = bounds.right + Math.round(child.getTranslationX());
                final int left = right - divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            c.restore();
        }
    }
}
