// Stand-in for the SortableTableView library (de.codecrafters.tableview): a TableView whose columns with a
// comparator can be sorted. A click on such a column's header sorts the adapter's rows ascending by that
// comparator; another click on the same header reverses the order. The header shows each column's sort state
// through the SortStateViewProvider.
package de.codecrafters.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;

import de.codecrafters.tableview.providers.SortStateViewProvider;

public class SortableTableView<T> extends TableView<T> {
    private final SparseArray<Comparator<? super T>> comparators = new SparseArray<>();
    private SortStateViewProvider sortStateViewProvider;
    private int sortedColumn = -1;
    private boolean ascending;

    public SortableTableView(Context context) {
        super(context);
    }

    public SortableTableView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public SortableTableView(Context context, AttributeSet attributes, int styleAttributes) {
        super(context, attributes, styleAttributes);
    }

    public void setColumnComparator(int columnIndex, Comparator<? super T> comparator) {
        comparators.put(columnIndex, comparator);
        renderHeader();
    }

    public void setHeaderSortStateViewProvider(SortStateViewProvider provider) {
        this.sortStateViewProvider = provider;
        renderHeader();
    }

    @Override
    public void setDataAdapter(TableDataAdapter<T> dataAdapter) {
        super.setDataAdapter(dataAdapter);
        sortData();
    }

    @Override
    protected View decorateHeaderCell(final int columnIndex, View headerCell) {
        LinearLayout wrapper = new LinearLayout(getContext());
        wrapper.setOrientation(HORIZONTAL);
        wrapper.setGravity(Gravity.CENTER_VERTICAL);
        wrapper.addView(headerCell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView indicator = new TextView(getContext());
        if (sortStateViewProvider != null) {
            sortStateViewProvider.showSortState(indicator, sortStateOf(columnIndex));
        }
        wrapper.addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (comparators.get(columnIndex) != null) {
            wrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortByColumn(columnIndex);
                }
            });
        }
        return wrapper;
    }

    private SortState sortStateOf(int columnIndex) {
        if (comparators.get(columnIndex) == null) {
            return SortState.NOT_SORTABLE;
        }
        if (columnIndex != sortedColumn) {
            return SortState.SORTABLE;
        }
        return ascending ? SortState.ASCENDING : SortState.DESCENDING;
    }

    private void sortByColumn(int columnIndex) {
        if (columnIndex == sortedColumn) {
            ascending = !ascending;
        } else {
            sortedColumn = columnIndex;
            ascending = true;
        }
        renderHeader();
        sortData();
    }

    private void sortData() {
        TableDataAdapter<T> adapter = getDataAdapter();
        if (adapter == null || sortedColumn < 0) {
            return;
        }
        final Comparator<? super T> comparator = comparators.get(sortedColumn);
        if (comparator == null) {
            return;
        }
        if (ascending) {
            Collections.sort(adapter.getData(), comparator);
        } else {
            Collections.sort(adapter.getData(), Collections.reverseOrder(comparator));
        }
        adapter.notifyDataSetChanged();
    }
}
