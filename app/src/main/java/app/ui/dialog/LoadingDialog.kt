/*
 * Shows a loading dialog that the user cannot cancel or close with any key, and that skips
 * dismissing once its host Activity is destroyed.
 */
package app.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import app.R
import com.garsavia.framework.base.BaseDialog

/**
 * 加载提示框
 *
 */
class LoadingDialog(context: Context) : BaseDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_loading
    }

    override fun initData() {
    }

    override fun initView() {
        super.initView()

        setCancelable(false)
        // Returning true consumes every key event, including Back.
        setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                return true
            }
        })
    }

    override fun dismiss() {
        // Skips dismiss only when the context is a destroyed Activity; any other context dismisses
        // normally.
        if (getContext() != null && getContext() is Activity) {
            val activity = getContext() as Activity
            if (activity.isDestroyed) {
                return
            }
        }

        super.dismiss()
    }
}
