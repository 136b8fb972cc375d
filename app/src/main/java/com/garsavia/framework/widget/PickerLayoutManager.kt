package com.garsavia.framework.widget

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.h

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
     * Created here and attached to the RecyclerView in G0; e1 checks it for null before use.
     */
    private var snapHelper: h? = h()

    private var scrollTarget: Int = -1
    private var onItemSelectedListener: OnItemSelectedListener? = null

    public override fun G0(view: RecyclerView) {
        super.G0(view)
        //手动开启智能对齐
        snapHelper!!.b(view)
    }

    public fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener?) {
        this.onItemSelectedListener = onItemSelectedListener
    }

    override fun X0(recycler: RecyclerView.u, state: RecyclerView.y) {
        super.X0(recycler, state)
        if (Y() >= 0 && state.e()) {
        }
    }

    override fun Z0(recycler: RecyclerView.u, state: RecyclerView.y, widthSpec: Int, heightSpec: Int) {
        // With zero items, views left from earlier data are cleared before the normal measure
        // pass.
        if (state.b() == 0) {
            k1(recycler)// 清除所有视图
            super.Z0(recycler, state, widthSpec, heightSpec)
            return
        }
        super.Z0(recycler, state, widthSpec, heightSpec)
    }

    override fun e1(state: Int) {
        super.e1(state)
        //滚动状态为0（停止）时，回调对齐到的条目及其position
        if (state == 0) {
            // Reports only when a listener is set; a null result from snapHelper.h ends the
            // callback without reporting.
            if (onItemSelectedListener != null && snapHelper != null) {
                val view = snapHelper!!.h(this)
                if (ValueUtil.isEmpty(view))
                    return
                val pos = h0(view!!)
                onItemSelectedListener!!.onItemSelected(view, pos)
            }
        }
    }

    override fun s0(): Boolean {
        when {
            // Only a positive scrollTarget overrides the superclass answer; at its starting value
            // of -1 the superclass decides.
            scrollTarget > 0 ->
                return false
        }
        return super.s0()
    }

    override fun w1(dx: Int, recycler: RecyclerView.u, state: RecyclerView.y): Int {
        return super.w1(dx, recycler, state)
    }

    override fun y1(dy: Int, recycler: RecyclerView.u, state: RecyclerView.y): Int {
        return super.y1(dy, recycler, state)
    }

    /**
     * 滚动监听
     */
    interface OnItemSelectedListener {
        fun onItemSelected(view: View, position: Int)
    }

    public override fun x1(position: Int) {
        super.x1(position)
    }

    override fun A2(position: Int, offset: Int) {
        super.A2(position, offset)
    }
}
