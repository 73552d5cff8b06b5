/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 API), which no registry serves.
 * It holds only what the app's dashboards use, and draws simply.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The data sets a chart draws, and the extent of their entries.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    private final List<T> dataSets;

    protected ChartData(List<T> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    public List<T> getDataSets() {
        // Read-only here, unlike MPAndroidChart, which returns its own list.
        return Collections.unmodifiableList(dataSets);
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getXMin() {
        return extent(true, true);
    }

    public float getXMax() {
        return extent(true, false);
    }

    public float getYMin() {
        return extent(false, true);
    }

    public float getYMax() {
        return extent(false, false);
    }

    /**
     * The least or greatest x or y value over all entries; 0 without entries.
     */
    private float extent(boolean x, boolean min) {
        boolean found = false;
        float extent = 0;
        for (T set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float value = x ? entry.getX() : entry.getY();
                if (!found || (min ? value < extent : value > extent)) {
                    extent = value;
                    found = true;
                }
            }
        }
        return extent;
    }
}
