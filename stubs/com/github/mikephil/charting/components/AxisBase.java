/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): the settings of
 * one chart axis that BarChart reads when it draws.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public int mEntryCount;
    protected boolean mDrawGridLines = true;
    protected float mGranularity = 1f;
    protected Float mAxisMinimum;
    protected ValueFormatter mFormatter;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mFormatter = formatter;
    }

    public String getLabel(float value) {
        return mFormatter != null ? mFormatter.getAxisLabel(value, this) : String.valueOf(value);
    }
}
