/*
 * Shows a horizontal, scrollable row of string tabs inside a RelativeLayout, with normal color,
 * selected color and background resource read from the TabLayout styleable attributes. The
 * constructor inflates the tab view and sets up its RecyclerView. setData then builds the adapter,
 * passes it the colors and selects position 0. A tab click first moves the selection and then
 * calls the tab listener, if one is set. setData must run before setIndex, because the adapter
 * exists only after it.
 */
package com.garsavia.framework.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.R
import app.callback.number.OnIntSelectedListener

/**
 *
 * 首页tab
 */
public class HomeLayout(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {

    /**
     * Assigned only in setData, so calling setIndex earlier throws
     * UninitializedPropertyAccessException.
     */
    public lateinit var mItemAdapter: StringAdapter
    public lateinit var mRcv: RecyclerView
    /**
     * These three values default to 0 when the attribute is absent, and are applied only when
     * setData builds the adapter.
     */
    public var mNormalColor: Int = 0
    public var mBgLine: Int = 0
    public var mSelectColor: Int = 0

    /**
     * Optional; the click handler checks isInitialized, so tabs still change selection when no
     * listener is set.
     */
    public lateinit var mTabClick: OnTabClickListener

    init {
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.TabLayout)
        mNormalColor = array.getColor(R.styleable.TabLayout_normalColor, 0)
        mSelectColor = array.getColor(R.styleable.TabLayout_selectColor, 0)
        mBgLine = array.getResourceId(R.styleable.TabLayout_bgLine, 0)
        array.recycle()
        // Inflated with a null parent, so its layout params come from the addView call below.
        val view = LayoutInflater.from(context).inflate(R.layout.view_home_tab, null)
        addView(view, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        mRcv = view!!.findViewById(R.id.rcv)
        mRcv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    public fun setData(list: MutableList<String>) {
        // Each call replaces the adapter and resets the selection to 0.
        mItemAdapter = StringAdapter(R.layout.item_tab, list)
        mRcv.adapter = mItemAdapter
        mItemAdapter.setColors(mNormalColor, mSelectColor, mBgLine)
        mItemAdapter.setSelectedPosition(0)
        mItemAdapter.setClickCallback(object : OnIntSelectedListener {
            override fun onSelected(position: Int) {
                mItemAdapter.setSelectedPosition(position)
                if (this@HomeLayout::mTabClick.isInitialized)
                    mTabClick.onTabClick(position)

            }
        })
    }

    public fun setIndex(index: Int) {
        mItemAdapter.setSelectedPosition(index)
    }


    public fun setTabClick(tabClick: OnTabClickListener) {
        this.mTabClick = tabClick
    }
}
