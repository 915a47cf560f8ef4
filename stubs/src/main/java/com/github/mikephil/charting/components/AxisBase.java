// Stand-in for MPAndroidChart's axis base (not served by any registry here): what both axes share.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public class AxisBase {
    public Typeface typeface;
    public int textColor = Color.BLACK;
    public boolean drawGridLines = true;
    public boolean enabled = true;

    public void setTypeface(Typeface tf) {
        typeface = tf;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
