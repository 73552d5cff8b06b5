/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 API), which no registry serves.
 * It holds only what the app's dashboards use, and draws simply.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Bars lying sideways: x values run up the chart, y values to the right, and each bar's stack is
 * drawn from 0 outwards, one segment after another in the data set's colors.
 */
public class HorizontalBarChart extends BarLineChartBase<BarData> {

    private boolean drawBarShadow = false;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws a grey bar over the whole value range behind each bar.
     */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    @Override
    protected void calcMinMax() {
        // Room for half a bar around the first and last x, and bars always start from 0.
        float half = data.getBarWidth() / 2f;
        calcMinMax(data.getXMin() - half, data.getXMax() + half,
                Math.min(0f, data.getYMin()), Math.max(0f, data.getYMax()));
    }

    @Override
    protected float getPixelX(float x, float y) {
        return contentRect.left + (y - yMin) / (yMax - yMin) * contentRect.width();
    }

    @Override
    protected float getPixelY(float x, float y) {
        return contentRect.bottom - (x - xMin) / (xMax - xMin) * contentRect.height();
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = data.getBarWidth() / 2f;
        RectF bar = new RectF();
        paint.setStyle(Paint.Style.FILL);

        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float x = entry.getX();

                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    bar.set(getPixelX(x, yMin), getPixelY(x + half, 0), getPixelX(x, yMax), getPixelY(x - half, 0));
                    canvas.drawRect(bar, paint);
                }

                float[] values = entry.getYVals() != null ? entry.getYVals() : new float[]{entry.getY()};
                float start = 0f;
                for (int k = 0; k < values.length; k++) {
                    // Each segment starts at the running sum, so a negative value draws back over
                    // earlier segments; MPAndroidChart stacks negative values from 0 on their own.
                    float end = start + values[k] * phaseY;
                    bar.set(getPixelX(x, start), getPixelY(x + half, 0), getPixelX(x, end), getPixelY(x - half, 0));
                    bar.sort();
                    paint.setColor(set.getColor(k));
                    canvas.drawRect(bar, paint);
                    start = end;
                }
            }
        }
    }

    /**
     * Each bar's label goes just past its end.
     */
    @Override
    protected void drawValues(Canvas canvas) {
        valuePaint.setTextAlign(Paint.Align.LEFT);
        for (int d = 0; d < data.getDataSets().size(); d++) {
            IBarDataSet set = data.getDataSets().get(d);
            prepareValuePaint(set);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                String label = getValueLabel(set, entry, d);
                if (label == null || label.isEmpty()) continue;

                float x = getPixelX(entry.getX(), entry.getY() * phaseY) + dpToPx(4f);
                float y = getPixelY(entry.getX(), 0) + valuePaint.getTextSize() / 3f;
                canvas.drawText(label, x, y, valuePaint);
            }
        }
    }
}
