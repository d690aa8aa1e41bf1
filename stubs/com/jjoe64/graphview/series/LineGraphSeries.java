// Stand-in for the GraphView library (com.jjoe64.graphview.series): a series of points, drawn by GraphView as a
// line through them in the order given.
package com.jjoe64.graphview.series;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LineGraphSeries<E extends DataPoint> {
    private final List<E> data = new ArrayList<>();

    public LineGraphSeries() {
    }

    public LineGraphSeries(E[] data) {
        this.data.addAll(Arrays.asList(data));
    }

    /** The points whose x lies in [from, until]. */
    public Iterator<E> getValues(double from, double until) {
        List<E> out = new ArrayList<>();
        for (E p : data) {
            if (p.getX() >= from && p.getX() <= until) out.add(p);
        }
        return out.iterator();
    }
}
