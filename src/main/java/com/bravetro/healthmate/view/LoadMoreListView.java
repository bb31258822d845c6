/*
 * A ListView that acts as its own scroll listener and asks a LoadMoreListener for the next page.
 * hasMore, loading and error together gate the automatic trigger in onScroll; after an error it
 * fires again only when the footer is tapped. Each onLoadMore must be answered with loadMoreFinish
 * or loadMoreError, because loading stays true until one of them runs and blocks every further
 * request. hasMore starts false, so nothing loads until a first loadMoreFinish reports more data.
 * Without useDefaultLoadMore the flags still work, but no footer text is shown.
 */
package com.bravetro.healthmate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可加载更多的ListView：最后一行显示、还有更多数据且没有正在加载时回调 LoadMoreListener，
 * 底部提示加载中、没有更多或加载失败（失败时点击底部重试）。
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private LoadMoreListener mLoadMoreListener;
    private TextView mFooter;
    private boolean loading = false;
    private boolean hasMore = false;
    private boolean error = false;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    /**
     * 添加默认的底部提示
     */
    public void useDefaultLoadMore() {
        // Returns early so repeated calls never add a second footer.
        if (mFooter != null) {
            return;
        }
        mFooter = new TextView(getContext());
        // 12 dp converted to pixels, e.g. 36 px at density 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mFooter.setPadding(padding, padding, padding, padding);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (error && hasMore) {
                    loadMore();
                }
            }
        });
        // isSelectable is false so the footer does not count as a selectable list item.
        addFooterView(mFooter, null, false);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * 一次加载结束
     *
     * @param dataEmpty 是否没有数据
     * @param hasMore   是否还有更多数据
     */
    public void loadMoreFinish(boolean dataEmpty, boolean hasMore) {
        loading = false;
        error = false;
        this.hasMore = hasMore;
        if (dataEmpty) {
            setFooterText("暂无数据");
        } else if (hasMore) {
            setFooterText("加载更多");
        } else {
            setFooterText("没有更多数据了");
        }
    }

    /**
     * 加载失败，点击底部可重试
     */
    public void loadMoreError(int errorCode, String errorMessage) {
        loading = false;
        error = true;
        setFooterText(hasMore ? errorMessage + "，点击重试" : errorMessage);
    }

    private void loadMore() {
        // Set before the listener runs, so a scroll event during onLoadMore cannot start a second
        // load.
        loading = true;
        error = false;
        setFooterText("正在加载...");
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    private void setFooterText(String text) {
        if (mFooter != null) {
            mFooter.setText(text);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 最后一行已显示
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && hasMore && !loading && !error && mLoadMoreListener != null) {
            loadMore();
        }
    }
}
