/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 API), which no registry serves.
 * It holds only what the app's dashboards use, and draws simply.
 */
package com.github.mikephil.charting.components;

/**
 * A part of a chart that can be switched off.
 */
public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
