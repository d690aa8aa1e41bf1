// Stand-in for the SortableTableView library (de.codecrafters.tableview): called when the table is pulled down
// to refresh; the RefreshIndicator hides the table's refresh indicator when the refresh is done.
package de.codecrafters.tableview.listeners;

public interface SwipeToRefreshListener {
    void onRefresh(RefreshIndicator refreshIndicator);

    interface RefreshIndicator {
        void hide();
    }
}
