/*
 * Starts activities from a Context, an Activity or an androidx Fragment, optionally copying a
 * Bundle into the intent's extras or adding the new-task flag. One instance is shared through
 * getInstance.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

class ActivityNavigator private constructor() {
    fun <T> startActivity(context: Context, cls: Class<T>) {
        context.startActivity(Intent(context, cls))
    }

    fun <T> startActivityWithBundle(
        context: Context,
        cls: Class<T>,
        bundle: Bundle
    ) {
        val intent = Intent(context, cls)
        if (!ValueUtil.isEmpty(bundle)) {
            intent.putExtras(bundle)
        }
        context.startActivity(intent)
    }

    fun <T> startActivityWithFlags(
        context: Context,
        cls: Class<T>,
        bundle: Bundle?,
        flag: Boolean
    ) {
        val intent = Intent(context, cls)
        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, such as the
        // application context.
        if (flag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (!ValueUtil.isEmpty(bundle)) {
            intent.putExtras(bundle!!)
        }
        context.startActivity(intent)
    }

    /**
     * The receiver is typed Any so both Activity and Fragment callers fit, and the result returns
     * to whichever one started the request. Any other object is ignored without starting anything.
     */
    fun startActivityForResult(context: Any, intent: Intent, requestCode: Int) {
        if (context is Activity) {
            context.startActivityForResult(intent, requestCode)
        } else if (context is Fragment) {
            context.startActivityForResult(intent, requestCode)
        }
    }

    fun <T> startActivityForResultWithBundle(
        context: Any,
        cls: Class<T>,
        bundle: Bundle?,
        requestCode: Int
    ) {
        if (context is Activity) {
            val intent =
                Intent(context, cls)
            if (!ValueUtil.isEmpty(bundle)) {
                intent.putExtras(bundle!!)
            }
            context.startActivityForResult(intent, requestCode)
        } else if (context is Fragment) {
            // A Fragment is not a Context, so the intent is built from its host's context, which
            // is null while the fragment is detached.
            val intent =
                Intent(context.context, cls)
            if (!ValueUtil.isEmpty(bundle)) {
                intent.putExtras(bundle!!)
            }
            context.startActivityForResult(intent, requestCode)
        }
    }

    companion object {
        private var instance: ActivityNavigator? = null
        @Synchronized
        fun getInstance(): ActivityNavigator {
            return instance ?: ActivityNavigator().also { instance = it }
        }
    }
}
