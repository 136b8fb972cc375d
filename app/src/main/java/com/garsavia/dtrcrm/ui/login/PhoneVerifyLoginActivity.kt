/*
 * Phone-number login entry screen. It checks for an 11-character number, requests a "LOGIN"
 * verification code, and on success opens VerifyCodeActivity with the number in a "mobile" bundle
 * extra. initData builds the agreement notice with two clickable, colored spans and then sets up a
 * one-tap verification helper whose token results go to VerifyTokenListener. Another link opens
 * PwdLoginActivity.
 */
package com.garsavia.dtrcrm.ui.login

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.util.ActivityNavigator
import app.util.LogHelper
import app.util.Logger
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.account.AccountPresenter
import com.garsavia.dtrcrm.util.DictMapper
import com.garsavia.framework.base.BaseApplication
import com.garsavia.framework.base.BaseMvpActivity
import com.garsavia.framework.base.MvpView
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMTokenResultListener

class PhoneVerifyLoginActivity : BaseMvpActivity<MvpView, AccountPresenter<MvpView>>(), View.OnClickListener {


    override fun createPresenter(): AccountPresenter<MvpView> {
        return AccountPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_phone_verify_login
    }

    override fun initView() {
        super.initView()
        mTvPwdLogin = findViewById(R.id.tv_pwdLogin)
        mTvVerifyCode = findViewById(R.id.tv_verifyCode)
        mEtPhone = findViewById(R.id.et_phone)
        mTvPwdLogin.setOnClickListener(this)
        mTvVerifyCode.setOnClickListener(this)
        mTvTip = findViewById(R.id.tv_tip)
    }
    override fun initData() {
        super.initData()
 // The brackets are found by index: the first 《 is at 7 and the first 》 at 12, giving range 7 to
 // 13. The second search starts past those, finding 《 at 14 and 》 at 19, giving range 14 to 20.
 // Editing the text moves these ranges automatically, as long as it keeps two bracket pairs.
 val serviceUrlText = "登录即表明同意《用户协议》和《隐私政策》"
        val spannableString = SpannableString(serviceUrlText)

        // 定位两段《》链接文字的起止位置
        val serviceUrlStart = serviceUrlText.indexOf("《")
        val serviceUrlEnd = serviceUrlText.indexOf("》") + 1
        val protocolStart = serviceUrlText.indexOf("《", serviceUrlStart + 1)
        val protocolEnd = serviceUrlText.indexOf("》", serviceUrlEnd) + 1
        // url_service goes with the first bracketed range and url_agreement with the second, using
        // the same end-exclusive ranges as the color spans.
        DictMapper.setLinkSpan(BaseApplication.getContext().getString(R.string.url_service), spannableString, serviceUrlStart, serviceUrlEnd)
        DictMapper.setLinkSpan(BaseApplication.getContext().getString(R.string.url_agreement), spannableString, protocolStart, protocolEnd)
        val serviceUrlForegroundColorSpan = ForegroundColorSpan(resources.getColor(R.color.tab_select))
        val protocolForegroundColorSpan = ForegroundColorSpan(resources.getColor(R.color.tab_select))
        spannableString.setSpan(serviceUrlForegroundColorSpan, serviceUrlStart, serviceUrlEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(protocolForegroundColorSpan, protocolStart, protocolEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod lets the spans inside the TextView receive taps, and the transparent
        // highlight hides the pressed background.
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());
        mTvTip.setText(spannableString);
        mTvTip.setHighlightColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
        initVerifyHelper()
    }

    /**
     * Logs the first failed rule and returns false; both the login and verification-code branches
     * rely on it.
     */
    fun checkPhone(phone: String): Boolean {
        if (ValueUtil.isEmpty(phone)) {
            LogHelper.log("请输入手机号")
            return false
        }
        if (phone.length != 11) {
            LogHelper.log("请输入11位手机号")
            return false
        }
        return true
    }

    override fun onClick(v: View?) {
        // The phone is read before dispatch, so every branch sees the same value.
        val mobile = mEtPhone.text.toString()
        when (v!!.id) {
            R.id.tv_pwdLogin -> ActivityNavigator.getInstance().startActivity(this,PwdLoginActivity::class.java)

            R.id.tv_login -> if (!checkPhone(mobile)) {
                return
            }
            R.id.tv_verifyCode -> {
                if (!checkPhone(mobile)) {
                    return
                }
                //获取验证码
                getPresenter().requestVerifyCode(mobile, "LOGIN")
            }
        }
    }

    override fun onRequestSuccess(tag: String?, result: Any?) {
        super.onRequestSuccess(tag, result)
        // Only "verifycode" is handled here. The number is read from the field again when the
        // response arrives, so it must still match the requested one.
        if ("verifycode" == tag) {
            val bundle = Bundle()
            bundle.putString("mobile",mEtPhone.text.toString())
            ActivityNavigator.getInstance().startActivityWithBundle(this,VerifyCodeActivity::class.java,bundle)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    lateinit var mTvPwdLogin: TextView
    lateinit var mTvVerifyCode: TextView
    lateinit var mEtPhone: EditText
    lateinit var mTvTip: TextView
    private var verifyHelper: UMVerifyHelper? = null
    /**
     * The helper is built with this activity and a new listener, and its results arrive only
     * through that listener. checkEnvAvailable is called right after the auth info is set, so that
     * order must be kept.
     */
    fun initVerifyHelper() {
        verifyHelper = UMVerifyHelper.getInstance(this, VerifyTokenListener())
        // 一键登录SDK密钥
        val sdkInfo = "YOUR_UMVERIFY_AUTH_SDK_INFO"
        verifyHelper!!.setAuthSDKInfo(sdkInfo)
        verifyHelper!!.checkEnvAvailable(1)
    }

    /**
     * As a nested class, not an inner one, it holds no reference to the activity. Failures are
     * logged under the tag "onTokenFailed".
     */
    class VerifyTokenListener : UMTokenResultListener {
        override fun onTokenSuccess(result: String?) {
        }

        override fun onTokenFailed(result: String?) {
            Logger.logTaggedMessage("onTokenFailed", result)
        }
    }
}
