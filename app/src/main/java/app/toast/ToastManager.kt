/*
 * Builds one styled toast at init and routes every later show through a filter and a queue. On API
 * level N_MR1 exactly, init picks a ReflectiveToast, and a ToastWrapper everywhere else. It gives
 * the toast a TextView whose rounded GradientDrawable background and text come from
 * DefaultToastConfig, sets its gravity, then hands that same toast to a new QueuedToastHandler.
 * show drops the text when EmptyTextFilter returns true and otherwise enqueues it. init must run
 * before show or setGravity, since both read lateinit fields that only init assigns.
 */
package app.toast

import android.app.Application
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.widget.TextView
import android.widget.Toast
import app.toast.compat.ReflectiveToast
import app.toast.compat.ToastWrapper
import app.toast.filter.EmptyTextFilter
import app.toast.filter.ToastFilter
import app.toast.queue.QueuedToastHandler
import app.toast.queue.ToastQueue
import app.toast.style.DefaultToastConfig

/**
 * Toast 门面：init 后可在任意线程 show，文本经过滤后排队显示
 */
object ToastManager {
    private lateinit var toast: Toast
    private lateinit var queue: ToastQueue
    private val filter: ToastFilter = EmptyTextFilter()

    @JvmStatic
    fun init(application: Application) {
        val style = DefaultToastConfig(application)
        // Only Android 7.1 loses toasts to BadTokenException in the toast's own handler.
        toast = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) ReflectiveToast(application) else ToastWrapper(application)
        val background = GradientDrawable()
        background.setColor(style.backgroundColor)
        background.cornerRadius = style.cornerRadius.toFloat()
        val textView = TextView(application)
        // Gives the view the id that lookups of android.R.id.message in the toast's view will
        // find.
        textView.id = android.R.id.message
        textView.setTextColor(style.textColor)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize)
        textView.setPadding(style.paddingHorizontal, style.paddingVertical, style.paddingHorizontal, style.paddingVertical)
        textView.background = background
        toast.view = textView
        toast.setGravity(style.gravity, style.xOffset, style.yOffset)
        // Each application gets its own queue, bound to its main looper.
        queue = QueuedToastHandler()
        queue.setToast(toast)
    }

    @JvmStatic
    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        toast.setGravity(gravity, xOffset, yOffset)
    }

    @JvmStatic
    fun show(text: CharSequence?) {
        if (filter.filter(toast, text)) return
        queue.enqueue(text)
    }
}
