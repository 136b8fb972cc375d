/*
 * One check per shown text, and both the toast and the text may be null.
 */
package app.toast.filter

import android.widget.Toast

/**
 * Toast 过滤：返回 true 的文本不显示
 */
interface ToastFilter {
    fun filter(toast: Toast?, text: CharSequence?): Boolean
}
