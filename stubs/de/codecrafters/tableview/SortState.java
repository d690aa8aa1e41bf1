// Stand-in for the SortableTableView library (de.codecrafters.tableview): sort state of a table column.
package de.codecrafters.tableview;

public enum SortState {
    SORTABLE, NOT_SORTABLE, ASCENDING, DESCENDING
}
