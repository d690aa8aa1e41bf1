// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library): a vertical layout holding
// a progress indicator above a refreshable view; the children given in the layout XML go into the refreshable
// view. Pulling down while the refreshable view is scrolled to its top shows the indicator and calls the
// OnRefreshListener; onRefreshComplete() hides the indicator again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final ProgressBar refreshingView;
    private final T refreshableView;
    private OnRefreshListener<T> onRefreshListener;
    private boolean pullTracking;
    private float pullStartY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshingView = new ProgressBar(context);
        refreshingView.setIndeterminate(true);
        refreshingView.setVisibility(GONE);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
        super.addView(refreshingView, -1, indicatorParams);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** Children inflated from the layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshingView.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = event.getY();
                pullTracking = onRefreshListener != null && !refreshableView.canScrollVertically(-1)
                        && refreshingView.getVisibility() != VISIBLE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullTracking && event.getY() - pullStartY > 64 * getResources().getDisplayMetrics().density) {
                    pullTracking = false;
                    refreshingView.setVisibility(VISIBLE);
                    onRefreshListener.onRefresh(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pullTracking = false;
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
