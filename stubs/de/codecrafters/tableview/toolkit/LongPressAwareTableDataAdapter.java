// Stand-in for the SortableTableView library (de.codecrafters.tableview): data adapter that renders the row
// last long-pressed with getLongPressCellView and all other rows with getDefaultCellView
// (the TableView tracks which row was long-pressed).
package de.codecrafters.tableview.toolkit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import de.codecrafters.tableview.TableDataAdapter;
import de.codecrafters.tableview.TableView;

public abstract class LongPressAwareTableDataAdapter<T> extends TableDataAdapter<T> {
    public LongPressAwareTableDataAdapter(Context context, List<T> data, TableView<T> tableView) {
        super(context, data);
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        return getDefaultCellView(rowIndex, columnIndex, parentView);
    }

    @Override
    protected View getCellView(int rowIndex, int columnIndex, ViewGroup parentView, boolean longPressed) {
        return longPressed ? getLongPressCellView(rowIndex, columnIndex, parentView)
                : getDefaultCellView(rowIndex, columnIndex, parentView);
    }

    public abstract View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    public abstract View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView);
}
