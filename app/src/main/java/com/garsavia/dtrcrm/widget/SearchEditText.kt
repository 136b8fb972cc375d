/*
 * Turns a single-line edit text into a search box. Pressing the keyboard's search action passes
 * the current text to the registered callback, then hides the keyboard when the view is hosted by
 * a BaseMvpActivity.
 */
package com.garsavia.dtrcrm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import app.util.ValueUtil.isEmpty
import com.garsavia.framework.base.BaseMvpActivity

class SearchEditText(context: Context, attributeSet: AttributeSet) : AppCompatEditText(context, attributeSet) {

    init {
        // 输入框只显示一行
        setSingleLine()
        // 点击搜索时候进行搜索
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        // Returning true consumes every editor action. The lambda reads mSearchCallback only when
        // it fires, so a callback set after construction is still used.
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!isEmpty(mSearchCallback)) {
                    val keyword = text.toString()
                    mSearchCallback!!.onSearch(keyword)
                }
                if (context is BaseMvpActivity<*, *>) {
                    context.hideKeyBoard(this)
                }
            }
            true
        }
    }

    /**
     *  搜索回调
     */
    var mSearchCallback: SearchCallback? = null

    /**
     * 设置搜索回调
     */
    fun setSearchCallback(searchCallback: SearchCallback) {
        mSearchCallback = searchCallback
    }

}
