/*
 * Builds a list footer row by inflating layout_foot at the full screen width and a 50dp height,
 * and shows its title through setText; initView runs from the init block, so mTvTitle is bound
 * before any setText call.
 */
package com.garsavia.framework.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.R
import app.util.DeviceInfo

class FootView(context: Context) :
    LinearLayout(context) {
        lateinit var mTvTitle:TextView

    init {
        initView()
    }

    fun initView(){
        val view:View = LayoutInflater.from(context!!)
            .inflate(R.layout.layout_foot, null)
        addView(view,LayoutParams(DeviceInfo.getScreenWidth(),resources.getDimensionPixelOffset(R.dimen.dime_50dp)))
        mTvTitle=view.findViewById(R.id.tv_title)
    }

    fun setText(title:String){
        mTvTitle.text=title
    }
}
