/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 API), which no registry serves.
 * It holds only what the app's dashboards use, and draws simply.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * What a chart reads from a data set to draw it.
 */
public interface IDataSet<E extends Entry> {

    int getEntryCount();

    E getEntryForIndex(int index);

    /**
     * The color at index; indexes past the last color start again from the first.
     */
    int getColor(int index);

    /**
     * Null for the chart's default labels.
     */
    IValueFormatter getValueFormatter();

    int getValueTextColor();

    /**
     * In dp.
     */
    float getValueTextSize();
}
