/*
 * setToast supplies the toast, then each enqueue passes one text to show.
 */
package app.toast.queue

import android.widget.Toast

/**
 * Toast 显示队列
 */
interface ToastQueue {
    fun setToast(toast: Toast?)

    fun enqueue(text: CharSequence?)
}
