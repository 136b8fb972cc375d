/*
 * Keeps one lazily created, process-wide manager that owns at most one loading dialog at a time.
 * The instance is volatile and built under a class lock with a second null check, so concurrent
 * first calls get the same object. showDialog returns early while a dialog is showing, when the
 * context is null, or when an Activity context is finishing. Failures in showing or dismissing go
 * to Logger.logException and are not rethrown.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import app.ui.dialog.LoadingDialog;
import app.util.Logger;

/**
 * 对话框管理器-用于显示加载对话框
 * <p>
 *     本类为 单例，用于控制 所有显示加载动画的控制
 */
public class LoadingDialogManager {

    private static volatile LoadingDialogManager instance;

    public static LoadingDialogManager getInstance() {
        if (instance == null) {
            synchronized (LoadingDialogManager.class) {
                if (instance == null) {
                    instance = new LoadingDialogManager();
                }
            }
        }
        return instance;
    }

    private LoadingDialog dialog;

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Cleared even when dismiss threw, so the next showDialog builds a new dialog.
            dialog = null;
        }
    }

    public void showDialog(Context context) {
        // 已在显示时不重复显示
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        if (context == null) {
            return;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
        }
        try {
            dialog = new LoadingDialog(context);
            dialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

}
