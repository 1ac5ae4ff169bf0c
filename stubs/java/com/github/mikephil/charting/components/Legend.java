package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served by a registry): the chart's legend, only switched on
 * or off.
 */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
