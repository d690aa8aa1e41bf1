// Stand-in for the SortableTableView library (de.codecrafters.tableview): listener for a click on a data row.
package de.codecrafters.tableview.listeners;

public interface TableDataClickListener<T> {
    void onDataClicked(int rowIndex, T clickedData);
}
