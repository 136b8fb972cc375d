/*
 * Returns true when the text is null or converts to an empty string.
 */
package app.toast.filter

import android.widget.Toast

/**
 * 过滤空值
 */
class EmptyTextFilter : ToastFilter {

    override fun filter(toast: Toast?, text: CharSequence?): Boolean {
        return text == null || "" == text.toString()
    }
}
