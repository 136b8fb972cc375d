/*
 * Dialog base that drops the title bar, inflates the subclass layout and then runs the two init
 * hooks in that order.
 */
package com.garsavia.framework.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window

/**
 * 基础对话框：布局在 onCreate 时加载，随后 initView、initData
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        initView()
        initData()
    }

    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun initData() {}
}
