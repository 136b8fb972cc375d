/*
 * Single-text-field dialog with three modes chosen by type: "add" for a new tag, "change" for a
 * nickname, and any other value for editing an existing tag. Callers set content, tagBean and
 * callback through the setters. initView binds the views and initData fills the title, the text
 * and the delete button's visibility from those fields. initData reads the bound views, so it
 * relies on initView having run first. onClick closes, deletes or confirms, and reports the
 * outcome through TagCallback.
 */
package com.garsavia.dtrcrm.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.util.LogHelper
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.bean.tag.TagBean
import com.garsavia.framework.base.BaseDialog

class TagDialog(context: Context, private val type: String) : BaseDialog(context), View.OnClickListener {

    private var tagBean: TagBean? = null
    private var callback: TagCallback? = null
    /**
     * Only read in "change" mode to prefill the field.
     */
    private var content: String = ""

    lateinit var mTvDelete: TextView
    lateinit var mTvConfirm: TextView
    lateinit var mTvTitle: TextView
    lateinit var mImClose: ImageView
    lateinit var mEtTagName: EditText

    override fun getLayoutId(): Int {
        return R.layout.dialog_handler_tag
    }

    override fun initData() {
        super.initData()
        if (TextUtils.equals("add", type)) {//添加
            mTvDelete.visibility = View.GONE
            mTvTitle.text = context.getString(R.string.tag_add)
        } else if (TextUtils.equals("change", type)) {//修改昵称
            mTvDelete.visibility = View.GONE
            mTvTitle.text = "修改昵称"
            // An empty content leaves the field blank and shows the hint instead.
            if (!ValueUtil.isEmpty(content)) {
                mEtTagName.setText(content)
            }
            mEtTagName.hint = "请输入～"
        } else {//编辑
            mTvDelete.visibility = View.VISIBLE
            mTvTitle.text = context.getString(R.string.tag_edit)
            // With no tagBean set, edit mode opens with an empty field.
            if (!ValueUtil.isEmpty(tagBean)) {
                mEtTagName.setText(tagBean!!.name)
            }
        }
    }

    override fun initView() {
        super.initView()
        mTvDelete = findViewById(R.id.tv_delete)
        mTvConfirm = findViewById(R.id.tv_confirm)
        mTvTitle = findViewById(R.id.tv_title)
        mImClose = findViewById(R.id.im_close)
        mEtTagName = findViewById(R.id.et_tagName)

        mImClose.setOnClickListener(this)
        mTvDelete.setOnClickListener(this)
        mTvConfirm.setOnClickListener(this)
    }

    fun setContent(content: String) {
        this.content = content
    }

    fun setCallback(callback: TagCallback) {
        this.callback = callback
    }

    fun setTagBean(tagBean: TagBean) {
        this.tagBean = tagBean
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.im_close) {
            dismiss()
        } else if (v.id == R.id.tv_delete) {
            // The dialog closes first. onDelete only fires when both callback and tagBean are set,
            // otherwise the tap just closes the dialog.
            dismiss()
            if (!ValueUtil.isEmpty(callback) && !ValueUtil.isEmpty(tagBean)) {
                callback!!.onDelete(tagBean!!.id.toString())
            }
        } else if (v.id == R.id.tv_confirm) {
            // A blank name logs a message and returns before dismiss, so the dialog stays open for
            // another try.
            if (ValueUtil.isEmpty(mEtTagName.text.toString())) {
                LogHelper.log(if (TextUtils.equals(this.type, "change")) "请输入昵称" else "请输入标签的名字")
                return
            }
            dismiss()
            if (!ValueUtil.isEmpty(callback)) {
                // Both "add" and "change" report through onAdd with the entered text, so the
                // callback receives no sign of which mode was used.
                if (TextUtils.equals("add", type) || TextUtils.equals(this.type, "change")) {
                    callback!!.onAdd(mEtTagName.text.toString())
                } else {
                    // In edit mode without a tagBean, confirm closes the dialog without calling
                    // back.
                    if (!ValueUtil.isEmpty(tagBean)) {
                        callback!!.onEdit(tagBean!!.id.toString(), mEtTagName.text.toString())
                    }
                }
            }
        }
    }

}
