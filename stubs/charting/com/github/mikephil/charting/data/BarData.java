/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 API), which no registry serves.
 * It holds only what the app's dashboards use, and draws simply.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;

/**
 * Bar data sets; each bar takes 0.85 of the distance between two x values.
 */
public class BarData extends ChartData<IBarDataSet> {

    /**
     * Fixed here; MPAndroidChart lets setBarWidth change it.
     */
    private final float barWidth = 0.85f;

    public BarData(IBarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }

    public float getBarWidth() {
        return barWidth;
    }
}
