/*
 * Checks and requests the camera and external-storage runtime permissions, and turns denied
 * results into a Chinese tip that points the user to system settings. A request method first asks
 * hasPermissions through the shared instance. If anything is missing, it asks the given Activity
 * or Fragment for the whole set and returns false. The caller later feeds the arrays from
 * onRequestPermissionsResult into isAllGranted and getPermissionDeniedTip. The instance is created
 * eagerly and never replaced.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.garsavia.framework.base.BaseApplication

class PermissionUtil {

    companion object {
        /**
         * This is set at class load and never reassigned, so the !! in getInstance cannot fail,
         * and the lock only wraps the read.
         */
        private var instance: PermissionUtil? = PermissionUtil()

        fun getInstance(): PermissionUtil {
            synchronized(this) { return instance!! }
        }
    }

    /**
     * checkPermission is queried by package name, so no Activity is needed. The loop stops at the
     * first denial, and an empty list yields true.
     */
    fun hasPermissions(permissions: ArrayList<String>): Boolean {
        val ctx = BaseApplication.getContext() ?: return false
        val packageManager = ctx.packageManager
        for (permission in permissions) {
            val state = packageManager.checkPermission(permission, ctx.packageName)
            if (state == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    /**
     * An empty results array yields true.
     */
    fun isAllGranted(grantResults: IntArray): Boolean {
        // 遍历所有申请的权限结果
        grantResults.forEach {
            // 判断是否有被拒绝,如果有被拒绝就返回 false
            if (it == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    /**
     * grantResults and permissons are parallel arrays as delivered to onRequestPermissionsResult.
     * The size check skips any result that has no matching name.
     */
    fun getPermissionDeniedTip(grantResults: IntArray, permissons: Array<out String>, activity: Activity): String {
        var reslut = ""
        grantResults.forEachIndexed { index, i ->
            if (grantResults[index] == PackageManager.PERMISSION_DENIED && permissons.size > index) {
                val permisson = permissons[index]
                // 判断是否有被再次询问
                val dialogShown = ActivityCompat.shouldShowRequestPermissionRationale(activity, permisson)
                Logger.logTaggedMessage("PermissionUtil", "$dialogShown")
                //再次询问会返回true,点击了不再询问会返回false,因为第一次返回false,无法区分首次和不再询问
                if (dialogShown) {
                    // This is a non-local return from the inline forEachIndexed. If any denied
                    // permission can still be asked again, the whole tip is empty, even when other
                    // entries were permanently denied.
                    return ""
                }

                if (TextUtils.equals(permisson, Manifest.permission.CAMERA)) {
                    reslut += "相机权限"
                } else if (TextUtils.equals(permisson, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (!ValueUtil.isEmpty(reslut)) {
                        // The joiner is added only when camera text is already present. For
                        // example, CAMERA then WRITE_EXTERNAL_STORAGE, both denied, gives
                        // "相机权限与文件权限".
                        reslut += "与"

                    }
                    reslut += "文件权限"
                }
            }
        }
        // Permissions other than camera and storage add no text, so denying only those returns "".
        if (ValueUtil.isEmpty(reslut)) {
            return ""
        } else {
            reslut = "您未获取" + reslut + ",您可到系统设置中开启"
            return reslut
        }
    }

    fun requestCameraAndStoragePermissions(activityOrFragment: Any, requestCodeStorage: Int): Boolean {
        // Check camera and storage write permissions
        val permissions = ArrayList<String>()
        permissions.add(Manifest.permission.CAMERA)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // If the app doesn't currently have these permissions, then request access
        if (!PermissionUtil.getInstance().hasPermissions(permissions)) {
            // toArray fills this presized array, which matches the Array<String> that
            // requestPermissions expects.
            val permissionsDir = arrayOfNulls<String>(permissions.size)
            // If the argument is neither an Activity nor a Fragment, no request is made, yet false
            // is still returned.
            if (activityOrFragment is Activity) {
                activityOrFragment.requestPermissions(permissions.toArray(permissionsDir), requestCodeStorage)
            } else if (activityOrFragment is Fragment) {
                activityOrFragment.requestPermissions(permissions.toArray(permissionsDir), requestCodeStorage)
            }
            // False means a request is pending, and its result arrives in
            // onRequestPermissionsResult under requestCodeStorage.
            return false
        }
        return true
    }

    fun requestStoragePermission(activityOrFragment: Any, requestCodeStorage: Int): Boolean {
        // Check storage write permissions
        val permissions = ArrayList<String>()
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // If the app doesn't currently have storage access, then request access
        if (!PermissionUtil.getInstance().hasPermissions(permissions)) {
            val permissionsDir = arrayOfNulls<String>(permissions.size)
            if (activityOrFragment is Activity) {
                activityOrFragment.requestPermissions(permissions.toArray(permissionsDir), requestCodeStorage)
            } else if (activityOrFragment is Fragment) {
                activityOrFragment.requestPermissions(permissions.toArray(permissionsDir), requestCodeStorage)
            }
            return false
        }
        return true
    }

}
