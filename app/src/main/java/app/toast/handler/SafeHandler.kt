/*
 * Built on the wrapped handler's looper, so forwarded messages run on that thread. Any exception
 * other than BadTokenException still propagates.
 */
package app.toast.handler

import android.os.Handler
import android.os.Message
import android.view.WindowManager

/**
 * Runs the wrapped handler's messages and drops the BadTokenException a toast window can throw
 * once its token is gone.
 */
class SafeHandler(private val handler: Handler) : Handler(handler.looper) {
    override fun handleMessage(msg: Message) {
        try {
            handler.handleMessage(msg)
        } catch (e: WindowManager.BadTokenException) {
        }
    }
}
