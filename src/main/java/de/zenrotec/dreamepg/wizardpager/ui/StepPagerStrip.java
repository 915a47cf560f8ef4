/*
 * Draws a row of rectangles, one per wizard page, colored by whether each page is before, at or
 * after the current page. The gravity attribute from XML decides where the row sits, and
 * horizontal fill stretches the rectangles across the view's inner width. Sizes come from
 * dimension resources and colors from theme attributes resolved through EpgManager once, in the
 * constructor. setPageCount and setCurrentPage store their value and invalidate, and onDraw and
 * onMeasure read those fields. The listener type and its setter carry no behavior.
 */
package de.zenrotec.dreamepg.wizardpager.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

/**
 * A strip of knobs used to indicate the current, previous, and next step.
 * Assumes equal step widths.
 */
public class StepPagerStrip extends View {
    /**
     * The TypedArray returned for this array keeps the same order, so the gravity value is read at
     * index 0.
     */
    public static final int[] gravityAttrs = new int[]{
            android.R.attr.gravity
    };

    /**
     * Top-left placement is used when the layout gives no gravity attribute.
     */
    public int  gravity      = Gravity.LEFT | Gravity.TOP;

    public Paint previousTabPaint;
    public Paint selectedTabPaint;
    public Paint selectedLastTabPaint;
    public Paint nextTabPaint;
    public float tabWidth;
    public float tabHeight;
    public float tabSpacing;

    public int   currentPage;
    public int   pageCount;

    /**
     * One rectangle is reused for every tab on each draw instead of being allocated per tab.
     */
    public RectF tabRect = new RectF();

    public interface PageSelectedListener {
    }

    public StepPagerStrip(final Context context) {
        this(context, null, 0);
    }

    public StepPagerStrip(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepPagerStrip(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Retrieve styled attributes
        TypedArray a = context.obtainStyledAttributes(attrs, gravityAttrs);
        gravity = a.getInteger(0, gravity);
        // The TypedArray has to be recycled only after its value has been read.
        a.recycle();

        // Prepare resources
        Resources res = getResources();
        tabWidth = res.getDimensionPixelSize(R.dimen.step_pager_tab_width);
        tabHeight = res.getDimensionPixelSize(R.dimen.step_pager_tab_height);
        tabSpacing = res.getDimensionPixelSize(R.dimen.step_pager_tab_spacing);

        previousTabPaint = new Paint();
        // Every color is resolved once here through the theme of EpgManager's activity, so later
        // theme changes are not picked up by an existing strip.
        previousTabPaint.setColor(EpgManager.getInstance(EpgManager.getInstance(getContext()).activity).getThemeAttrColor(R.attr.step_pager_previous_tab_color));
        selectedTabPaint = new Paint();
        selectedTabPaint.setColor(EpgManager.getInstance(EpgManager.getInstance(getContext()).activity).getThemeAttrColor(R.attr.step_pager_selected_tab_color));
        selectedLastTabPaint = new Paint();
        selectedLastTabPaint.setColor(EpgManager.getInstance(EpgManager.getInstance(getContext()).activity).getThemeAttrColor(R.attr.step_pager_selected_last_tab_color));
        nextTabPaint = new Paint();
        nextTabPaint.setColor(EpgManager.getInstance(EpgManager.getInstance(getContext()).activity).getThemeAttrColor(R.attr.step_pager_next_tab_color));

    }

    public void setCurrentPage(final int position) {
        currentPage = position;
        invalidate();
    }

    /**
     * The listener is ignored; nothing is stored or called.
     */
    public void setOnPageSelectedListener(PageSelectedListener listener) {
   }

    public void setPageCount(int count) {
        pageCount = count;
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // With no pages nothing is drawn, which also keeps the fill case below from dividing by
        // zero.
        if (pageCount == 0) {
            return;
        }

        // Width of n tabs and n-1 gaps: with tab width 20, spacing 4 and 5 pages it is 5 × 24 − 4
        // = 116.
        final float stripWidth = (tabWidth + tabSpacing) * pageCount - tabSpacing;

        float xOffset = 0;
        boolean scaleWidth = false;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                // Centering uses the whole view width and ignores padding.
                xOffset = (getWidth() - stripWidth) / 2f;
                break;
            case Gravity.RIGHT:
                xOffset = getWidth() - getPaddingRight() - stripWidth;
                break;
            case Gravity.FILL_HORIZONTAL:
                xOffset = getPaddingLeft();
                scaleWidth = true;
                break;
            case Gravity.LEFT:
            default:
                xOffset = getPaddingLeft();
                break;
        }

        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                // The integer cast applies before the halving, so a height of 25 with tab height
                // 10 gives a top of 15 / 2 = 7.
                tabRect.top = (int) (getHeight() - tabHeight) / 2;
                break;
            case Gravity.BOTTOM:
                tabRect.top = getHeight() - getPaddingBottom() - tabHeight;
                break;
            case Gravity.TOP:
            default:
                tabRect.top = getPaddingTop();
                break;
        }

        tabRect.bottom = tabRect.top + tabHeight;

        // In fill mode the inner width minus the gaps is shared among the tabs: width 300, padding
        // 10 each side, spacing 4 and 5 pages give (300 − 20 − 16) / 5 = 52.8.
        final float scaledTabWidth = scaleWidth ? (getWidth() - getPaddingRight() - getPaddingLeft() - tabSpacing * (pageCount - 1)) / pageCount : tabWidth;

        for (int i = 0; i < pageCount; i++) {
            tabRect.left = xOffset + (scaledTabWidth + tabSpacing) * i;
            tabRect.right = tabRect.left + scaledTabWidth;
            // Tabs before the current page use the previous paint and tabs after it use the next
            // paint; the current tab uses the last-tab paint only when it is the final page, so
            // with 4 pages and currentPage 3 tab 3 uses it.
            canvas.drawRect(tabRect, i < currentPage ? previousTabPaint : i > currentPage ? nextTabPaint : i == pageCount - 1 ? selectedLastTabPaint : selectedTabPaint);
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Desired size is the unscaled strip plus padding in width and one tab height plus padding
        // in height, then resolveSize fits each to the parent's measure spec.
        setMeasuredDimension(View.resolveSize((int) ((tabWidth + tabSpacing) * pageCount - tabSpacing) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                View.resolveSize((int) tabHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

}
