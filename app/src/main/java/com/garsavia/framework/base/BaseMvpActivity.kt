/*
 * Activity base that connects a presenter to the screen. onCreate registers the activity with
 * ActivityUtil, sets the layout, creates and attaches the presenter, and then runs the init hooks.
 * onDestroy detaches the presenter and unregisters the activity. Loading calls go to the shared
 * LoadingDialogManager, and request errors are only logged unless a subclass overrides them.
 */
package com.garsavia.framework.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import app.dialog.LoadingDialogManager
import app.net.ApiError
import app.util.ActivityUtil
import app.util.LogHelper

/**
 * MVP 基础 Activity：布局、Presenter、加载框
 */
abstract class BaseMvpActivity<V : MvpView, P : MvpPresenter<V>> : AppCompatActivity(), MvpView {

    /**
     * The JvmName renames the property getter to presenter(), so its JVM signature does not clash
     * with the explicit getPresenter() below.
     */
    @get:JvmName("presenter")
    lateinit var presenter: P
        private set

    fun getPresenter(): P = presenter

    abstract fun getLayoutId(): Int

    abstract fun createPresenter(): P

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtil.getInstance().addActivity(this)
        setContentView(getLayoutId())
        // The presenter is created and attached before initView, so every init hook may call it;
        // the unchecked cast requires the subclass itself to implement V.
        presenter = createPresenter()
        presenter.attachView(this as V)
        initView()
        initFragment()
        initData()
        initWxApi()
    }

    open fun initView() {}

    open fun initFragment() {}

    open fun initData() {}

    open fun initWxApi() {}

    /**
     * 隐藏状态栏
     */
    fun setFullScreen() {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    fun initStatusBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * 收起软键盘
     */
    fun hideKeyBoard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun showLoading() {
        LoadingDialogManager.getInstance().showDialog(this)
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
        // After this the presenter's view getter throws, so results that arrive late must check
        // isViewAttached.
        presenter.detachView()
        ActivityUtil.getInstance().removeActivity(this)
    }
}
