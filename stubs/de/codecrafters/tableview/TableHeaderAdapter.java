// Stand-in for the SortableTableView library (de.codecrafters.tableview): gives the header cell view of each
// column of a TableView.
package de.codecrafters.tableview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class TableHeaderAdapter {
    private final Context context;
    private int columnCount;

    public TableHeaderAdapter(Context context) {
        this(context, 0);
    }

    public TableHeaderAdapter(Context context, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
    }

    public Context getContext() {
        return context;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    protected int getColumnCount() {
        return columnCount;
    }

    public abstract View getHeaderView(int columnIndex, ViewGroup parentView);
}
