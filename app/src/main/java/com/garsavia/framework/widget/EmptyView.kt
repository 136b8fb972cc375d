/*
 * Shows an empty-state block inflated from view_empty. Custom attributes for the logo size, title
 * text, text size and text colour are read once in init. They are applied to the inflated logo and
 * title only when set.
 */
package com.garsavia.framework.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.R

class EmptyView(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {

    var mLogoWidth: Int = 0
    var mLogoHeight: Int = 0
    var mEmptyTextSize = 0
    var mEmptyTextColor = 0
    var mEmptyTitle: String? = ""

    lateinit var mImLogo: ImageView
    lateinit var mTvEmptyTitle: TextView

    init {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.EmptyView)
        mLogoWidth = typedArray.getDimensionPixelOffset(R.styleable.EmptyView_logoWidth, 0)
        mLogoHeight = typedArray.getDimensionPixelOffset(R.styleable.EmptyView_logoHeight, 0)
        mEmptyTitle = typedArray.getString(R.styleable.EmptyView_empty_title)
        // getDimensionPixelSize already returns pixels, so the size is later set with
        // COMPLEX_UNIT_PX to avoid scaling it twice.
        mEmptyTextSize = typedArray.getDimensionPixelSize(R.styleable.EmptyView_empty_textSize, 0)
        // A default of 0 marks the colour as unset. A colour attribute whose value is 0 (fully
        // transparent) is therefore ignored as well.
        mEmptyTextColor = typedArray.getColor(R.styleable.EmptyView_empty_textColor, 0)
        typedArray.recycle()
        val view = LayoutInflater.from(context).inflate(R.layout.view_empty, null)
        mImLogo = view.findViewById(R.id.im_logo)
        mTvEmptyTitle = view.findViewById(R.id.tv_empty_title)

        // The view was inflated with no parent, so it gets its layout params here. Those params
        // make the block fill the width and wrap its height.
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Attributes left unset keep view_empty's own size, title and text style.
        if (mLogoWidth > 0) mImLogo.layoutParams.width = mLogoWidth
        if (mLogoHeight > 0) mImLogo.layoutParams.height = mLogoHeight
        // getString returns null when the attribute is absent. An empty title string still
        // replaces the layout's own text.
        if (mEmptyTitle != null) mTvEmptyTitle.text = mEmptyTitle
        if (mEmptyTextSize > 0) mTvEmptyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEmptyTextSize.toFloat())
        if (mEmptyTextColor != 0) mTvEmptyTitle.setTextColor(mEmptyTextColor)
    }

}
