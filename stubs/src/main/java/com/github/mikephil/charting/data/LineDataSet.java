// Stand-in for MPAndroidChart's LineDataSet (not served by any registry here): a labelled list of
// entries plus how to draw them.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis.AxisDependency;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    final List<Entry> entries;
    String label;
    AxisDependency axisDependency = AxisDependency.LEFT;
    boolean drawCubic, drawFilled, drawCircles = true, drawValues = true;
    float cubicIntensity = 0.2f, lineWidth = 1f, circleSize = 4f, valueTextSize = 9f;
    int color = Color.rgb(140, 234, 255), fillColor = Color.rgb(140, 234, 255), fillAlpha = 85, valueTextColor = Color.BLACK;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<Entry>();
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public void addEntry(Entry e) {
        entries.add(e);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getColor() {
        return color;
    }

    public void setAxisDependency(AxisDependency dependency) {
        axisDependency = dependency;
    }

    public void setDrawCubic(boolean enabled) {
        drawCubic = enabled;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }

    public void setCubicIntensity(float intensity) {
        cubicIntensity = Math.max(0.05f, Math.min(1f, intensity));
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The library clamps the width to between 0.2 and 10 and converts it from dp to pixels; this
     * stub stores the raw value.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    /**
     * The library converts this size, and the value text size, from dp to pixels; this stub keeps
     * them as given.
     */
    public void setCircleSize(float size) {
        circleSize = size;
    }

    public boolean isCubic() {
        return drawCubic;
    }

    public float getCubicIntensity() {
        return cubicIntensity;
    }

    public boolean isFilled() {
        return drawFilled;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isDrawCircles() {
        return drawCircles;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public boolean isDrawValues() {
        return drawValues;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
