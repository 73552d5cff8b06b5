/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 API), which no registry serves.
 * It holds only what the app's dashboards use, and draws simply.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's legend. The stand-in draws no legend, so it is only switched on or off.
 */
public class Legend extends ComponentBase {
}
