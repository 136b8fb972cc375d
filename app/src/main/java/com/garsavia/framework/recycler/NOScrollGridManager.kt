/*
 * Grid layout manager that always reports it cannot scroll vertically.
 */
package com.garsavia.framework.recycler

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

class NOScrollGridManager(context: Context, spanCount: Int) :
    GridLayoutManager(context, spanCount) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
