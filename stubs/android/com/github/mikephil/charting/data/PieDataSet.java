/*
 * Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting), which no registry
 * serves: the slices of a pie with their colours (used in turn) and the colour of the value texts;
 * the set's own label is not drawn (the app passes none).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class PieDataSet {

    private final List<PieEntry> entries;
    private int[] colors = {Color.rgb(64, 89, 128)};
    private int valueTextColor = Color.BLACK;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
