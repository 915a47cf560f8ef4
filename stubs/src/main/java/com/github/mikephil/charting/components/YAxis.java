// Stand-in for MPAndroidChart's YAxis (not served by any registry here): value range of one side.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public Float axisMaxValue, axisMinValue;
    public boolean startAtZero = true;

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public void setStartAtZero(boolean enabled) {
        startAtZero = enabled;
    }
}
