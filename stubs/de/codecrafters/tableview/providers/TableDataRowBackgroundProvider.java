// Stand-in for the SortableTableView library (de.codecrafters.tableview): gives the background of a data row.
package de.codecrafters.tableview.providers;

import android.graphics.drawable.Drawable;

public interface TableDataRowBackgroundProvider<T> {
    Drawable getRowBackground(int rowIndex, T rowData);
}
