/*
 * Fragment base with the same presenter wiring as the activity base, spread over the fragment
 * lifecycle. The presenter is made and attached in onCreate, the layout is inflated in
 * onCreateView, and the init hooks run in onViewCreated, so they can use both the presenter and
 * the view.
 */
package com.garsavia.framework.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.dialog.LoadingDialogManager
import app.net.ApiError
import app.util.LogHelper

/**
 * MVP 基础 Fragment：布局、Presenter、加载框
 */
abstract class BaseMvpFragment<V : MvpView, P : MvpPresenter<V>> : Fragment(), MvpView {

    @get:JvmName("presenter")
    lateinit var presenter: P
        private set

    fun getPresenter(): P = presenter

    abstract fun getLayoutId(): Int

    abstract fun createPresenter(): P

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        presenter.attachView(this as V)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
    }

    open fun initView(view: View?) {}

    open fun initData() {}

    open fun refreshData() {}

    /** A tab shown again reloads its data. */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // onHiddenChanged fires only on show and hide transactions, so the first display loads
        // through initData, not through refreshData.
        if (!hidden) refreshData()
    }

    override fun showLoading() {
        LoadingDialogManager.getInstance().showDialog(activity)
    }

    override fun hideLoading() {
        LoadingDialogManager.getInstance().dismissDialog()
    }

    override fun onRequestSuccess(key: String?, data: Any?) {}

    override fun onRequestError(key: String?, error: ApiError?) {
        LogHelper.log(error?.msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached in onDestroy, not in onDestroyView, so the presenter outlives the fragment's
        // view between those two calls.
        presenter.detachView()
    }
}
