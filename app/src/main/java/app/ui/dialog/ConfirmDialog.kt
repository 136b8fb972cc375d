/*
 * Shows a two-button confirmation dialog from dialog_common, filling in the title, the content and
 * the cancel button's visibility from fields set before the dialog is built. Confirm runs the
 * completion callback and then dismisses; cancel only dismisses. initView must run before
 * initData, because initData writes to the lateinit views that initView assigns.
 */
package app.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.ui.common.R
import app.util.ValueUtil
import com.garsavia.framework.base.BaseDialog

class ConfirmDialog(context: Context) : BaseDialog(context), View.OnClickListener {
    private var title = ""
    private var content = ""
    /**
     * These fields reach the views only in initData; changing them afterwards does not update the
     * views.
     */
    private var cancelHidden = false
    private var callback: OnCompleteCallback? = null
    lateinit var mTvTitle : TextView
    lateinit var mTvContent : TextView
    lateinit var mTvCancel : TextView
    lateinit var mTvConfirm : TextView


    override fun getLayoutId(): Int {
        return R.layout.dialog_common
    }

    override fun initData() {
        // An empty title or content leaves the layout's own text in place.
        if (!ValueUtil.isEmpty(title)) mTvTitle.text = title
        if (!ValueUtil.isEmpty(content)) mTvContent.text = content
        if (cancelHidden) mTvCancel.visibility = View.GONE
    }

    override fun initView() {
        mTvTitle = findViewById(R.id.tv_title)
        mTvContent = findViewById(R.id.tv_content)
        mTvCancel = findViewById(R.id.tv_cancel)
        mTvConfirm = findViewById(R.id.tv_confirm)
        mTvCancel.setOnClickListener(this)
        mTvConfirm.setOnClickListener(this)
    }


    fun hideCancel() {
        cancelHidden = true
    }

    fun setCommonCallback(commonCallback: OnCompleteCallback) {
        this.callback = commonCallback
    }

    fun setContent(content: String) {
        this.content = content
    }

    override fun onClick(view: View?) {
        // A null view throws here; ids other than the two buttons return without dismissing.
        when (view!!.id) {
            // If no callback is set, the dialog still dismisses.
            R.id.tv_confirm -> if (!ValueUtil.isEmpty(callback)) callback!!.onComplete()
            R.id.tv_cancel -> {
            }
            else -> return
        }
        dismiss()
    }
}
