/*
 * The value parameter is non-null, so callers must pass a String.
 */
package com.garsavia.dtrcrm.widget

/**
 * SearchEditText 点击键盘搜索时的回调
 */
interface SearchCallback {
    fun onSearch(value: String)
}
