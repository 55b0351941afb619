/*
 * Same load-more logic as AutoLoadListView, applied to the stickylistheaders list and with an
 * XML-inflation constructor. It reuses that class's package-level footer builders, so any change
 * to those affects both lists.
 */
package com.evnono.bicycle.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 带分组悬停标题、滑动到底部时自动加载更多的列表（在布局中使用），加载方式与AutoLoadListView相同
 */
public class StickyHeadersAutoLoadListView extends StickyListHeadersListView implements AbsListView.OnScrollListener {

    public interface IonLoadMore {
        void onLoadMore();
    }

    private IonLoadMore loadMoreListener;
    private View loadingView;
    private boolean loading;
    private int lastVisibleItem;
    private int totalItemCount;

    public StickyHeadersAutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before setLoading or any scroll stop, because it creates loadingView and sets
     * loadMoreListener.
     */
    public void setOnLoadmoreListener(IonLoadMore listener, Activity activity) {
        loadMoreListener = listener;
        loadingView = AutoLoadListView.createLoadingView(activity);
        addFooterView(AutoLoadListView.wrapLoadingView(activity, loadingView), null, false);
        setOnScrollListener(this);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        loadingView.setVisibility(loading ? VISIBLE : GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Same trigger as AutoLoadListView: scrolling is idle, the position is within one row of
        // the end, and no load is already running.
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem >= totalItemCount - 1 && !loading) {
            setLoading(true);
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Counts come from the library's scroll callback and include the footer; for example, 5 + 6 =
     * 11 against 12 items starts a load.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount含底部的容器
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }
}
