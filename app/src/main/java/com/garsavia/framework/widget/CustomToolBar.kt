/*
 * Title bar view that inflates its own layout into itself and reads an optional title attribute.
 * By default the back arrow finishes the hosting Activity. The setters restyle the title and the
 * right button, and setRightTitle is the only one here that makes that button visible.
 */
package com.garsavia.framework.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.R
import app.res.DrawableRes

/**
 * 标题栏：返回箭头、标题和右侧按钮
 * 标题可在布局中用 app:title 设置；返回箭头默认关闭所在的 Activity。
 */
class CustomToolBar(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    lateinit var mIvBack: ImageView
    lateinit var mTvTitle: TextView
    lateinit var mTvRightBtn: TextView

    init {
        // The array holds one attribute, so index 0 below is R.attr.title; getString returns null
        // when the attribute is absent, which leaves the title empty.
        val array = context.obtainStyledAttributes(attrs, intArrayOf(R.attr.title))
        val title = array.getString(0)
        array.recycle()
        // With attachToRoot true the inflater returns this toolbar itself, and the three lookups
        // below search its new children.
        val view = LayoutInflater.from(context).inflate(R.layout.view_toolbar, this, true)
        mIvBack = view.findViewById<ImageView>(R.id.iv_back)!!
        mTvTitle = view.findViewById<TextView>(R.id.tv_title)!!
        mTvRightBtn = view.findViewById<TextView>(R.id.tv_right_btn)!!
        mIvBack.setImageResource(DrawableRes.ic_back_arrow)
        mTvTitle.text = title
        mIvBack.setOnClickListener {
            // The arrow finishes only a context that is itself an Activity; with any other context
            // the default back arrow does nothing.
            if (context is Activity) {
                context.finish()
            }
        }
    }

    /**
     * 设置标题
     */
    fun setTitle(title: String?) {
        mTvTitle.text = title
    }

    /**
     * 替换返回箭头的点击事件
     */
    fun setBackClick(listener: View.OnClickListener) {
        mIvBack.setOnClickListener(listener)
    }

    /**
     * 设置右侧按钮文字并显示
     */
    fun setRightTitle(title: String) {
        mTvRightBtn.text = title
        mTvRightBtn.visibility = View.VISIBLE
    }

    fun setRightTitleColor(color: Int) {
        mTvRightBtn.setTextColor(color)
    }

    /**
     * @param size 像素值
     */
    fun setRightTitleTextSize(size: Int) {
        // COMPLEX_UNIT_PX takes size as raw pixels, so 42 stays 42 pixels on every screen density.
        mTvRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
    }

    fun setRightTitleBackground(resId: Int) {
        mTvRightBtn.setBackgroundResource(resId)
    }

    fun setRightTvTitleClick(listener: View.OnClickListener) {
        mTvRightBtn.setOnClickListener(listener)
    }

    /**
     * 提交中禁用右侧按钮，防止重复提交
     */
    fun setRightClickEnable(enable: Boolean) {
        mTvRightBtn.isEnabled = enable
    }
}
