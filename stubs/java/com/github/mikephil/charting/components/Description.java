// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components): the chart's corner caption, here only its on/off switch.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
