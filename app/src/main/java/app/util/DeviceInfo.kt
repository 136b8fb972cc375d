/*
 * Reads the screen size, the status bar height and the app's version name, and opens the system
 * settings page for this app. Each method gets the application context from BaseApplication
 * itself. When ValueUtil.isEmpty reports that context as empty, the method falls back to 0, "" or
 * doing nothing, so callers never pass a context. The object keeps no state between calls.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.DisplayMetrics
import android.view.WindowManager
import com.garsavia.framework.base.BaseApplication

object DeviceInfo {
    fun getScreenHeight(): Int {
        val ctx = BaseApplication.getContext()
        if (ValueUtil.isEmpty(ctx)) {
            return 0
        }
        val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        // getMetrics fills the passed object in place, and the value read from it is a count of
        // physical pixels, not dp.
        wm.defaultDisplay.getMetrics(metrics)

        return metrics.heightPixels
    }

    fun getStatusBarHeight(): Int {
        val ctx = BaseApplication.getContext()
        if (ValueUtil.isEmpty(ctx)) {
            return 0
        }
        // The status bar height is looked up by name in the platform's own "android" package, so
        // the height follows the device rather than an app resource.
        val resourceId = ctx.resources.getIdentifier("status_bar_height", "dimen", "android")
        return ctx.resources.getDimensionPixelSize(resourceId)
    }

    fun getScreenWidth(): Int {
        val ctx = BaseApplication.getContext()
        if (ValueUtil.isEmpty(ctx)) {
            return 0
        }
        val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)

        return metrics.widthPixels
    }

    fun openAppSettings() {
        val app = BaseApplication.getContext()
        if (ValueUtil.isEmpty(app)) {
            return
        }
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        // The "package:<name>" URI picks this app's details page. NEW_TASK is needed because
        // startActivity is called on the application context, not on an Activity.
        val uri = Uri.fromParts("package", app.packageName, null)
        intent.data = uri
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        app.startActivity(intent)
    }

    //获取当前本地apk的版本
    fun getVersionName(): String {
        val context = BaseApplication.getContext()
        if (ValueUtil.isEmpty(context)) {
            return ""
        }
        val packageManager = context!!.packageManager//getPackageManager可以获取当前packageName包的包管理器
        try {
            // Flags 0 asks only for basic package info. A missing package throws
            // NameNotFoundException, which the catch below turns into "".
            val packInfo = packageManager.getPackageInfo(context.packageName, 0)
            val version = packInfo.versionName//应用版本名称

            // versionName is null when the manifest declares none, and that case also yields "".
            return version ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }
}
