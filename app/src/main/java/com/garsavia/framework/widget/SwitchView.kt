/*
 * An image view that toggles between two background drawables on each click. Both drawables come
 * from the SwitchView styled attributes. The state property is the one place that stores mState
 * and swaps the background. The click listener flips mState between 0 and 1 and then writes it
 * back through that property.
 */
package com.garsavia.framework.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import app.R

/**
 *
 * 自定义Switch
 */
public class SwitchView : AppCompatImageView {
    public var mBgNormal: Int = 0
    public var mBgSelect: Int = 0
    /**
     * 0 shows mBgNormal and 1 shows mBgSelect.
     */
    public var mState: Int = 0

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.SwitchView)
        // A missing attribute yields resource id 0, which makes setBackgroundResource clear the
        // background.
        mBgNormal = array.getResourceId(R.styleable.SwitchView_bg_normal, 0)
        mBgSelect = array.getResourceId(R.styleable.SwitchView_bg_select, 0)
        array.recycle()
        // Applies the normal background at startup, since mState starts at 0.
        state = mState
        this.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (mState == 0) {
                    mState = 1
                } else if (mState == 1) {
                    mState = 0
                }
                // Going through the state setter rather than mState alone is what redraws the
                // background.
                state = mState
            }
        })

    }

    /**
     * Values other than 0 and 1 are stored but leave the background unchanged, and clicks then no
     * longer toggle.
     */
    public var state: Int
        get() = mState
        set(state) {
            mState = state
            when {
                state == 0 -> this.setBackgroundResource(mBgNormal)
                state == 1 -> this.setBackgroundResource(mBgSelect)
            }
        }

}
