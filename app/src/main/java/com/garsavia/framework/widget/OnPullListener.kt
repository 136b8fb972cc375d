/*
 * Pair of list callbacks: one for pull to refresh and one for loading more.
 */
package com.garsavia.framework.widget

/**
 * XRecyclerView 的下拉刷新和加载更多回调
 */
interface OnPullListener {
    fun onRefresh()

    fun onLoadMore()
}
