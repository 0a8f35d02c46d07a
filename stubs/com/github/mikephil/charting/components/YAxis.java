/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): a value axis.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }
}
