/*
 * A ScrollView holding one vertical LinearLayout with a header text, a ListView and a footer text.
 * A touch that goes down while the view is scrolled to the top and lifts more than 48 pixels lower
 * shows the header and calls onRefresh. Tapping the footer calls onLoadMore unless loading more
 * has been marked finished. The caller ends a refresh with onRefreshComplete and sets the footer
 * state with setLoadMoreFinished, which starts out finished.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 可下拉刷新（可关闭）、点底部加载更多的滚动视图，内含一个列表（listView，高度由调用者按内容设定）：
 * 在顶部向下拉时刷新（onRefresh），点底部的"加载更多"时加载下一页（onLoadMore）
 */
public class ElasticScrollView extends ScrollView {

    public interface OnRefreshListener {
        void onRefresh(View view);

        void onLoadMore(View view);
    }

    /** 刷新状态：正在加载 */
    public static final int STATE_LOADING = 4;

    public final ListView listView;
    private final TextView header;
    private final TextView footer;
    private OnRefreshListener listener;
    /**
     * True from the constructor, so footer taps do nothing until the caller passes false to
     * setLoadMoreFinished.
     */
    private boolean loadMoreFinished;
    private boolean refreshable = true;
    /**
     * The y of the last ACTION_DOWN if it came while the view was scrolled to the top, otherwise
     * -1; -1 turns off refresh for that gesture.
     */
    private float downY = -1;

    public ElasticScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        header = line(context);
        header.setText(R.string.loading);
        header.setVisibility(GONE);
        listView = new ListView(context);
        footer = line(context);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loadMoreFinished && listener != null) {
                    // The footer reads "loading" until the caller's next setLoadMoreFinished call
                    // sets its text again.
                    footer.setText(R.string.loading);
                    listener.onLoadMore(ElasticScrollView.this);
                }
            }
        });
        content.addView(header);
        content.addView(listView);
        content.addView(footer);
        addView(content);
        // Loading more starts off, so the footer first shows the finished text.
        setLoadMoreFinished(true);
    }

    private static TextView line(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, not density-scaled.
        t.setPadding(0, 24, 0, 24);
        return t;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** STATE_LOADING 时在顶部显示"加载中"（可下拉刷新时） */
    public void showRefreshState(int state) {
        // Any state other than STATE_LOADING hides the header, and so does a view that cannot
        // refresh.
        header.setVisibility(state == STATE_LOADING && refreshable ? VISIBLE : GONE);
    }

    /** 是否可下拉刷新；不可时下拉不刷新，顶部也不显示"加载中" */
    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
        if (!refreshable) {
            header.setVisibility(GONE);
        }
    }

    public void onRefreshComplete() {
        header.setVisibility(GONE);
    }

    /** 没有更多时底部显示"没有更多了"且不能再加载 */
    public void setLoadMoreFinished(boolean finished) {
        loadMoreFinished = finished;
        footer.setText(finished ? R.string.load_more_finished : R.string.load_more);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only a touch that begins with the view at scroll position 0 can trigger a refresh.
            downY = getScrollY() == 0 ? ev.getY() : -1;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Example: down at y=100 with scrollY 0, up at y=160 gives 60 > 48, so it refreshes; up at
        // y=140 gives 40 and does nothing.
        if (refreshable && ev.getAction() == MotionEvent.ACTION_UP && downY >= 0 && ev.getY() - downY > 48 && listener != null) {
            // Cleared so the same gesture cannot refresh twice.
            downY = -1;
            showRefreshState(STATE_LOADING);
            listener.onRefresh(this);
        }
        return super.onTouchEvent(ev);
    }
}
