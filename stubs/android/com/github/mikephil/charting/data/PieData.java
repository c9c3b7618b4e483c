/*
 * Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting), which no registry
 * serves: the data set a pie chart draws.
 */
package com.github.mikephil.charting.data;

public class PieData {

    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /** Sum of the slice values (negative values count as 0, as they get no slice). */
    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry entry : dataSet.getEntries()) {
            sum += Math.max(0f, entry.getValue());
        }
        return sum;
    }
}
