/*
 * Single callback reporting which tab position was clicked.
 */
package com.garsavia.framework.widget

/**
 * HomeLayout 的 tab 点击回调
 */
interface OnTabClickListener {
    fun onTabClick(position: Int)
}
