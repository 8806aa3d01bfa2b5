/*
 * Stand-in for the pull-to-refresh widget library: a header above a list or grid; pulling the
 * list down from its top and letting go calls onRefresh, and onRefreshComplete() ends the refresh.
 */
package com.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int PULL_DISTANCE = 100;
    private final TextView header;
    private final T refreshableView;
    private OnRefreshListener listener;
    private float downY = -1;
    private boolean refreshing = false;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        header.setText("下拉刷新");
        header.setVisibility(View.GONE);
        addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The refresh has finished.
     */
    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(View.GONE);
    }

    private boolean atTop() {
        return refreshableView.getChildCount() == 0
                || (refreshableView.getFirstVisiblePosition() == 0
                && refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = atTop() && !refreshing ? event.getY() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return downY >= 0 && event.getY() - downY > PULL_DISTANCE / 4;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (downY < 0) {
            return false;
        }
        float distance = event.getY() - downY;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            header.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
            header.setText(distance > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            downY = -1;
            if (distance > PULL_DISTANCE && listener != null) {
                refreshing = true;
                header.setText("正在刷新...");
                listener.onRefresh();
            } else {
                header.setVisibility(View.GONE);
            }
        }
        return true;
    }
}
