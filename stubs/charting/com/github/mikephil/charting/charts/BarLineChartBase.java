/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 API), which no registry serves.
 * It holds only what the app's dashboards use, and draws simply.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * A chart with an X axis and left and right Y axes. It keeps the data it is given and draws, inside
 * its content area, the grid lines, the axis lines, the data (see the subclasses) and, while there
 * are fewer entries than the maximum visible value count, each entry's value label. Touch
 * gestures (drag, scale, zoom) are kept as settings only: the stand-in does not move the chart.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends View {

    private static final int GRID_LINE_COUNT = 5;

    protected T data;

    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    private int maxVisibleValueCount = 100;
    private boolean touchEnabled = true;
    private boolean scaleEnabled = true;
    private boolean dragEnabled = true;
    private boolean doubleTapToZoomEnabled = true;
    private boolean pinchZoom = false;
    private boolean drawGridBackground = false;
    private boolean drawBorders = false;

    /**
     * Animation phase of the y values, from 0 (flat) to 1 (full value).
     */
    protected float phaseY = 1f;

    /**
     * The content area the values are mapped into, and the ranges mapped onto it.
     */
    protected final RectF contentRect = new RectF();
    protected float xMin = 0f, xMax = 1f, yMin = 0f, yMax = 1f;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat defaultFormat = new DecimalFormat("###,###,##0.0");

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return description;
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

    /**
     * Value labels are drawn only while the chart has fewer entries than count; 0 draws none.
     */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setData(T data) {
        this.data = data;
        calculateOffsets();
    }

    /**
     * Grows the y values from 0 to their full value over durationMillis.
     */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseY = 0f;
        animator.start();
    }

    /**
     * Fixes the space, in pixels, between the view's edges and the content area.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        // Unlike MPAndroidChart, these offsets are not kept: the next setData or size change calls
        // calculateOffsets, which puts back the fixed margins.
        viewPortHandler.restrainViewPort(left, top, right, bottom);
        prepareOffsetMatrix();
        prepareValuePxMatrix();
        invalidate();
    }

    /**
     * Works out the space around the content area: room for the value labels and the circles at
     * the ends.
     */
    public void calculateOffsets() {
        // Fixed margins of 24, 16, 24 and 8 dp, unlike MPAndroidChart, which measures the legend
        // and the axis labels to size them.
        float side = dpToPx(24f);
        viewPortHandler.restrainViewPort(side, dpToPx(16f), side, dpToPx(8f));
        prepareOffsetMatrix();
        prepareValuePxMatrix();
    }

    /**
     * Takes the content area from the view port.
     */
    protected void prepareOffsetMatrix() {
        contentRect.set(viewPortHandler.getContentRect());
    }

    /**
     * Takes the ranges of x and y values mapped onto the content area from the axes, or from the
     * data where an axis has no fixed range.
     */
    protected void prepareValuePxMatrix() {
        if (data != null) {
            calcMinMax();
        }
    }

    protected void calcMinMax() {
        calcMinMax(data.getXMin(), data.getXMax(), data.getYMin(), data.getYMax());
    }

    protected void calcMinMax(float dataXMin, float dataXMax, float dataYMin, float dataYMax) {
        xMin = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : dataXMin;
        xMax = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : dataXMax;

        float range = Math.abs(dataYMax - dataYMin);
        // Both bounds come from the left axis only. MPAndroidChart works out a separate range for
        // the right axis.
        yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : dataYMin - range * axisLeft.getSpaceBottom() / 100f;
        yMax = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : dataYMax + range * axisLeft.getSpaceTop() / 100f;

        // A single value would give an empty range.
        if (xMax <= xMin) xMax = xMin + 1f;
        if (yMax <= yMin) yMax = yMin + 1f;
    }

    /**
     * The horizontal pixel of the value (x, y): x runs left to right.
     */
    protected float getPixelX(float x, float y) {
        return contentRect.left + (x - xMin) / (xMax - xMin) * contentRect.width();
    }

    /**
     * The vertical pixel of the value (x, y): y runs bottom to top.
     */
    protected float getPixelY(float x, float y) {
        return contentRect.bottom - (y - yMin) / (yMax - yMin) * contentRect.height();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        viewPortHandler.setChartDimens(width, height);
        calculateOffsets();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (data == null) {
            return;
        }

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(contentRect, paint);
        }

        // Unlike MPAndroidChart, no axis labels, legend or description are drawn, even when they
        // are enabled.
        drawAxes(canvas);

        canvas.save();
        canvas.clipRect(contentRect);
        drawData(canvas);
        canvas.restore();

        if (data.getEntryCount() < maxVisibleValueCount) {
            drawValues(canvas);
        }

        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dpToPx(1f));
            paint.setColor(Color.BLACK);
            canvas.drawRect(contentRect, paint);
        }
    }

    protected abstract void drawData(Canvas canvas);

    protected abstract void drawValues(Canvas canvas);

    /**
     * Grid lines at even steps across each enabled axis, then the axis lines.
     */
    private void drawAxes(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(1f));

        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            paint.setColor(axisLeft.getGridColor());
            for (int i = 0; i <= GRID_LINE_COUNT; i++) {
                float y = yMin + (yMax - yMin) * i / GRID_LINE_COUNT;
                drawLine(canvas, xMin, y, xMax, y);
            }
        }

        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(xAxis.getGridColor());
            for (int i = 0; i <= GRID_LINE_COUNT; i++) {
                float x = xMin + (xMax - xMin) * i / GRID_LINE_COUNT;
                drawLine(canvas, x, yMin, x, yMax);
            }
        }

        if (xAxis.isEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? yMin : yMax;
            paint.setColor(xAxis.getAxisLineColor());
            drawLine(canvas, xMin, y, xMax, y);
        }

        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            drawLine(canvas, xMin, yMin, xMin, yMax);
        }

        if (axisRight.isEnabled()) {
            paint.setColor(axisRight.getAxisLineColor());
            drawLine(canvas, xMax, yMin, xMax, yMax);
        }
    }

    private void drawLine(Canvas canvas, float x1, float y1, float x2, float y2) {
        canvas.drawLine(getPixelX(x1, y1), getPixelY(x1, y1), getPixelX(x2, y2), getPixelY(x2, y2), paint);
    }

    /**
     * The label of an entry of the data set at dataSetIndex: its formatter's, or the value with one
     * decimal.
     */
    protected String getValueLabel(IDataSet<?> set, Entry entry, int dataSetIndex) {
        IValueFormatter formatter = set.getValueFormatter();
        if (formatter != null) {
            return formatter.getFormattedValue(entry.getY(), entry, dataSetIndex, viewPortHandler);
        }
        return defaultFormat.format(entry.getY());
    }

    /**
     * Sets the value paint up for the labels of set.
     */
    protected void prepareValuePaint(IDataSet<?> set) {
        valuePaint.setColor(set.getValueTextColor());
        valuePaint.setTextSize(dpToPx(set.getValueTextSize()));
    }

    protected float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
