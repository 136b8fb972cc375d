/*
 * Wraps a RecyclerView with a pull-down refresh header, a load-more footer and an empty or
 * no-network panel, stacked in a vertical LinearLayout. dispatchTouchEvent sees each touch before
 * the children. A down at the list top arms the header, moves push it down at half the finger
 * distance, and an up past the threshold pins it, sets state 2 and calls onRefresh. reset() hides
 * the header and returns it to -1; touches in state 2 leave it alone. Any onScrolled event that
 * finds the list at the bottom while mCanLoadMore is true calls onLoadMore.
 */
package com.garsavia.framework.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.res.DrawableRes
import app.callback.number.BaseRecyclerAdapter
import app.util.Logger
import app.util.NetworkUtils
import app.util.ValueUtil

/**
 * 下拉刷新控件
 */
class XRecyclerView(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs) {
    var mHeadView: HeadView
    var mFootView: FootView
    var mRecyclerView: RecyclerView? = null
    var mEmptyView: EmptyView? = null
    var mTvReflush: TextView? = null
    var mPullCallBack: OnPullListener? = null
    var mLlEmpty: LinearLayout? = null

    /**
     * 是否正在加载中
     */
    var mIsLoadding: Boolean = false
    /**
     * 是否可以加载更多
     */
    var mCanLoadMore = false
    /**
     * 手指按下Y坐标值
     */
    var yDown = 0
    /**
     * 手指移动Y坐标值
     */
    var yMove = 0

