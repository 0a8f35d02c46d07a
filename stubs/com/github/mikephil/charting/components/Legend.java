/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): the legend
 * (this stand-in draws none; the app switches it off).
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
