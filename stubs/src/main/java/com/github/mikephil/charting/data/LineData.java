// Stand-in for MPAndroidChart's LineData (not served by any registry here): the x labels and the
// data sets of a line chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    final List<String> xVals = new ArrayList<>();
    final List<LineDataSet> dataSets = new ArrayList<>();

    public LineData() {
    }

    public void setValueTextColor(int color) {
        for (LineDataSet set : dataSets)
            set.setValueTextColor(color);
    }

    /** The set at index, or null when there is none. */
    public LineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public void addDataSet(LineDataSet set) {
        if (set != null)
            dataSets.add(set);
    }

    public void addXValue(String xVal) {
        xVals.add(xVal);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public int getXValCount() {
        return xVals.size();
    }

    /**
     * Unlike the library, which also updates the data's y range and totals on addDataSet and
     * addEntry, this stub only appends to the lists.
     */
    public void addEntry(Entry e, int dataSetIndex) {
        LineDataSet set = getDataSetByIndex(dataSetIndex);
        if (set != null)
            set.addEntry(e);
    }
}
