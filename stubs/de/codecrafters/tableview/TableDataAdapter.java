// Stand-in for the SortableTableView library (de.codecrafters.tableview): holds the table's rows (the caller's
// own list, not a copy) and gives the cell view of each row and column.
package de.codecrafters.tableview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class TableDataAdapter<T> extends ArrayAdapter<T> {
    private final List<T> data;

    public TableDataAdapter(Context context, List<T> data) {
        super(context, 0, data);
        this.data = data;
    }

    public T getRowData(int rowIndex) {
        return getItem(rowIndex);
    }

    public List<T> getData() {
        return data;
    }

    public abstract View getCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    /** The table asks for cells through this; a long-press aware adapter shows the long-pressed row differently. */
    protected View getCellView(int rowIndex, int columnIndex, ViewGroup parentView, boolean longPressed) {
        return getCellView(rowIndex, columnIndex, parentView);
    }
}
