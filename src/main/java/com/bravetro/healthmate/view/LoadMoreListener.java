/*
 * The single callback a LoadMoreListView invokes to request the next page.
 */
package com.bravetro.healthmate.view;

/**
 * 列表滑到底部、需要加载下一页时回调。
 */
public interface LoadMoreListener {
    void onLoadMore();
}
