package com.garsavia.framework.widget

import android.view.View
import app.callback.number.BaseRecyclerAdapter
import app.callback.number.CommonViewHolder
import app.R
import app.util.ListUtils

class StringAdapter :BaseRecyclerAdapter<String>{
    private var normalColor=0
    private var selectedColor=0
    /**
     * This defaults to 0, so the first row is shown as selected until setSelectedPosition is
     * called.
     */
    private var selectedPosition=0
    private var lineColor=0

    constructor(layoutId: Int, mListData: List<String>) : super(layoutId, mListData) {
    }

    override fun bindItem(holder: CommonViewHolder, position: Int) {
        val itemStr = ListUtils.getItem(getData(), position)
        // 1根据获取的position显示数据（加载数据到控件上）
        holder!!.setBackgroundColor(R.id.line,selectedColor)
        // A color left at 0 counts as unset. The selected row needs selectedColor, and other rows
        // need normalColor, before their text color or line visibility changes.
        if (position == selectedPosition){
            if (selectedColor!=0){
                holder!!.setTextColor(R.id.tv_title,selectedColor)
                holder!!.setVisibility(R.id.line,View.VISIBLE)
            }
        }else{
            if (normalColor!=0){
                holder!!.setVisibility(R.id.line,View.GONE)
                holder!!.setTextColor(R.id.tv_title,normalColor)
            }
        }
        holder!!.setImageBackgroundResource(R.id.line,lineColor)
        holder!!.setText(R.id.tv_title,itemStr)

    }

    /**
     * 设置文字颜色和线条颜色
     * @param normalColor 未选中颜色
     * @param selectedColor 选中颜色
     * @param lineColor 线色
     */
    fun setColors(normalColor:Int,selectedColor:Int,lineColor:Int){
        // New colors take effect the next time each row is bound.
        this.normalColor=normalColor
        this.selectedColor=selectedColor
        this.lineColor=lineColor
    }

    /**
     * 设置选中位置
     * @param selectedPosition 位置
     */
    fun setSelectedPosition(selectedPosition:Int){
        this.selectedPosition=selectedPosition
        notifyDataSetChanged()
    }
}
