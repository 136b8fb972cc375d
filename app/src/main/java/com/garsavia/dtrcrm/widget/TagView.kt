/*
 * Lays children out as a wrapping row flow. onMeasure sums child widths to count the rows needed
 * and sets its height to their total, and onLayout places each child left to right, starting a new
 * row when a child would pass the measured width. Children come from a TagAdapter: setAdapter
 * stores it, and refreshViews rebuilds every child by creating and binding one view per position.
 */
package com.garsavia.dtrcrm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import app.util.Logger
import app.util.ValueUtil.isEmpty

class TagView(context: Context?, attrs: AttributeSet) : ViewGroup(context, attrs) {

    var mTagAdapter: TagAdapter? = null

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        Logger.logMessage("l$l")
        // 当前布局的每一行最右边
        val right = measuredWidth
        // 当前没放置一个，上方距离
        var lineTop = 0
        // 当前line的显示左边
        var lineLeft = 0

        // Worked case, with width 300 and three 120x40 children: they span x 0–120, then 120–240;
        // the third would end at 360, past 300, so it wraps to left 0, top 40, and lineLeft
        // becomes 120.
        val count = childCount
        for (i in 0 until count) {
            // 获取对应的视图
            val view = getChildAt(i)
            if (isEmpty(view)) {
                return
            }
            // 获取这个view的高度
            val measuredHeight = view.measuredHeight
            // 获取这个view的宽度
            val measuredWidth = view.measuredWidth

            val left = lineLeft
            val top = lineTop
            val childRight = left + measuredWidth
            val bottom = top + measuredHeight
            //如果 right > 右边可用宽度 则需要换行
            if (childRight > right) {
                // A wrapping child starts at x 0 and moves lineTop down by its own height.
                lineLeft = 0
                // 换行后上方距离加上当前控件的高度
                lineTop += measuredHeight
                // 有了换行的信息重新计算left和right
                val newLeft = lineLeft
                val newTop = lineTop
                val newRight = newLeft + measuredWidth
                val newBottom = newTop + measuredHeight
                view.layout(newLeft, newTop, newRight, newBottom)
            } else {
                //如果 right <= 右边可用宽度 则不用换行
                //确定控件的左右上下直接布局即可
                view.layout(left, top, childRight, bottom)
            }
            // 将这个View的宽度加到当前行的line的宽度
            lineLeft += measuredWidth
        }

    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 详情tagFlowLayout的高度
        var totalHeight = 0
        // 当前测量到的宽度
        var width = 0
        val childCount = childCount
        // With no children the loop is skipped and the measured height is 0.
        for (i in 0 until childCount) {
            //获得子View
            val view = getChildAt(i)
            if (isEmpty(view)) {
                return
            }
            //如果空间给的足够大,yes,我要自行测量
            measureChildren(widthMeasureSpec, heightMeasureSpec)
            //通过自行测量获取到自己的宽高
            val mWidth = view.measuredWidth
            val mHeight = view.measuredHeight
            // 加上这个child的宽度
            width += mWidth
            // 可能换行了
            if (width > measuredWidth) {
                totalHeight += mHeight
                // 这个是新行的添加
                // 可能这边需要减去当前加的
                width = mWidth
            }
            // 当最后一个如是添加改行的
            if (i == childCount - 1) {
                totalHeight += mHeight
            }
        }
        setMeasuredDimension(widthMeasureSpec, totalHeight)
    }

    /**
     * 更新界面
     */
    fun refreshViews() {
        if (isEmpty(mTagAdapter)) {
            return
        }
        // All existing children are dropped first, so each call rebuilds the views to match the
        // adapter's current count.
        removeAllViews()
        val adapter = mTagAdapter!!
        val count = adapter.getCount()
        for (i in 0 until count) {
            val view = adapter.createView()
            adapter.bindView(view, i)
            addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * 设置tag
     */
    fun setAdapter(adapter: TagAdapter) {
        if (isEmpty(adapter)) {
            return
        }
        this.mTagAdapter = adapter
        refreshViews()
    }

}
