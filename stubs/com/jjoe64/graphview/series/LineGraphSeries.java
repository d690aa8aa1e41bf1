// Stand-in for the GraphView library (com.jjoe64.graphview.series): a series of points drawn as a line. The code
// only creates an empty one, so it holds nothing more.
package com.jjoe64.graphview.series;

public class LineGraphSeries<E extends DataPoint> {
    public LineGraphSeries() {
    }
}
