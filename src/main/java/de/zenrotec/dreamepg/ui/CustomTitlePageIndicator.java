/*
 * Custom view that draws the page titles of a ViewPager and handles taps on them. It registers
 * itself as the pager's page-change listener and keeps the current page and scroll offset. onDraw
 * places the titles from those two values, and the one optional outside listener receives the
 * pager's events after the view has updated. Only the current page is saved across recreation. The
 * titles come from the adapter's getPageTitle each time the view draws.
 */
package de.zenrotec.dreamepg.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.backup.SavedStateCreator;

/**
 * The title strip above a ViewPager: the current page's title in the middle, the neighbours'
 * titles at the sides. The strip follows the pager while it scrolls; a tap on a side title moves
 * the pager there, a tap on the middle title goes to the center item listener.
 */
public class CustomTitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

	public interface OnCenterItemClickListener {
		void onCenterItemClick(int position);
	}

	/**
	 * The pager that owns the titles. While it is null, nothing is drawn and touches are not
	 * handled.
	 */
	private ViewPager viewPager;
	/**
	 * The one listener that gets the pager's events passed on, since the pager reports to this
	 * view first.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;
	private OnCenterItemClickListener centerItemClickListener;
	/**
	 * -1 means unknown. onDraw replaces any value outside the adapter's range with the pager's
	 * current item.
	 */
	private int currentPage = -1;
	/**
	 * Fraction from 0 to 1 of the way from currentPage to the next page, taken from
	 * onPageScrolled.
	 */
	private float pageOffset;
	private int scrollState;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int textColor;
	private int selectedColor;
	/**
	 * When set, it replaces the theme color for the selected title and its underline. null keeps
	 * the theme color.
	 */
	private Integer customSelectedColor;
	private int additionalHeight;
	private boolean detailMode;
	private boolean tablet;
	private final int touchSlop;
	/**
	 * The x of the last ACTION_DOWN. ACTION_UP compares against it to tell a tap from a drag.
	 */
	private float downX;

	public CustomTitlePageIndicator(Context context) {
		this(context, null);
	}

	public CustomTitlePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomTitlePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary, android.R.attr.textColorSecondary });
		// The primary text color marks the selected title and the secondary color the others. The
		// fallbacks apply when the theme defines neither.
		this.selectedColor = a.getColor(0, 0xFF000000);
		this.textColor = a.getColor(1, 0xFF757575);
		a.recycle();
		this.textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
		this.footerPaint.setStyle(Paint.Style.FILL);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Converts dp to pixels with the current display density, e.g. 8dp is 16px at density 2.
	 */
	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * view must not be null. The listener is removed from the old pager first, so a switch does
	 * not leave two pagers reporting to this view.
	 */
	public void setViewPager(ViewPager view) {
		if (this.viewPager == view)
			return;
		if (this.viewPager != null)
			this.viewPager.removeOnPageChangeListener(this);
		this.viewPager = view;
		this.viewPager.addOnPageChangeListener(this);
		this.currentPage = view.getCurrentItem();
		refresh();
	}

	/**
	 * Sets currentPage right away rather than waiting for the pager's callbacks, so the next draw
	 * already centres the new item.
	 */
	public void setCurrentItem(int item) {
		if (this.viewPager != null)
			this.viewPager.setCurrentItem(item);
		this.currentPage = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
		this.centerItemClickListener = listener;
	}

	/** The adapter's data changed: measure and draw again. */
	public void refresh() {
		requestLayout();
		invalidate();
	}

	/** The titles changed, not the number of pages. */
	public void refreshTitles() {
		invalidate();
	}

	/** Extra height in dp below the titles. */
	public void setAdditionalHeight(int additionalHeight) {
		this.additionalHeight = additionalHeight;
		requestLayout();
	}

	/** In detail mode the strip has no underline below the current title. */
	public void setDetailMode(boolean detailMode) {
		this.detailMode = detailMode;
		invalidate();
	}

	public void setCustomSelectedColor(int color) {
		this.customSelectedColor = color;
		invalidate();
	}

	/** On a tablet the side titles stand closer, so more of them fit. */
	public void setTablet(boolean tablet) {
		this.tablet = tablet;
		invalidate();
	}

	private float spacing() {
		// Distance between neighbouring titles as a share of the width. On a 1000px phone titles
		// sit 420px apart, on a tablet 300px.
		return getWidth() * (this.tablet ? 0.3f : 0.42f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final Paint.FontMetrics fm = this.textPaint.getFontMetrics();
		// Height is the text height plus 16dp, of which 8dp lie above the text (see the baseline
		// in onDraw), plus the extra dp and the padding. The width always takes the full size it
		// is offered.
		final int height = (int) (fm.descent - fm.ascent + dp(16) + dp(this.additionalHeight)) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final PagerAdapter adapter = this.viewPager != null ? this.viewPager.getAdapter() : null;
		if (adapter == null || adapter.getCount() == 0)
			return;
		final int count = adapter.getCount();
		if (this.currentPage < 0 || this.currentPage >= count)
			this.currentPage = Math.max(0, Math.min(count - 1, this.viewPager.getCurrentItem()));
		final float spacing = spacing();
		final float center = getWidth() / 2f;
		final Paint.FontMetrics fm = this.textPaint.getFontMetrics();
		// ascent is negative, so subtracting it puts the top of the text 8dp below the top
		// padding.
		final float baseline = getPaddingTop() + dp(8) - fm.ascent;
		// The highlight moves to the next title once the scroll is more than halfway, e.g. an
		// offset of 0.6 on page 2 marks page 3 as selected.
		final int selected = this.pageOffset > 0.5f ? this.currentPage + 1 : this.currentPage;
		final int selColor = this.customSelectedColor != null ? this.customSelectedColor : this.selectedColor;
		// Two titles on each side plus one more on the right are enough. With offset > 0
		// everything shifts left, so page currentPage+3 can move into view.
		for (int i = Math.max(0, this.currentPage - 2); i <= Math.min(count - 1, this.currentPage + 3); i++) {
			// Example: width 1000, spacing 420, page 2 scrolled by 0.25, so page 3 is centred at
			// 500 + (3 - 2 - 0.25) * 420 = 815.
			final float x = center + (i - this.currentPage - this.pageOffset) * spacing;
			CharSequence title = adapter.getPageTitle(i);
			if (title == null)
				title = "";
			final boolean isSelected = i == selected;
			// The typeface is set before ellipsizing and measuring, so a bold title is cut and
			// centred by its bold width.
			this.textPaint.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			// Titles are cut to the spacing less 12dp, so neighbours cannot overlap, with "…" at
			// the end.
			final String text = TextUtils.ellipsize(title, new android.text.TextPaint(this.textPaint), spacing - dp(12), TextUtils.TruncateAt.END).toString();
			final float w = this.textPaint.measureText(text);
			// Titles lying wholly outside the view are skipped.
			if (x + w / 2 < 0 || x - w / 2 > getWidth())
				continue;
			this.textPaint.setColor(isSelected ? selColor : this.textColor);
			canvas.drawText(text, x - w / 2, baseline, this.textPaint);
			if (isSelected && !this.detailMode) {
				this.footerPaint.setColor(selColor);
				final float top = baseline + fm.descent + dp(3);
				// The underline is as wide as the drawn text and 3dp tall, starting 3dp below the
				// text's descent.
				canvas.drawRect(x - w / 2, top, x + w / 2, top + dp(3), this.footerPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false without pages lets the touch go to other views.
		if (this.viewPager == null || this.viewPager.getAdapter() == null || this.viewPager.getAdapter().getCount() == 0)
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			this.downX = event.getX();
			// true on ACTION_DOWN is needed for this view to receive the matching ACTION_UP.
			return true;
		case MotionEvent.ACTION_UP:
			// A finger that moved more than the touch slop counts as a drag. It is still consumed
			// but triggers nothing.
			if (Math.abs(event.getX() - this.downX) > this.touchSlop)
				return true;
			final float half = spacing() / 2;
			final float center = getWidth() / 2f;
			final int current = this.viewPager.getCurrentItem();
			// Tap zones are split at half the spacing each side of the centre. With width 1000 and
			// spacing 420, x < 290 goes back one page, x > 710 goes forward one page, and taps in
			// between go to the centre item listener. No move happens past either end.
			if (event.getX() < center - half) {
				if (current > 0)
					this.viewPager.setCurrentItem(current - 1);
			} else if (event.getX() > center + half) {
				if (current < this.viewPager.getAdapter().getCount() - 1)
					this.viewPager.setCurrentItem(current + 1);
			} else if (this.centerItemClickListener != null) {
				this.centerItemClickListener.onCenterItemClick(current);
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		this.scrollState = state;
		if (this.pageChangeListener != null)
			this.pageChangeListener.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Scroll position drives drawing directly: position is the page at the left and the offset
		// is how far it has moved.
		this.currentPage = position;
		this.pageOffset = positionOffset;
		invalidate();
		if (this.pageChangeListener != null)
			this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// While the pager is dragging or settling, onPageScrolled supplies position and offset, so
		// only a selection in the idle state is applied here.
		if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
			this.currentPage = position;
			this.pageOffset = 0;
			invalidate();
		}
		if (this.pageChangeListener != null)
			this.pageChangeListener.onPageSelected(position);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		final SavedState state = new SavedState(super.onSaveInstanceState());
		state.currentPage = this.currentPage;
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		final SavedState savedState = (SavedState) state;
		// The superclass gets back only its own part of the saved state.
		super.onRestoreInstanceState(savedState.getSuperState());
		this.currentPage = savedState.currentPage;
		// A layout pass follows the restored page, and drawing takes the page from currentPage.
		requestLayout();
	}

	/**
	 * Carries currentPage in the parcel after the View superclass's state.
	 */
	public static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
		int currentPage;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Reads the fields in the order writeToParcel wrote them: super state first, then
		 * currentPage.
		 */
		public SavedState(Parcel in, ClassLoader loader) {
			super(in);
			this.currentPage = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(this.currentPage);
		}
	}
}
