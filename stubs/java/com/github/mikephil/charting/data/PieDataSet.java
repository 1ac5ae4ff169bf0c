package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served by a registry): the slices' values and colours.
 */
public class PieDataSet {
    final List<Entry> values;
    final String label;
    int[] colors = {0xFF9E9E9E};

    public PieDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }
}
