/*
 * Stand-in for MPAndroidChart's Description (com.github.mikephil.charting), which no registry
 * serves: the chart's description label. The app only passes null (no description), so the
 * stand-in carries no text and the chart draws none.
 */
package com.github.mikephil.charting.components;

public class Description {
}