    init {
        this.orientation = LinearLayout.VERTICAL
        // The header is added first with a 50dp height, so it sits above the inflated list
        // content.
        mHeadView = HeadView(context, attrs)
        mFootView = FootView(context)
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.view_xrecycler, null)
        // These lookups are nullable, but later code uses them with !!, so view_xrecycler must
        // contain each id.
        mRecyclerView = view.findViewById<View>(R.id.rcv) as RecyclerView?
        mEmptyView = view.findViewById<View>(R.id.empty) as EmptyView?
        mTvReflush = view.findViewById<View>(R.id.tv_reflush) as TextView?
        mLlEmpty = view.findViewById<View>(R.id.ll_empty) as LinearLayout?
        addView(mHeadView, LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelOffset(R.dimen.dime_50dp)))
        addView(view,LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT))

        mRecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Nothing here clears mCanLoadMore, so every scroll event that reaches the bottom
                // calls onLoadMore again until setCanLoadMore(false).
                if (mCanLoadMore) {
                    if (isAtBottom(recyclerView)) {
                        Logger.logMessage("onScrolled")
                        if (ValueUtil.isEmpty(mPullCallBack).not())
                            mPullCallBack!!.onLoadMore()
                    }
                }
            }
        })
        // The refresh button on the no-network panel calls onRefresh directly without changing the
        // header state.
        mTvReflush!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (ValueUtil.isEmpty(mPullCallBack).not()) {
                    mPullCallBack!!.onRefresh()
                }
            }

        })


    }

    /**
     * 刷新关闭后重置HeadView的状态
     */
    fun reset() {
        mIsLoadding = false
        // setOffset(0) hides the header and sets state 0 through its threshold check; the next
        // line overrides that with -1 so a new ACTION_DOWN can arm the pull.
        mHeadView.setOffset(0)
        mHeadView.mState = -1
    }

    /**
     * 点击是否在对应的view上
     */
    fun isTouchInView(v: View, ev: MotionEvent): Boolean {
        // Compares raw screen coordinates with the view's on-screen bounds, edges included.
        var positions = IntArray(2)
        v.getLocationOnScreen(positions)
        var x = positions[0]
        var y = positions[1]
        if (ev.getRawX() < x || ev.getRawX() > x + v.getWidth() || ev.getRawY() < y || ev.getRawY() > y
                + v.getHeight()
        ) {
            return false
        }
        return true
    }

    /**
     * 是否滚动到底了
     */
    fun isAtBottom(rv: RecyclerView?): Boolean {
        if (rv == null) return false
        // Example: extent 800 plus offset 1200 reaches range 2000, so true; a list whose content
        // fits (offset 0, extent at least range) also counts as bottom.
        return (rv.computeVerticalScrollExtent() + rv.computeVerticalScrollOffset()) >= rv
            .computeVerticalScrollRange()
    }

    /**
     * 列表是否处于顶部
     */
    fun isAtTop(): Boolean {
        if (ValueUtil.isEmpty(mRecyclerView)) {
            return false
        }
        val layoutManager = mRecyclerView!!.getLayoutManager()
        if (ValueUtil.isEmpty(layoutManager)) {
            return false
        }
        if (layoutManager is LinearLayoutManager) {
            val firstItemPos = layoutManager.findFirstCompletelyVisibleItemPosition()
            // Position 1 counts as top only while its view is less than 10px from the top.
            if (firstItemPos == 1) {
                val view = layoutManager.findViewByPosition(firstItemPos)
                if (view!!.getTop() < 10) {
                    return true
                }
            } else if (firstItemPos == 0) {
                return true
            }
        }
        return false
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        when (event!!.getAction()) {
            // Arms a pull only while the header is idle and either the list is at its top or the
            // list is hidden behind the empty panel. In state 2 yDown stays 0, so moves cannot
            // shift a pinned header.
            MotionEvent.ACTION_DOWN -> if (mHeadView.mState == -1) {
                if (isAtTop() || mRecyclerView!!.getVisibility() == View.GONE) {
                    Logger.logMessage("ACTION_DOWN")
                    mHeadView.setState(0)
                    yDown = event.getRawY().toInt()
                    if (mRecyclerView!!.getVisibility() == View.GONE) {
                        Logger.logMessage(isTouchInView(mTvReflush!!, event).toString() + "")
                        // With the list hidden, touches outside the refresh button are consumed
                        // here; touches on it reach the children so its click still fires.
                        return if (isTouchInView(mTvReflush!!, event)) {
                            super.dispatchTouchEvent(event)
                        } else {
                            true
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Refresh needs a recorded move and a header past the threshold (state 1); a short
                // pull falls through to reset.
                if (yMove > 0 && mHeadView.mState == 1) {
                    // An offset of exactly 50dp pins the header at margin 0, fully visible while
                    // loading.
                    mHeadView.setOffset(resources.getDimensionPixelOffset(R.dimen.dime_50dp))
                    mHeadView.setState(2)
                    if (ValueUtil.isEmpty(mPullCallBack).not()) {
                        mPullCallBack!!.onRefresh()
                    }
                } else if (mHeadView.mState != 2) {
                    // A touch during a refresh leaves its header until the refresh resets it.
                    reset()
                }
                // Clearing both coordinates makes the next gesture start unarmed.
                yMove = 0
                yDown = 0
            }
            MotionEvent.ACTION_MOVE -> {
                Logger.logMessage("yDown$yDown" + "yMove$yMove")
                // The first move only records yMove; later moves pull by half the distance, e.g.
                // yDown 300 and rawY 500 give offset 100.
                if (yDown > 0) {
                    if (yMove > 0) {
                        mHeadView.setOffset(((event.getRawY()).toInt() - yDown) / 2)
                    }
                    yMove = event.getRawY().toInt()
                }
            }
        }
        // Every event except the consumed case above still reaches the children.
        return super.dispatchTouchEvent(event)
    }


    /**
     * 无内容页设置
     *
     * @param showEmpty 是否显示
     * @param logoId    图标id
     * @param titleId   标题id
     */
    fun showEmptyState(
        showEmpty: Boolean,
        logoId: Int,
        titleId: Int
    ) {
        // Showing the panel hides the list. Without a network connection the given logo and title
        // are replaced by a no-network image, fixed text and the visible refresh button.
        if (showEmpty) {
            mLlEmpty!!.setVisibility(View.VISIBLE)
            mRecyclerView!!.setVisibility(View.GONE)
            if (NetworkUtils.isNetworkAvailable(context)) {
                mEmptyView!!.mImLogo.setBackgroundResource(logoId)
                mEmptyView!!.mTvEmptyTitle.setText(context.getString(titleId))
                mTvReflush!!.setVisibility(View.GONE)
            } else {
                mTvReflush!!.setVisibility(View.VISIBLE)
                mEmptyView!!.mImLogo.setBackgroundResource(DrawableRes.ic_no_wifi)
                mEmptyView!!.mTvEmptyTitle.setText("暂无网络")
            }
        } else {
            mLlEmpty!!.setVisibility(View.GONE)
            mRecyclerView!!.setVisibility(View.VISIBLE)
        }
    }

    /**
     * 设置添加适配器
     */
    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        // Only BaseRecyclerAdapter instances are attached; other adapters are ignored. The footer
        // is registered through addHeaderView and given its load-more label first.
        if (ValueUtil.isEmpty(mRecyclerView).not()) {
            if (adapter is BaseRecyclerAdapter<*>){
                adapter.addHeaderView(mFootView)
                mFootView!!.setText("加载更多")
                mRecyclerView!!.setAdapter(adapter)
            }
        }
    }

    /**
     * No null check here, unlike setAdapter, so the rcv view must exist.
     */
    fun setLayouManger(layoutManager: RecyclerView.LayoutManager) {
        mRecyclerView!!.setLayoutManager(layoutManager)
    }

    /**
     * The footer label follows the flag: a loading text when more can load, a no-more-content text
     * otherwise.
     */
    fun setCanLoadMore(loadMore: Boolean) {
        mCanLoadMore = loadMore
        mFootView!!.setText(if (loadMore) "正在努力加载" else "暂无更多内容")
    }

    fun setPullCallBack(pullCallBack: OnPullListener) {
        mPullCallBack = pullCallBack
    }
}
