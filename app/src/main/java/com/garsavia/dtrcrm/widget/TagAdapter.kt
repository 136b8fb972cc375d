/*
 * Count, create and bind methods implemented by the adapter package's TagAdapter.
 */
package com.garsavia.dtrcrm.widget

import android.view.View

/**
 * TagView 的适配器：数量、创建和绑定每个标签
 */
interface TagAdapter {
    fun getCount(): Int

    fun createView(): View

    fun bindView(view: View, position: Int)
}
