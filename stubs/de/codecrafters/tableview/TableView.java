// Stand-in for the SortableTableView library (de.codecrafters.tableview): a vertical LinearLayout with a header
// row (cells from the TableHeaderAdapter) and a scrollable list of data rows (cells from the TableDataAdapter),
// every column sized by its weight. Rows report clicks and long clicks to the listeners; when swipe-to-refresh
// is on, pulling the rows down while they are scrolled to the top shows a progress indicator and calls the
// SwipeToRefreshListener, whose RefreshIndicator.hide() removes it again.
package de.codecrafters.tableview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import de.codecrafters.tableview.listeners.SwipeToRefreshListener;
import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.listeners.TableDataLongClickListener;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.providers.TableDataRowBackgroundProvider;
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter;

/**
 * Builds every data row as a view at once inside a ScrollView and rebuilds all of them on each
 * data change, unlike the library, which shows rows in a recycling ListView; pull-to-refresh is
 * done here by hand with a fixed 64 dp pull rather than through a SwipeRefreshLayout.
 */
public class TableView<T> extends LinearLayout {
    private static final int HEADER_BACKGROUND = 0xFFBDBDBD;

    private final LinearLayout headerRow;
    private final ProgressBar refreshIndicatorView;
    private final ScrollView dataScroll;
    private final LinearLayout dataRows;

    /**
     * This stub reads no XML attributes, so a tableView_columnCount or header color set in the
     * layout has no effect: the count stays 0 and no header or cells appear until setColumnCount
     * or setColumnModel is called, unlike the library, which takes the count from that layout
     * attribute.
     */
    private TableColumnWeightModel columnModel = new TableColumnWeightModel(0);
    private TableHeaderAdapter headerAdapter;
    private TableDataAdapter<T> dataAdapter;
    private TableDataRowBackgroundProvider<? super T> rowBackgroundProvider;
    private final List<TableDataClickListener<? super T>> clickListeners = new ArrayList<>();
    private final List<TableDataLongClickListener<? super T>> longClickListeners = new ArrayList<>();
    private int longPressedRow = -1;

    private boolean swipeToRefreshEnabled;
    private SwipeToRefreshListener swipeToRefreshListener;
    private boolean pullTracking;
    private float pullStartY;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            renderRows();
        }

        @Override
        public void onInvalidated() {
            renderRows();
        }
    };

    private final SwipeToRefreshListener.RefreshIndicator refreshIndicator = new SwipeToRefreshListener.RefreshIndicator() {
        @Override
        public void hide() {
            refreshIndicatorView.setVisibility(GONE);
        }
    };

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attributes) {
        this(context, attributes, 0);
    }

    public TableView(Context context, AttributeSet attributes, int styleAttributes) {
        super(context, attributes, styleAttributes);
        setOrientation(VERTICAL);

        headerRow = new LinearLayout(context);
        headerRow.setOrientation(HORIZONTAL);
        headerRow.setBackgroundColor(HEADER_BACKGROUND);
        addView(headerRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        refreshIndicatorView = new ProgressBar(context);
        refreshIndicatorView.setIndeterminate(true);
        refreshIndicatorView.setVisibility(GONE);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        addView(refreshIndicatorView, indicatorParams);

        dataScroll = new ScrollView(context);
        dataRows = new LinearLayout(context);
        dataRows.setOrientation(VERTICAL);
        dataScroll.addView(dataRows, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(dataScroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setHeaderAdapter(TableHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        renderHeader();
    }

    public void setDataAdapter(TableDataAdapter<T> dataAdapter) {
        if (this.dataAdapter != null) {
            this.dataAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.dataAdapter = dataAdapter;
        longPressedRow = -1;
        if (dataAdapter != null) {
            dataAdapter.registerDataSetObserver(dataObserver);
        }
        renderRows();
    }

    protected TableDataAdapter<T> getDataAdapter() {
        return dataAdapter;
    }

    public void setColumnCount(int columnCount) {
        columnModel.setColumnCount(columnCount);
        renderHeader();
        renderRows();
    }

    public void setColumnModel(TableColumnWeightModel columnModel) {
        this.columnModel = columnModel;
        renderHeader();
        renderRows();
    }

    public void setDataRowBackgroundProvider(TableDataRowBackgroundProvider<? super T> provider) {
        this.rowBackgroundProvider = provider;
        renderRows();
    }

    public void addDataClickListener(TableDataClickListener<? super T> listener) {
        clickListeners.add(listener);
    }

    public void addDataLongClickListener(TableDataLongClickListener<? super T> listener) {
        longClickListeners.add(listener);
    }

    public void setSwipeToRefreshEnabled(boolean enabled) {
        this.swipeToRefreshEnabled = enabled;
    }

    public void setSwipeToRefreshListener(SwipeToRefreshListener listener) {
        this.swipeToRefreshListener = listener;
    }

    /** Lets a subclass wrap a header cell (the sortable table adds its sort indicator and click). */
    protected View decorateHeaderCell(int columnIndex, View headerCell) {
        return headerCell;
    }

    protected void renderHeader() {
        headerRow.removeAllViews();
        if (headerAdapter == null) {
            return;
        }
        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            View cell = headerAdapter.getHeaderView(column, headerRow);
            headerRow.addView(decorateHeaderCell(column, cell), cellParams(column));
        }
    }

    private void renderRows() {
        dataRows.removeAllViews();
        if (dataAdapter == null) {
            return;
        }
        for (int rowIndex = 0; rowIndex < dataAdapter.getCount(); rowIndex++) {
            final int row = rowIndex;
            LinearLayout rowView = new LinearLayout(getContext());
            rowView.setOrientation(HORIZONTAL);
            for (int column = 0; column < columnModel.getColumnCount(); column++) {
                View cell = dataAdapter.getCellView(row, column, rowView, row == longPressedRow);
                rowView.addView(cell, cellParams(column));
            }
            if (rowBackgroundProvider != null) {
                rowView.setBackground(rowBackgroundProvider.getRowBackground(row, dataAdapter.getRowData(row)));
            }
            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClicked(row);
                }
            });
            rowView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onRowLongClicked(row);
                }
            });
            dataRows.addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private LayoutParams cellParams(int column) {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, columnModel.getColumnWeight(column));
    }

    private void onRowClicked(int row) {
        T data = dataAdapter.getRowData(row);
        for (TableDataClickListener<? super T> listener : new ArrayList<>(clickListeners)) {
            listener.onDataClicked(row, data);
        }
        if (longPressedRow != -1) {
            longPressedRow = -1;
            post(new Runnable() {
                @Override
                public void run() {
                    renderRows();
                }
            });
        }
    }

    private boolean onRowLongClicked(int row) {
        T data = dataAdapter.getRowData(row);
        boolean handled = false;
        for (TableDataLongClickListener<? super T> listener : new ArrayList<>(longClickListeners)) {
            handled |= listener.onDataLongClicked(row, data);
        }
        if (dataAdapter instanceof LongPressAwareTableDataAdapter) {
            longPressedRow = row;
            post(new Runnable() {
                @Override
                public void run() {
                    renderRows();
                }
            });
            return true;
        }
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeToRefreshEnabled) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pullStartY = event.getY();
                    pullTracking = swipeToRefreshListener != null && !dataScroll.canScrollVertically(-1)
                            && refreshIndicatorView.getVisibility() != VISIBLE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pullTracking && event.getY() - pullStartY > 64 * getResources().getDisplayMetrics().density) {
                        pullTracking = false;
                        refreshIndicatorView.setVisibility(VISIBLE);
                        swipeToRefreshListener.onRefresh(refreshIndicator);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pullTracking = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
