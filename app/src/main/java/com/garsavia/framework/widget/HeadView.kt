/*
 * Draws the pull-to-refresh header as a centered text view that starts hidden above its
 * LinearLayout parent by a negative 50dp top margin and slides down as the pull offset grows. The
 * first global layout applies that margin and detaches its listener. setOffset then moves the
 * margin and switches the state between 0 and 1 at the 50dp threshold, and setState stores mState
 * and picks the label for states 0 to 2.
 */
package com.garsavia.framework.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.R
import app.util.Logger

/**
 * 下拉刷新的头部
 */
class HeadView(context: Context, attrs: AttributeSet) :
    AppCompatTextView(context, attrs),
    ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * 下拉刷新的状态
     * 重置 -1 下拉刷新开始 0 下拉刷新可以状态 1  加载中 2
     */
    var mState: Int
    override fun onGlobalLayout() {
        // The cast requires the parent to be a LinearLayout, as the hosting XRecyclerView is.
        val layoutParams = getLayoutParams() as LinearLayout.LayoutParams
        layoutParams!!.topMargin = -resources.getDimensionPixelOffset(R.dimen.dime_50dp)
        setVisibility(VISIBLE)
        setLayoutParams(layoutParams)
        // Removing the listener keeps later layout passes from undoing the margins that setOffset
        // sets.
        getViewTreeObserver().removeOnGlobalLayoutListener(this)
    }

    /**
     * 设置偏移量
     *
     * @param offset 偏移量
     */
    fun setOffset(offset: Int) {
        // Negative offsets, from a finger moving back above its start, leave both margin and state
        // unchanged.
        if (offset < 0) {
            return
        }
        // The test is strictly greater: if dime_50dp were 150px, offset 151 gives state 1 and
        // offset 150 gives state 0.
        setState(if (offset > resources.getDimensionPixelOffset(R.dimen.dime_50dp)) 1 else 0)
        val layoutParams = getLayoutParams() as LinearLayout.LayoutParams
        Logger.logMessage(layoutParams.topMargin.toString() + "")
        // Offset 0 gives a margin of -50dp, fully hidden; an offset equal to 50dp gives margin 0,
        // fully shown.
        layoutParams!!.topMargin = offset - resources.getDimensionPixelOffset(R.dimen.dime_50dp)
        setLayoutParams(layoutParams)
        Logger.logMessage(layoutParams.topMargin.toString() + "")
    }

    fun init() {
        this.setGravity(Gravity.CENTER)
        getViewTreeObserver().addOnGlobalLayoutListener(this)
    }

    /**
     * 设置刷新状态
     *
     * @param state -1 重置 0 下拉刷新开始 1 为可以刷新 2 为正在刷新
     */
    fun setState(state: Int) {
        this.mState = state
        // State -1 only stores mState and keeps the current text.
        when (state) {
            -1 -> {
            }
            0 -> setText(resources.getString(R.string.pull_down))
            1 -> setText(resources.getString(R.string.pull_canUp))
            2 -> setText(resources.getString(R.string.pull_loadding))
        }
    }

    /**
     * The listener is registered before mState is first set to -1, the idle state that
     * XRecyclerView checks before arming a pull.
     */
    init {
        init()
        this.mState = -1
    }
}
