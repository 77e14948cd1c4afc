// Stand-in for MPAndroidChart's Description: the chart's caption, which LineChart leaves empty.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
