/*
 * Password sign-in screen. initView binds the fields and routes both clickable texts to onClick.
 * The login branch validates input, then asks AccountPresenter to log in with an empty code and
 * type "PASSWORD". The outcome comes back through onRequestSuccess or onRequestError tagged
 * "login", and both hide the loading dialog. The forgotten-password branch only opens
 * ChangePwdActivity.
 */
package com.garsavia.dtrcrm.ui.login

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.net.ApiError
import app.util.ActivityNavigator
import app.util.ActivityUtil
import app.util.LogHelper
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.account.AccountPresenter
import com.garsavia.dtrcrm.ui.MainActivity
import com.garsavia.framework.base.BaseMvpActivity
import com.garsavia.framework.base.MvpView

/**
 * Password login: signs in with mobile and password (type "PASSWORD"); on success every screen
 * is finished and MainActivity starts fresh.
 */
class PwdLoginActivity : BaseMvpActivity<MvpView, AccountPresenter<MvpView>>(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_pwd_login
    }

    override fun createPresenter(): AccountPresenter<MvpView> {
        return AccountPresenter()
    }

    override fun initView() {
        super.initView()
        mEtPhone = findViewById(R.id.et_phone)
        mEtPassword = findViewById(R.id.et_password)
        mTvLogin = findViewById(R.id.tv_login)
        mTvLogin.setOnClickListener(this)
        mTvForgetPwd = findViewById(R.id.tv_forgetPwd)
        mTvForgetPwd.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The clicked view is passed in, so v is not null here, and an id outside the two branches
        // is ignored.
        when (v!!.id) {
            R.id.tv_login -> {
                val mobile = mEtPhone.text.toString()
                val pwd = mEtPassword.text.toString()
                // Checks run in order and stop at the first failure, only logging its message. For
                // example, a 10-character number logs 请输入正确手机号 and no request is made, even when
                // the password is also empty.
                if (ValueUtil.isEmpty(mobile)) {
                    LogHelper.log("请输入手机号")
                    return
                } else if (mobile.length != 11) {
                    LogHelper.log("请输入正确手机号")
                    return
                } else if (ValueUtil.isEmpty(pwd)) {
                    LogHelper.log("请输入密码")
                    return
                }
                getPresenter().login(mobile, "", "PASSWORD", pwd)
            }
            // Opened without a "mobile" extra, so a successful reset logs in and restarts at
            // MainActivity.
            R.id.tv_forgetPwd -> ActivityNavigator.getInstance().startActivity(this, ChangePwdActivity::class.java)
        }
    }

    override fun onRequestSuccess(tag: String?, result: Any?) {
        super.onRequestSuccess(tag, result)
        // Results for other tags get only the base handling.
        if (TextUtils.equals("login", tag)) {
            // The presenter has stored the token; it leaves the loading dialog to this screen.
            hideLoading()
            ActivityUtil.getInstance().finishAll()
            ActivityNavigator.getInstance().startActivity(this, MainActivity::class.java)
        }
    }

    override fun onRequestError(tag: String?, error: ApiError?) {
        super.onRequestError(tag, error)
        // A failed login only closes the loading dialog, and the screen stays open for another
        // attempt.
        if (TextUtils.equals("login", tag)) {
            hideLoading()
        }
    }

    /**
     * Set in initView; reading them earlier throws, since they are lateinit.
     */
    lateinit var mEtPhone: EditText
    lateinit var mEtPassword: EditText
    lateinit var mTvLogin: TextView
    lateinit var mTvForgetPwd: TextView
}
