/*
 * Extends LinearLayoutManager with a LinearSnapHelper so that scrolling comes to rest on an item.
 * When scrolling stops, it reports the snapped view and its adapter position to an optional
 * listener. The snap helper is attached in onAttachedToWindow and queried in onScrollStateChanged.
 * The scroll overrides hand their work to LinearLayoutManager, and so does measuring, except for
 * an empty adapter or a positive scrollTarget.
 */
package com.garsavia.framework.widget

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper

import app.util.ValueUtil

/**
 *
 * RecyclerView 的选择器
 */
public class PickerLayoutManager public constructor(
        context: Context,
        orientation: Int = RecyclerView.VERTICAL,
        reverseLayout: Boolean = false
) : LinearLayoutManager(context, orientation, reverseLayout) {
    /**
     * Created here and attached in onAttachedToWindow; onScrollStateChanged checks it for null.
     */
    private var snapHelper: LinearSnapHelper? = LinearSnapHelper()

    /**
     * -1 means no target. Only a positive value changes how measuring works.
     */
    private var scrollTarget: Int = -1
    private var onItemSelectedListener: OnItemSelectedListener? = null

    /**
     * Attaching here binds the snap helper to whichever RecyclerView this manager is attached to.
     */
    public override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        //手动开启智能对齐
        snapHelper!!.attachToRecyclerView(view)
    }

    /**
     * Passing null stops selection reports.
     */
    public fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener?) {
        this.onItemSelectedListener = onItemSelectedListener
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
        if (getItemCount() >= 0 && state.isPreLayout()) {
        }
    }

    /**
     * With zero items, every child view is removed and recycled before measuring, so no views from
     * earlier data remain.
     */
    override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler)// 清除所有视图
            super.onMeasure(recycler, state, widthSpec, heightSpec)
            return
        }
        super.onMeasure(recycler, state, widthSpec, heightSpec)
    }

    /**
     * State 0 is RecyclerView.SCROLL_STATE_IDLE.
     */
    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        //滚动状态为0（停止）时，回调对齐到的条目及其position
        if (state == 0) {
            // Reports only when a listener is set; a null result from findSnapView ends the
            // callback without reporting.
            if (onItemSelectedListener != null && snapHelper != null) {
                val view = snapHelper!!.findSnapView(this)
                if (ValueUtil.isEmpty(view))
                    return
                // getPosition gives the adapter position of the snapped child; if the third item
                // snaps, pos is 2.
                val pos = getPosition(view!!)
                onItemSelectedListener!!.onItemSelected(view, pos)
            }
        }
    }

    /**
     * Auto-measure is turned off only while scrollTarget is greater than 0. At the initial -1 it
     * defers to LinearLayoutManager.
     */
    override fun isAutoMeasureEnabled(): Boolean {
        when {
            scrollTarget > 0 ->
                return false
        }
        return super.isAutoMeasureEnabled()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return super.scrollHorizontallyBy(dx, recycler, state)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return super.scrollVerticallyBy(dy, recycler, state)
    }

    /**
     * 滚动监听
     */
    interface OnItemSelectedListener {
        /**
         * The view is declared nullable, but this class only ever passes a non-null view.
         */
        fun onItemSelected(view: View?, position: Int)
    }

    public override fun scrollToPosition(position: Int) {
        super.scrollToPosition(position)
    }

    override fun scrollToPositionWithOffset(position: Int, offset: Int) {
        super.scrollToPositionWithOffset(position, offset)
    }
}
