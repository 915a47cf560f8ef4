// Stand-in for MPAndroidChart's Legend (not served by any registry here): one colour mark and label
// per data set.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public class Legend {
    public enum LegendForm { SQUARE, CIRCLE, LINE }

    public enum LegendPosition { BELOW_CHART_LEFT, BELOW_CHART_CENTER, BELOW_CHART_RIGHT }

    public LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    /**
     * The library's LegendPosition has more values, such as positions right of the chart; this
     * stub has only the three below-chart ones.
     */
    public LegendForm form = LegendForm.SQUARE;
    public Typeface typeface;
    public int textColor = Color.BLACK;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setTypeface(Typeface tf) {
        typeface = tf;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
