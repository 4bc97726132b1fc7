// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components): when enabled the chart lists each data set's colour and label.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
