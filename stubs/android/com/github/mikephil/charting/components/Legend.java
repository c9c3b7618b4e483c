/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting), which no registry serves:
 * the row of colour boxes and slice labels under the chart, its text colour and its alignment.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    public enum LegendHorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    private int textColor = Color.BLACK;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public int getTextColor() {
        return textColor;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }
}
