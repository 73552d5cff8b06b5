/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 API), which no registry serves.
 * It holds only what the app's dashboards use, and draws simply.
 */
package com.github.mikephil.charting.data;

/**
 * A stacked bar: its y value is the sum of the stack's values, drawn one after another.
 */
public class BarEntry extends Entry {

    private final float[] yVals;

    public BarEntry(float x, float[] yVals) {
        super(x, sum(yVals));
        this.yVals = yVals;
    }

    public float[] getYVals() {
        return yVals;
    }

    private static float sum(float[] values) {
        float sum = 0;
        if (values != null) {
            for (float value : values) {
                sum += value;
            }
        }
        return sum;
    }
}
