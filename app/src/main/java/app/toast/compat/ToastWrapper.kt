/*
 * Toast subclass that sends setText to a TextView it finds inside the layout passed to setView.
 * setView must run before setText: mMessageView starts null and setText dereferences it with !!.
 * To find the message view, it first takes the view itself if that is a TextView. Failing that, it
 * looks for a TextView under android.R.id.message, and then does a depth-first search for the
 * first TextView.
 */
package app.toast.compat

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

/**
 *  系统默认Toast封装
 *
 */
open class ToastWrapper(application: Application?) : Toast(application) {
    private var mMessageView: TextView? = null

    fun setMessageView(messageView: TextView?) {
        mMessageView = messageView
    }

    override fun setText(s: CharSequence) {
        mMessageView!!.text = s
    }

    override fun setView(view: View) {
        super.setView(view)
        val messageView = findMessageView(view)
        setMessageView(messageView)
    }

    companion object {
        /**
         * Searches depth-first in child order and returns the first TextView found. It descends
         * into a nested ViewGroup before checking that group's later siblings.
         */
        private fun findTextView(viewGroup: ViewGroup): TextView? {
            val childCount = viewGroup.childCount
            for (j in 0 until childCount) {
                val child = viewGroup.getChildAt(j)
                if (child is TextView) {
                    return child
                }
                if (child is ViewGroup) {
                    val messageView = findTextView(child)
                    if (messageView != null) {
                        return messageView
                    }
                }
            }
            return null
        }

        /**
         * find the message view in current layout
         *
         * @param view layout of toast
         * @return message view
         */
        fun findMessageView(view: View): TextView {
            var messageView: TextView?
            if (view is TextView) {
                return view
            } else if (view.findViewById<View>(android.R.id.message) is TextView) {
                messageView = view.findViewById<View>(android.R.id.message) as TextView
                return messageView
            }
            if (view is ViewGroup) {
                messageView = findTextView(view)
                if (messageView != null) {
                    return messageView
                }
            }
            // This is reached when the layout is not a TextView, has no TextView under
            // android.R.id.message and contains no TextView at all, so setView fails here.
            throw IllegalArgumentException("The layout must contain a TextView")
        }
    }
}
