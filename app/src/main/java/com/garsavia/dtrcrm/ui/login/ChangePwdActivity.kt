/*
 * Resets an account password with a phone verification code and then logs in with the new
 * password. The phone, code and password fields feed presenter calls, and the results come back
 * through onRequestSuccess and onRequestError keyed by the tags "verifycode", "change_pwd" and
 * "login". A successful code request starts a 60-second countdown, run by posting a Runnable to
 * the activity's Handler once a second. A successful password change triggers a login with the
 * same phone and password. A successful login either closes this screen or clears the activity
 * stack and opens MainActivity.
 */
package com.garsavia.dtrcrm.ui.login

import android.os.Handler
import android.os.Message
import android.text.Selection
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.net.ApiError
import app.util.ActivityNavigator
import app.util.ActivityUtil
import app.util.LogHelper
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.account.AccountPresenter
import com.garsavia.dtrcrm.ui.MainActivity
import com.garsavia.dtrcrm.util.ClipboardHelper
import com.garsavia.framework.base.BaseMvpActivity
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.widget.CustomToolBar

/**
 * initData reads views that initView assigns, so initView must run first.
 */
class ChangePwdActivity : BaseMvpActivity<MvpView, AccountPresenter<MvpView>>(), View.OnClickListener {


    override fun getLayoutId(): Int {
        // The layout must contain every id looked up in initView, or findViewById returns null and
        // the lateinit fields fail on first use.
        return R.layout.activity_forget_pwd
    }

    override fun initView() {
        super.initView()
        mEtPhone = findViewById(R.id.et_phone)
        mEtVerifyCode = findViewById(R.id.et_verifyCode)
        mEtPassword = findViewById(R.id.et_password)
        mTvLogin = findViewById(R.id.tv_login)
        mTvLogin.setOnClickListener(this)
        mImageSee = findViewById(R.id.im_see)
        mImageSee.setOnClickListener(this)
        mTvVerifyCode = findViewById(R.id.tv_verifyCode)
        mTvVerifyCode.setOnClickListener(this)
        mToolbar = findViewById(R.id.toolbar)

    }

    override fun initData() {
        super.initData()
        // A non-empty "mobile" extra switches the screen into forgot-password mode: the phone is
        // prefilled and locked, and the title changes. The field mobile then stays non-empty, so a
        // later successful login calls finish() instead of clearing the stack.
        if (!ValueUtil.isEmpty(intent) && intent.hasExtra("mobile")){
            mobile = intent.getStringExtra("mobile")
            if (!ValueUtil.isEmpty(mobile)){
                mEtPhone.setText(mobile)
                mEtPhone.isFocusable = false
                mToolbar.setTitle("忘记密码")
            }
        }
        // Each tick shows the remaining count, decrements and reposts itself after countdownDelay
        // ms. Starting from 60, the tick that shows 1 leaves countdown at 0, and the next tick,
        // about 60 seconds after the start, shows the plain label and clears the handler queue.
        countdownRunnable = object : Runnable {
            override fun run() {
                when {
                    countdown < 1 -> {
                        mTvVerifyCode.text = "重新获取"
                        // Passing null removes every pending callback and message on this handler,
                        // not just this runnable.
                        handler.removeCallbacksAndMessages(null)
                    }
                    else -> {
                        mTvVerifyCode.text = "重新获取($countdown)"
                        countdown--
                        handler.postDelayed(countdownRunnable!!, countdownDelay)
                    }
                }
            }

        }
    }

    override fun createPresenter(): AccountPresenter<MvpView> {
        return AccountPresenter()
    }


