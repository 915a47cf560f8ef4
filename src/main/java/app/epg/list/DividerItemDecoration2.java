/*
 * Draws the theme's listDivider drawable after each RecyclerView child: below it in vertical mode,
 * or to its right in horizontal mode. getItemOffsets reserves the drawable's intrinsic height or
 * width so the line has room, and onDraw paints into that space; both follow the orientation fixed
 * in the constructor. In vertical mode, children tagged "MARKER" still get the reserved space but
 * no divider is drawn for them.
 */
package app.epg.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {
	public static final int[] attrs = new int[]{android.R.attr.listDivider};
	/**
	 * Reused for every child on each draw pass, so no Rect is allocated per frame.
	 */
	public final Rect bounds = new Rect();
	public Drawable divider;
	public int orientation;

	public DividerItemDecoration2(Context context, int orientation) {
		// The theme may not define a divider. In that case the drawable is null, no space is
		// reserved and nothing is drawn.
		TypedArray a = context.obtainStyledAttributes(attrs);
		this.divider = a.getDrawable(0);
		a.recycle();

		// Only the two LinearLayoutManager orientation constants are accepted; any other value
		// throws.
		if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
			throw new IllegalArgumentException(
					"Invalid orientation. It should be either HORIZONTAL or VERTICAL");
		}

		this.orientation = orientation;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
							   RecyclerView.State state) {
		if (divider == null) {
			outRect.set(0, 0, 0, 0);
			return;
		}

		if (this.orientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
		}
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		if (parent.getLayoutManager() == null || this.divider == null) {
			return;
		}
		if (this.orientation == LinearLayoutManager.VERTICAL) {
			drawVertical(canvas, parent);
		} else {
			drawHorizontal(canvas, parent);
		}
	}

	private void drawVertical(Canvas canvas, RecyclerView parent) {
		final int childCount = parent.getChildCount();
		// The canvas state is saved here and restored after the loop, so the padding clip does not
		// affect later drawing.
		canvas.save();
		final int left;
		final int right;
		// When the list clips to its padding, the canvas is clipped to the padded area and the
		// divider spans only between the left and right padding; otherwise it covers the full
		// width.
		if (parent.getClipToPadding()) {
			left = parent.getPaddingLeft();
			right = parent.getWidth() - parent.getPaddingRight();
			canvas.clipRect(left, parent.getPaddingTop(), right,
					parent.getHeight() - parent.getPaddingBottom());
		} else {
			left = 0;
			right = parent.getWidth();
		}
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			if (!"MARKER".equals(child.getTag())) {
				parent.getDecoratedBoundsWithMargins(child, this.bounds);
				// The divider's bottom follows the child's decorated bottom plus its translation,
				// so it moves with animating items. Example: bounds.bottom 200, translationY 10.4
				// and intrinsic height 2 give bottom 210 and top 208.
				final int bottom = this.bounds.bottom + Math.round(child.getTranslationY());
				final int top = bottom - this.divider.getIntrinsicHeight();
				this.divider.setBounds(left, top, right, bottom);
				this.divider.draw(canvas);
			}
		}
		canvas.restore();
	}

	private void drawHorizontal(Canvas canvas, RecyclerView parent) {
		canvas.save();
		final int top;
		final int bottom;
		if (parent.getClipToPadding()) {
			top = parent.getPaddingTop();
			bottom = parent.getHeight() - parent.getPaddingBottom();
			canvas.clipRect(parent.getPaddingLeft(), top,
					parent.getWidth() - parent.getPaddingRight(), bottom);
		} else {
			top = 0;
			bottom = parent.getHeight();
		}
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			// Horizontal mode reads the bounds through the layout manager and draws after every
			// child, including children tagged as markers.
			parent.getLayoutManager().getDecoratedBoundsWithMargins(child, this.bounds);
			final int right = this.bounds.right + Math.round(child.getTranslationX());
			final int left = right - this.divider.getIntrinsicWidth();
			this.divider.setBounds(left, top, right, bottom);
			this.divider.draw(canvas);
		}
		canvas.restore();
	}
}
