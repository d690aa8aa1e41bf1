// Stand-in for the EazeGraph library (org.eazegraph.lib.charts): the pie chart view. The code only declares a
// field of this type, so it is a plain view that can sit in a layout.
package org.eazegraph.lib.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PieChart extends View {
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