    override fun onClick(v: View?) {
        // The !! makes onClick throw if it is called with a null view.
        when (v!!.id) {
            R.id.tv_login -> {
                val pwd = mEtPassword.text.toString()
                val verifyCode = mEtVerifyCode.text.toString()
                val mobile = mEtPhone.text.toString()
                // Checks run in order and stop at the first failure, only logging a message: phone
                // non-empty and exactly 11 characters, code non-empty and exactly 6 characters,
                // then the password rule. The checks count characters, not digits.
                if (ValueUtil.isEmpty(mobile)){
                    LogHelper.log("请输入手机号")
                    return;
                }else if (mobile.length != 11){
                    LogHelper.log("请输入正确手机号")
                    return;
                }else if (ValueUtil.isEmpty(verifyCode)){
                    LogHelper.log("请输入验证码")
                    return;
                }else if (verifyCode.length != 6){
                    LogHelper.log("验证码格式错误")
                    return;
                }
                if (!ClipboardHelper.isValidPassword(pwd)) {
                    LogHelper.log("密码格式错误")
                    return;
                }
                // The result comes back through onRequestSuccess with tag "change_pwd", which then
                // triggers the login.
                getPresenter().changePassword(mobile, verifyCode, pwd)
            }
            R.id.im_see -> {
                if (!ValueUtil.isEmpty(mEtPassword.text.toString())) {
                    val method = mEtPassword.transformationMethod
                    // This compares by identity against the shared singleton. Plain text switches
                    // to masked with ic_hide, and any other method, including the initial masking,
                    // switches to plain text with ic_pwd_see.
                    if (method === HideReturnsTransformationMethod.getInstance()) {
                        mEtPassword.transformationMethod = PasswordTransformationMethod.getInstance()

                        mImageSee.setBackgroundResource(R.mipmap.ic_hide)
                    } else {
                        mEtPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()

                        mImageSee.setBackgroundResource(R.mipmap.ic_pwd_see)
                    }
                    mEtPassword.text?.let { Selection.setSelection(it, it.length) } //切换后将EditText光标置于末尾
                } else {
                    LogHelper.log("请输入密码")
                }
            }
            R.id.tv_verifyCode->{
            // While a countdown is running, countdown is between 1 and 60 and taps are ignored;
            // only at 0 can a new code be requested.
            if (countdown != 0) {
                return
            }
            val mobileNo = mEtPhone.text.toString()
            if (ValueUtil.isEmpty(mobileNo)) {
                LogHelper.log("请输入手机号")
                return
            } else if (mobileNo.length != 11) {
                LogHelper.log("请输入正确手机号")
                return
            }
            //获取验证码
            getPresenter().requestVerifyCode(mobileNo, "RESET_PASSWORD")
            }
        }
    }

    override fun onRequestSuccess(tag: String?, result: Any?) {
        super.onRequestSuccess(tag, result)
        when (tag) {
            "change_pwd" -> {
                // Phone and password are read from the fields again when the response arrives, so
                // they must still hold the submitted values.
                val phone = mEtPhone.text
                val pwd = mEtPassword.text
                // The call passes an empty second argument with login type "PASSWORD", so the
                // login uses the new password rather than the verification code.
                getPresenter().login(phone.toString(),
                    "", "PASSWORD", pwd.toString())
            }
            "verifycode" -> {
                // Resetting to 60 and posting without delay shows the first count at once.
                countdown = countdownTotal
                handler.post(countdownRunnable!!)
            }
            "login" -> {
                LogHelper.log("修改密码成功")
                hideLoading()
                // The mobile field is non-empty only when the screen was opened with the extra, so
                // that flow returns to the caller. Otherwise every tracked activity is finished
                // before MainActivity starts.
                if (!ValueUtil.isEmpty(mobile)){
                    finish()
                }else {
                    ActivityUtil.getInstance().finishAll()
                    ActivityNavigator.getInstance().startActivity(this, MainActivity::class.java)
                }
            }
        }
    }

    override fun onRequestError(tag: String?, error: ApiError?) {
        super.onRequestError(tag, error)
        // Only these two tags hide the loading indicator. A failed code request never starts the
        // countdown, so countdown stays 0 and the button can be tapped again.
        if (TextUtils.equals("change_pwd",tag) || TextUtils.equals("login",tag)){
            hideLoading()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the queue keeps a pending countdown tick from running after destruction and
        // touching this activity's views.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * handleMessage only defers to super; the handler is used just to post the countdown runnable.
     */
    class ChangePwdHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    /**
     * 文本输入框， 验证码,密码
     */
    lateinit var mEtPhone:EditText
    lateinit var mEtVerifyCode: EditText
    lateinit var mEtPassword: EditText
    lateinit var mTvLogin: TextView
    lateinit var mImageSee: ImageView
    /**
     * Holds 0 when idle and the remaining seconds while counting; it gates the verification-code
     * button.
     */
    var countdown = 0
    private val countdownTotal = 60
    val countdownDelay: Long = 1000
    var countdownRunnable: Runnable? = null
    lateinit var mTvVerifyCode: TextView
    lateinit var mToolbar:CustomToolBar



    /**
     * Holds the launch extra and defaults to "", which marks the normal flow.
     */
    private var mobile: String? = ""
    var handler: Handler = ChangePwdHandler()
}
