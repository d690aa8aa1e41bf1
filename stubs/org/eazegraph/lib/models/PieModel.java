// Stand-in for the EazeGraph library (org.eazegraph.lib.models): one slice of a PieChart, with its legend
// label, value and colour.
package org.eazegraph.lib.models;

public class PieModel {
    private final String legendLabel;
    private final float value;
    private final int color;

    public PieModel(String legendLabel, float value, int color) {
        this.legendLabel = legendLabel;
        this.value = value;
        this.color = color;
    }

    public String getLegendLabel() {
        return legendLabel;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
