// Stand-in for the SortableTableView library (de.codecrafters.tableview): ready-made sort state indicators.
package de.codecrafters.tableview.toolkit;

import android.graphics.Color;
import android.widget.TextView;

import de.codecrafters.tableview.SortState;
import de.codecrafters.tableview.providers.SortStateViewProvider;

public final class SortStateViewProviders {
    private SortStateViewProviders() {
    }

    /** White arrows, for dark headers: up when ascending, down when descending, up-down when sortable. */
    public static SortStateViewProvider brightArrows() {
        return new SortStateViewProvider() {
            @Override
            public void showSortState(TextView indicator, SortState state) {
                indicator.setTextColor(Color.WHITE);
                switch (state) {
                    case ASCENDING:
                        indicator.setText("\u25B2");
                        break;
                    case DESCENDING:
                        indicator.setText("\u25BC");
                        break;
                    case SORTABLE:
                        indicator.setText("\u2195");
                        break;
                    default:
                        indicator.setText("");
                }
            }
        };
    }
}
