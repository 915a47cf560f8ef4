// Stand-in for MPAndroidChart's LineChart (not served by any registry here): a plain View that keeps
// the LineData it is given and draws its data sets as lines over a value grid, with a legend below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Stores the touch, drag, scale, pinch-zoom and highlight flags but never reads them, so this
 * chart ignores gestures and highlights nothing, unlike MPAndroidChart's LineChart, which pans,
 * zooms and highlights values on touch. Axis range, layout and legend are all worked out again in
 * onDraw from the current data each time it draws.
 */
public class LineChart extends View {
    private LineData data;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private String description = "", noDataText = "";
    private float descriptionTextSize = 9f;
    private int descriptionColor = Color.BLACK;
    private boolean highlightEnabled = true, touchEnabled = true, dragEnabled = true, scaleEnabled = true, pinchZoom, drawGridBackground = true;
    /** Width of the visible x window in x units (0: all), and its first x. */
    private float visibleXRange, viewX;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDescription(String desc) {
        description = desc != null ? desc : "";
    }

    public void setDescriptionTextSize(float size) {
        descriptionTextSize = Math.max(6f, Math.min(16f, size));
    }

    public void setDescriptionColor(int color) {
        descriptionColor = color;
    }

    public void setNoDataText(String text) {
        noDataText = text != null ? text : "";
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * minXRange is ignored and maxXRange becomes a fixed window width, whereas MPAndroidChart uses
     * both values as bounds on how far the user may zoom.
     */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        visibleXRange = maxXRange;
    }

    public void moveViewToX(float xIndex) {
        viewX = xIndex;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density, text = 11f * dp, pad = 6f * dp;
        int count = 0;
        float dataMin = Float.MAX_VALUE, dataMax = -Float.MAX_VALUE;
        if (data != null)
            for (LineDataSet set : data.getDataSets())
                for (Entry e : set.getEntries()) {
                    count = Math.max(count, e.getXIndex() + 1);
                    dataMin = Math.min(dataMin, e.getVal());
                    dataMax = Math.max(dataMax, e.getVal());
                }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(text);
        if (count == 0) {
            paint.setColor(descriptionColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        count = Math.max(count, data.getXValCount());
        float min = axisLeft.axisMinValue != null ? axisLeft.axisMinValue : axisLeft.startAtZero ? Math.min(0f, dataMin) : dataMin;
        float max = axisLeft.axisMaxValue != null ? axisLeft.axisMaxValue : dataMax;
        if (max <= min)
            max = min + 1f;
        float range = visibleXRange > 0 ? visibleXRange : Math.max(1, count - 1);
        float x0 = Math.max(0f, Math.min(viewX, count - 1 - range));
        paint.setTypeface(axisLeft.typeface);
        float left = axisLeft.isEnabled() ? paint.measureText(label(max)) + 2 * pad : pad;
        // The right axis only reserves margin space and its labels are never drawn, whereas
        // MPAndroidChart draws the right axis's labels when that axis is enabled.
        float right = getWidth() - (axisRight.isEnabled() ? paint.measureText(label(max)) + 2 * pad : pad);
        float top = pad + text;
        float bottom = getHeight() - pad - 2 * text - (xAxis.isEnabled() ? text + pad : 0);

        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        // value grid and labels of the left axis: five steps from min to max
        paint.setStrokeWidth(dp);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Always exactly five evenly spaced values from min to max, whereas MPAndroidChart picks
        // its own label count and rounds the steps to readable intervals.
        for (int i = 0; i <= 4; i++) {
            float v = min + (max - min) * i / 4f, y = bottom - (bottom - top) * i / 4f;
            if (axisLeft.drawGridLines) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(left, y, right, y, paint);
            }
            if (axisLeft.isEnabled()) {
                paint.setColor(axisLeft.textColor);
                canvas.drawText(label(v), left - pad, y + text / 3f, paint);
            }
        }
        if (xAxis.isEnabled()) {
            paint.setTypeface(xAxis.typeface);
            paint.setColor(xAxis.textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            int step = xAxis.spaceBetweenLabels + 1;
            for (int i = (int) Math.ceil(x0); i <= x0 + range && i < count; i++) {
                float x = left + (i - x0) / range * (right - left);
                if (xAxis.drawGridLines) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(x, top, x, bottom, paint);
                    paint.setColor(xAxis.textColor);
                }
                String xVal = i < data.getXValCount() ? xValAt(i) : "";
                if (i % step == 0 && xVal.length() > 0)
                    canvas.drawText(xVal, x, bottom + pad + text, paint);
            }
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty())
                continue;
            path.reset();
            float px = 0, py = 0, firstX = 0;
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = left + (e.getXIndex() - x0) / range * (right - left);
                float y = bottom - (e.getVal() - min) / (max - min) * (bottom - top);
                if (i == 0) {
                    path.moveTo(x, y);
                    firstX = x;
                } else if (set.isCubic()) {
                    float c = (x - px) * set.getCubicIntensity();
                    path.cubicTo(px + c, py, x - c, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                px = x;
                py = y;
            }
            if (set.isFilled()) {
                Path fill = new Path(path);
                fill.lineTo(px, bottom);
                fill.lineTo(firstX, bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : entries) {
                float x = left + (e.getXIndex() - x0) / range * (right - left);
                float y = bottom - (e.getVal() - min) / (max - min) * (bottom - top);
                if (set.isDrawCircles())
                    canvas.drawCircle(x, y, set.getCircleSize() * dp / 2f, paint);
                if (set.isDrawValues()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(set.getValueTextSize() * dp);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label(e.getVal()), x, y - pad, paint);
                    paint.setColor(set.getColor());
                }
            }
        }
        canvas.restore();
        paint.setStrokeWidth(dp);

        // description top right, legend centred (or left/right) on the last line
        paint.setTextSize(descriptionTextSize * dp);
        paint.setTypeface(null);
        paint.setColor(descriptionColor);
        paint.setTextAlign(Paint.Align.RIGHT);
        // The description goes above the plot at the top right, whereas MPAndroidChart draws it in
        // the bottom right corner of the content area.
        canvas.drawText(description, right, top - pad / 2f, paint);
        paint.setTextSize(text);
        paint.setTypeface(legend.typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        float mark = 2 * text, width = 0;
        for (LineDataSet set : data.getDataSets())
            width += mark + pad + paint.measureText(String.valueOf(set.getLabel())) + 2 * pad;
        float x = legend.position == Legend.LegendPosition.BELOW_CHART_LEFT ? left
                : legend.position == Legend.LegendPosition.BELOW_CHART_RIGHT ? right - width : (getWidth() - width) / 2f;
        float y = getHeight() - pad - text / 2f;
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            if (legend.form == Legend.LegendForm.LINE) {
                paint.setStrokeWidth(3 * dp);
                canvas.drawLine(x, y - text / 3f, x + mark, y - text / 3f, paint);
            } else if (legend.form == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + mark / 2f, y - text / 3f, text / 2f, paint);
            } else {
                canvas.drawRect(x + mark / 4f, y - text, x + mark * 3 / 4f, y, paint);
            }
            x += mark + pad;
            paint.setColor(legend.textColor);
            String l = String.valueOf(set.getLabel());
            canvas.drawText(l, x, y, paint);
            x += paint.measureText(l) + 2 * pad;
        }
    }

    private String xValAt(int i) {
        String s = data.getXVals().get(i);
        return s != null ? s : "";
    }

    private static String label(float v) {
        return v == Math.rint(v) ? String.valueOf((int) v) : String.format(java.util.Locale.US, "%.1f", v);
    }
}
