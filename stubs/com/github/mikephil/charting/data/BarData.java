/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): the data a
 * BarChart draws.
 */
package com.github.mikephil.charting.data;

/**
 * Holds exactly one data set plus the bar width and value-label flag, where MPAndroidChart's
 * BarData can hold several sets.
 */
public class BarData {
    private final BarDataSet dataSet;
    private float barWidth = 0.85f;
    private boolean drawValues = true;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
