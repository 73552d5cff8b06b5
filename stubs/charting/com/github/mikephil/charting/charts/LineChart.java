/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 API), which no registry serves.
 * It holds only what the app's dashboards use, and draws simply.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Each data set drawn as a polyline through its entries, in entry order, with a circle on each
 * entry.
 */
public class LineChart extends BarLineChartBase<LineData> {

    private static final float CIRCLE_RADIUS_DP = 4f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        Path path = new Path();

        for (LineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() == 0) continue;

            path.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = getPixelX(entry.getX(), entry.getY() * phaseY);
                float y = getPixelY(entry.getX(), entry.getY() * phaseY);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dpToPx(set.getLineWidth()));
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = getPixelX(entry.getX(), entry.getY() * phaseY);
                float y = getPixelY(entry.getX(), entry.getY() * phaseY);
                int color = set.getCircleColor(i);
                paint.setColor(color);
                // Circles here are always 4 dp with a 2 dp hole, whereas the library takes both
                // radii from the data set's setCircleRadius and setCircleHoleRadius.
                canvas.drawCircle(x, y, dpToPx(CIRCLE_RADIUS_DP), paint);

                if (set.isDrawCircleHoleEnabled() && Color.alpha(color) != 0) {
                    // The hole is always white in this stub, while the library uses the set's
                    // circle hole color, which is white only by default.
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, dpToPx(CIRCLE_RADIUS_DP / 2f), paint);
                }
            }
        }
    }

    /**
     * Each entry's label goes centred just above its point.
     */
    @Override
    protected void drawValues(Canvas canvas) {
        valuePaint.setTextAlign(Paint.Align.CENTER);
        for (int d = 0; d < data.getDataSets().size(); d++) {
            LineDataSet set = data.getDataSets().get(d);
            prepareValuePaint(set);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                String label = getValueLabel(set, entry, d);
                if (label == null || label.isEmpty()) continue;

                float x = getPixelX(entry.getX(), entry.getY() * phaseY);
                float y = getPixelY(entry.getX(), entry.getY() * phaseY) - dpToPx(CIRCLE_RADIUS_DP + 2f);
                canvas.drawText(label, x, y, valuePaint);
            }
        }
    }
}
