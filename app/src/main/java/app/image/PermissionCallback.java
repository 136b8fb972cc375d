/*
 * Callback reporting grant, denial, or the list of denied permissions.
 */
package app.image;

import java.util.List;

/**
 * 权限请求回调
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();

    void onPermissionsDenied(List<String> permissions);
}
