// Stand-in for the SortableTableView library (de.codecrafters.tableview): listener for a long click on a data row.
package de.codecrafters.tableview.listeners;

public interface TableDataLongClickListener<T> {
    boolean onDataLongClicked(int rowIndex, T clickedData);
}
