/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 API), which no registry serves.
 * It holds only what the app's dashboards use, and draws simply.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * What the X and Y axes share: the axis line, grid lines and an optional fixed range.
 */
public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private int gridColor = Color.GRAY;
    private int axisLineColor = Color.GRAY;
    private boolean axisMinCustom = false;
    private boolean axisMaxCustom = false;
    private float axisMinimum;
    private float axisMaximum;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    /**
     * Fixes the axis start instead of taking it from the data.
     */
    public void setAxisMinimum(float min) {
        axisMinCustom = true;
        axisMinimum = min;
    }

    /**
     * Fixes the axis end instead of taking it from the data.
     */
    public void setAxisMaximum(float max) {
        axisMaxCustom = true;
        axisMaximum = max;
    }

    public boolean isAxisMinCustom() {
        return axisMinCustom;
    }

    public boolean isAxisMaxCustom() {
        return axisMaxCustom;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }
}
