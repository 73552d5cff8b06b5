/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 API), which no registry serves.
 * It holds only what the app's dashboards use, and draws simply.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's description text. The stand-in has no text to draw, so it is only switched on or off.
 */
public class Description extends ComponentBase {
}
