/*
 * Behaves like a radio-button group: a horizontal LinearLayout that inflates one view_radio row
 * per string in mListData. The row whose string equals mSelectString shows the selected icon, and
 * every other row shows the normal icon. setData and setSelect both clear the children and rebuild
 * all rows. Clicking a row sets every icon from that build back to normal, marks the clicked row
 * and passes its string to the callback.
 */
package com.garsavia.framework.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.R
import app.util.ValueUtil

/**
 *
 * 类似RadionButton的自定义控件
 */
public class RadioGroup : LinearLayout, View.OnClickListener {
    public var mNormalIcon: Int = 0
    public var mSelectIcon: Int = 0
    /**
     * Compared with TextUtils.equals, so if the list holds duplicate strings, every matching row
     * shows as selected.
     */
    public var mSelectString: String = ""
    /**
     * Starts empty, so buildItems adds nothing until setData supplies the strings.
     */
    public var mListData: List<String> = ArrayList()
    public var mRadioCallBack: RadioCallBack? = null

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.RadioGroup)
        mNormalIcon = array.getResourceId(R.styleable.RadioGroup_normalIcon, 0)
        mSelectIcon = array.getResourceId(R.styleable.RadioGroup_selectIcon, 0)
        array.recycle()
        orientation = LinearLayout.HORIZONTAL
    }

    public fun setRadioCallBack(radioCallBack: RadioCallBack) {
        this.mRadioCallBack = radioCallBack
    }

    public fun setSelect(value: String) {
        removeAllViews()
        mSelectString = value
        buildItems()
    }

    /**
     * Does not clear existing children itself, so a direct call adds a second set of rows; setData
     * and setSelect clear first. For example, with ["A","B"] and mSelectString "B", only the
     * second icon gets mSelectIcon.
     */
    public fun buildItems() {
        // Holds only the icons from this build, so a click resets exactly the rows that are
        // currently shown.
        val iconList = ArrayList<ImageView>()
        for (index in mListData) {
            val view = LayoutInflater.from(getContext()).inflate(R.layout.view_radio, null)
            val icon: ImageView = view.findViewById(R.id.im_icon)
            icon.setBackgroundResource(mNormalIcon)
            view.findViewById<TextView>(R.id.tv_title).setText(index)
            addView(view)
            iconList.add(icon)
            if (TextUtils.equals(mSelectString, index)) {
                icon.setBackgroundResource(mSelectIcon)
            }else{
                icon.setBackgroundResource(mNormalIcon)
            }
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Storing the string keeps this selection through a later rebuild by setData.
                    mSelectString = index;
                    for (item in iconList) {
                        item.setBackgroundResource(mNormalIcon)
                    }
                    icon.setBackgroundResource(mSelectIcon)
                    // The callback is optional; without it, a click changes only the icons.
                    if (!ValueUtil.isEmpty(mRadioCallBack))
                        mRadioCallBack!!.onRadioSelected(index)

                }
            })
        }
    }

    public override fun onClick(view: View?) {

    }

    /**
     * Keeps the current mSelectString, so a matching entry in the new list shows as selected.
     */
    public fun setData(list: List<String>) {
        removeAllViews()
        this.mListData = list
        buildItems()
    }
}
