/*
 * Builds a six-cell verification-code row from one text field: init inflates the layout, adds six
 * equal-width cells and watches the field. On each edit, setData copies one character into each
 * cell and moves the highlighted underline to the next empty cell. When the text reaches six
 * characters, the registered VerifyCodeCallback receives the whole code. The callback and the cell
 * list are shared between init, addItem and the watcher.
 */
package com.garsavia.dtrcrm.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import app.util.DeviceInfo
import app.util.ListUtils
import app.util.Logger
import app.util.ValueUtil

import com.garsavia.dtrcrm.R

class VerifyCodeView(context: Context, attr: AttributeSet) : LinearLayout(context, attr) {

    var mVerifyCodeCallback: VerifyCodeCallback? = null

    fun setVerifyCodeCallback(callback: VerifyCodeCallback) {
        this.mVerifyCodeCallback = callback
    }

    /**
     * Holds the six cell views in display order, which setData relies on. It is declared above
     * init, so it already exists when init calls addItem.
     */
    var listView = ArrayList<View>(6)
    /**
     * Only read by addItem, so before any input the underline of cell 0 is highlighted.
     */
    var index = 0

    init {
        // Width left for the six code cells after the outer and cell margins
        val screenWidth = DeviceInfo.getScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dime_34dp) * 2 - resources.getDimensionPixelOffset(R.dimen.dime_16dp) * 6
        val view = LayoutInflater.from(context).inflate(R.layout.view_verify_code, null)
        val etCode = view.findViewById<EditText>(R.id.et_code)

        val llVeifry = view.findViewById<LinearLayout>(R.id.ll_verify)
        addView(view)
        for (i in 0..5) {
            // The 16dp per cell taken from the width matches the 8dp left and right margins in
            // addItem. If 600px remained, each cell would be 100px wide.
            addItem(llVeifry, screenWidth / 6, i)
        }
        etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setData(s.toString())
                // Notify the callback once all six digits are entered
                if (s!!.length == 6 && !ValueUtil.isEmpty(mVerifyCodeCallback)) {
                    mVerifyCodeCallback!!.onCodeComplete(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }


    fun addItem(linearlayout: LinearLayout, width: Int, i: Int) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_verfify_code, null)
        val params = LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT)
        params.leftMargin = resources.getDimensionPixelOffset(R.dimen.dime_8dp)
        params.rightMargin = resources.getDimensionPixelOffset(R.dimen.dime_8dp)
        linearlayout.addView(view, params)
        val textView = view.findViewById<TextView>(R.id.tv_code)
        listView.add(view)
        val line = view.findViewById<View>(R.id.view_line)
        val lineColor = if (i == index) R.color.tab_select else R.color.color_d2
        line.setBackgroundColor(context.resources.getColor(lineColor))


    }


    // Shows one character per cell and highlights the line under the next empty cell
    fun setData(value: String) {
        val size = listView.size
        for (i in 0 until size) {
            Logger.logMessage(i.toString())
            val view = ListUtils.getItem(listView, i)
            val line = view.findViewById<View>(R.id.view_line)
            val textView = view.findViewById<TextView>(R.id.tv_code)
            if (i < value.length) {
                textView.text = value.subSequence(i, i + 1)
            } else {
                textView.text = ""
            }
            // For "12", cells 0 and 1 show 1 and 2, and cell 2 gets the highlight. With six
            // characters no cell index equals 6, so every underline is plain.
            val lineColor = if (i == value.length) R.color.tab_select else R.color.color_d2
            line.setBackgroundColor(context.resources.getColor(lineColor))
        }
    }


}
