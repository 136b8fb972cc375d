/*
 * Code sign-in screen. initData reads the mobile extra and shows it masked by ValueUtil.maskPhone.
 * It then registers a VerifyCodeView callback that asks AccountPresenter to log in with the
 * entered code, type "CODE" and an empty password. The reply returns through onRequestSuccess or
 * onRequestError tagged "login". Both hide the loading dialog, and only success moves on.
 */
package com.garsavia.dtrcrm.ui.login

import android.text.TextUtils
import android.widget.TextView
import app.net.ApiError
import app.util.ActivityNavigator
import app.util.ActivityUtil
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.account.AccountPresenter
import com.garsavia.dtrcrm.ui.MainActivity
import com.garsavia.dtrcrm.widget.VerifyCodeCallback
import com.garsavia.dtrcrm.widget.VerifyCodeView
import com.garsavia.framework.base.BaseMvpActivity
import com.garsavia.framework.base.MvpView

/**
 * Second step of code login: the "mobile" extra names the number the code was sent to. Once all
 * six digits are typed it signs in; on success every screen is finished and MainActivity starts.
 */
class VerifyCodeActivity : BaseMvpActivity<MvpView, AccountPresenter<MvpView>>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_verify_code
    }

    override fun createPresenter(): AccountPresenter<MvpView> {
        return AccountPresenter()
    }

    override fun initView() {
        super.initView()
        mTvMobile = findViewById(R.id.tv_mobile)
        mVerifyCodeView = findViewById(R.id.verify_code_view)
    }

    override fun initData() {
        super.initData()
        // A missing extra becomes an empty string rather than null, so the masking and the login
        // call still run, with an empty number.
        mobile = intent.getStringExtra("mobile") ?: ""
        mTvMobile.text = "验证码已发送至 ${ValueUtil.maskPhone(mobile)}"
        mVerifyCodeView.setVerifyCodeCallback(object : VerifyCodeCallback {
            // Each completion sends a new login request, and mobile is read when the callback
            // fires.
            override fun onCodeComplete(code: String) {
                getPresenter().login(mobile, code, "CODE", "")
            }
        })
    }

    override fun onRequestSuccess(tag: String?, result: Any?) {
        super.onRequestSuccess(tag, result)
        if (TextUtils.equals("login", tag)) {
            // The presenter has stored the token; it leaves the loading dialog to this screen.
            hideLoading()
            ActivityUtil.getInstance().finishAll()
            ActivityNavigator.getInstance().startActivity(this, MainActivity::class.java)
        }
    }

    override fun onRequestError(tag: String?, error: ApiError?) {
        super.onRequestError(tag, error)
        // On failure the screen stays open.
        if (TextUtils.equals("login", tag)) {
            hideLoading()
        }
    }

    lateinit var mTvMobile: TextView
    lateinit var mVerifyCodeView: VerifyCodeView
    private var mobile = ""
}
