/*
 * Toast subclass that, while being constructed, uses reflection to reach the platform Toast's
 * internal mTN object and replace its mHandler with a SafeHandler wrapping it. If either field is
 * missing or cannot be accessed, the error is swallowed and the toast keeps its own handler.
 */
package app.toast.compat

import android.annotation.TargetApi
import android.app.Application
import android.os.Build
import android.os.Handler
import android.widget.Toast
import app.toast.handler.SafeHandler

@TargetApi(Build.VERSION_CODES.KITKAT)
class ReflectiveToast(application: Application?) : ToastWrapper(application) {
    init {
        try {
            val tnField = Toast::class.java.getDeclaredField("mTN")
            tnField.isAccessible = true
            val tn = tnField[this]
            val handlerField = tnField.type.getDeclaredField("mHandler")
            handlerField.isAccessible = true
            val handler = handlerField[tn] as Handler
            handlerField[tn] = SafeHandler(handler)
        } catch (e: IllegalAccessException) {
        } catch (e: NoSuchFieldException) {
        }
    }
}
