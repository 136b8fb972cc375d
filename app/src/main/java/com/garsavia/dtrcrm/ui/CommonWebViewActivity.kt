/*
 * Shows a web page in a WebView under a toolbar, both driven by the launching intent: the "url"
 * extra is loaded and the "title" extra becomes the toolbar title. initView binds the two views
 * and turns on DOM storage and JavaScript. initData then reads the extras and dereferences
 * mWebView with !!, so it needs initView to have run first.
 */
package com.garsavia.dtrcrm.ui

import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.framework.base.BaseMvpActivity
import com.garsavia.framework.base.MvpPresenter
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.widget.CustomToolBar

class CommonWebViewActivity : BaseMvpActivity<MvpView, MvpPresenter<MvpView>>() {
    private var mWebView: WebView? = null
    lateinit var mToolbar: CustomToolBar

    private fun initWebSettings() {
        // initView must have assigned mWebView before this runs, or the !! throws.
        val webSettings: WebSettings = mWebView!!.settings
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
    }

    public override fun getLayoutId(): Int {
        return R.layout.activity_common_webview
    }

    override fun initData() {
        if (!ValueUtil.isEmpty(intent)) {
            if (intent.hasExtra("url")) {
                val extra = getIntent().getStringExtra("url")
                // If the url extra is present but holds null, extra!! throws before anything
                // loads.
                mWebView!!.loadUrl(extra!!)
                mWebView!!.webChromeClient = WebChromeClient()
                // A plain WebViewClient keeps link clicks loading inside this WebView instead of
                // handing them to another app.
                mWebView!!.webViewClient = WebViewClient()
            }
            if (intent.hasExtra("title")) {
                val extra = getIntent().getStringExtra("title")
                mToolbar.setTitle(extra)
            }
        }
    }

    override fun initView() {
        mWebView = findViewById(R.id.webview)
        mToolbar = findViewById(R.id.toolbar)
        initWebSettings()
    }

    override fun createPresenter(): MvpPresenter<MvpView> {
        return MvpPresenter()
    }
}
