// Stand-in for the SortableTableView library (de.codecrafters.tableview): column count and per-column width
// weights (default weight 1); each column gets weight / sum of weights of the table's width.
package de.codecrafters.tableview.model;

import android.util.SparseIntArray;

public class TableColumnWeightModel {
    private final SparseIntArray weights = new SparseIntArray();
    private int columnCount;

    public TableColumnWeightModel(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setColumnWeight(int columnIndex, int columnWeight) {
        weights.put(columnIndex, columnWeight);
    }

    public int getColumnWeight(int columnIndex) {
        return weights.get(columnIndex, 1);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }
}
