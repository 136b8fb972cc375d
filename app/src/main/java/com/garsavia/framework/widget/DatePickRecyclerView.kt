/*
 * RecyclerView that logs each adapter assignment and keeps a visible-item count, which starts at
 * 3. Nothing in this class reads the count.
 */
package com.garsavia.framework.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import app.util.Logger

class DatePickRecyclerView(context: Context, attributes: AttributeSet) :
    RecyclerView(context, attributes) {
    var mVisiableCount = 3

    fun setVisiableCount(mVisiableCount: Int) {
        this.mVisiableCount = mVisiableCount
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        Logger.logMessage("setAdapter")
        super.setAdapter(adapter)
    }
}
