/*
 * Shows a removable time label. The inflated view_time layout supplies a text and a close icon,
 * and the icon is visible only while text is shown. setTime formats a Date through DateUtil, while
 * setText accepts any string; tapping close clears the text, hides the icon and then notifies the
 * DeleteCallback.
 */
package com.garsavia.dtrcrm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.DateUtil
import app.util.ValueUtil.isEmpty
import com.garsavia.dtrcrm.R
import java.util.Date

class TimeView(context: Context, attr: AttributeSet) : LinearLayout(context, attr), View.OnClickListener {

    /**
     * 文本
     */
    lateinit var mTvTime: TextView

    /**
     * 删除
     */
    lateinit var mImClose: ImageView

    init {
        // The layout is inflated with no parent and then added as this LinearLayout's only child.
        val view = LayoutInflater.from(context).inflate(R.layout.view_time, null)
        mTvTime = view!!.findViewById(R.id.tv_time)
        mImClose = view!!.findViewById(R.id.im_close)
        mImClose.setOnClickListener(this)
        addView(view)
    }

    /**
     * 删除回调
     */
    var mDeleteCallback: DeleteCallback? = null

    /**
     * 设置删除回调
     */
    fun setDeleteCallback(deleteCallback: DeleteCallback) {
        mDeleteCallback = deleteCallback
    }

    /**
     * 获取文本
     */
    fun getText(): String {
        return mTvTime.text.toString()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.im_close -> {
                // The text is cleared before the callback runs, so onDelete sees getText() return
                // an empty string.
                mTvTime.text = ""
                mImClose.visibility = View.GONE
                if (!isEmpty(mDeleteCallback)) {
                    mDeleteCallback!!.onDelete()
                }
            }
        }
    }

    /**
     * 设置时间
     */
    fun setText(text: String?) {
        mTvTime.text = text
        // Empty or null text hides the close icon, so there is nothing to delete; setTime, by
        // contrast, always shows the icon.
        mImClose.visibility = if (isEmpty(text)) View.GONE else View.VISIBLE
    }

    /**
     * 设置颜色
     */
    fun setTextColor(color: Int) {
        mTvTime.setTextColor(color)
    }

    /**
     * 设置时间
     */
    fun setTime(date: Date) {
        mTvTime.text = DateUtil.getInstance().formatDate(date)
        mImClose.visibility = View.VISIBLE
    }
}
