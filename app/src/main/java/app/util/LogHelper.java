/*
 * Shows a message as a toast centred on screen instead of logging it.
 */
package app.util;

import android.view.Gravity;

import app.toast.ToastManager;

/**
 * 消息显示辅助类
 */
public class LogHelper {
    public static void log(String msg) {
        // 先设置显示参数 (17, 0, 0)，再显示消息
        ToastManager.setGravity(Gravity.CENTER, 0, 0);
        ToastManager.show(msg);
    }
}
