// Stand-in for MPAndroidChart's XAxis (not served by any registry here).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public boolean avoidFirstLastClipping;
    /** Label slots left free between two drawn x labels. */
    public int spaceBetweenLabels = 4;

    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public void setSpaceBetweenLabels(int characters) {
        spaceBetweenLabels = characters;
    }
}
