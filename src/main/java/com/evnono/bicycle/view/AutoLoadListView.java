/*
 * ListView that asks a listener for more rows when scrolling stops near the end, and shows a
 * loading row in its footer meanwhile. setOnLoadmoreListener must be called once before use: it
 * creates the footer, stores the listener and installs this class as scroll listener, and
 * setLoading needs the loadingView it creates. onScroll records positions, and
 * onScrollStateChanged reads them when scrolling stops. The loading flag is set before onLoadMore
 * runs, so later stops do not fire again until the caller clears it.
 */
package com.evnono.bicycle.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnono.bicycle.R;
import com.evnono.bicycle.util.DensityUtil;

/**
 * 滑动到底部时自动加载更多的列表
 * <p>
 * 停止滑动时最后一行可见且不在加载中，就标记为加载中并调用IonLoadMore.onLoadMore()，
 * 底部显示“加载中”；调用者加载完后setLoading(false)。
 */
public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener {

    public interface IonLoadMore {
        void onLoadMore();
    }

    private IonLoadMore loadMoreListener;
    private View loadingView;
    private boolean loading;
    private int lastVisibleItem;
    private int totalItemCount;

    public AutoLoadListView(Context context) {
        super(context);
    }

    public void setOnLoadmoreListener(IonLoadMore listener, Activity activity) {
        loadMoreListener = listener;
        // The footer is added as not selectable and with no data object, so tapping it does
        // nothing; it still counts in totalItemCount.
        loadingView = createLoadingView(activity);
        // 底部一直保留一个容器，加载中时才显示其中的“加载中”，不改动列表的数据
        addFooterView(wrapLoadingView(activity, loadingView), null, false);
        setOnScrollListener(this);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        loadingView.setVisibility(loading ? VISIBLE : GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when a drag or fling ends, using the positions onScroll last stored.
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem >= totalItemCount - 1 && !loading) {
            setLoading(true);
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * lastVisibleItem is first plus visible count, which is one past the last visible index. For
     * example, first 5, 6 visible and total 12 gives 11 >= 11, so loading starts.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount含底部的容器
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    /**
     * 列表底部的“加载中”，开始时隐藏
     */
    static View createLoadingView(Activity activity) {
        TextView loadingView = new TextView(activity);
        int padding = DensityUtil.dip2px(activity, 12.0F);
        loadingView.setPadding(padding, padding, padding, padding);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setText(R.string.loading);
        loadingView.setVisibility(GONE);
        return loadingView;
    }

    /**
     * 隐藏时高度为0的底部容器
     */
    static View wrapLoadingView(Activity activity, View loadingView) {
        // With WRAP_CONTENT and a GONE child, the FrameLayout measures to zero height, so the
        // footer takes no space while idle.
        FrameLayout footer = new FrameLayout(activity);
        footer.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return footer;
    }
}
