/*
 * Lets a horizontal bar chart keep viewport offsets that a caller sets by hand. After
 * setViewPortOffsets, calculateOffsets stops computing offsets and only rebuilds the chart's
 * matrices.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends com.github.mikephil.charting.charts.HorizontalBarChart {

    /**
     * Never set back to false, so once custom offsets are given, automatic offset calculation
     * stays off for the life of this chart.
     */
    private boolean mCustomViewPortEnabled = false;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setViewPortOffsets(final float left, final float top,
                                   final float right, final float bottom) {
        mCustomViewPortEnabled = true;
        super.setViewPortOffsets(left, top, right, bottom);
    }

    @Override
    public void calculateOffsets() {
        if(!mCustomViewPortEnabled) {
            super.calculateOffsets();
        } else {
            // custom offsets are kept; only the matrices are refreshed
            prepareOffsetMatrix();
            prepareValuePxMatrix();
        }
    }
}
