// Stand-in for the SortableTableView library (de.codecrafters.tableview): shows a column's sort state in the
// indicator next to its header cell (built in code, no resources).
package de.codecrafters.tableview.providers;

import android.widget.TextView;

import de.codecrafters.tableview.SortState;

public interface SortStateViewProvider {
    void showSortState(TextView indicator, SortState state);
}
