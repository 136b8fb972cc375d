/*
 * Signs in through the real screens against the test server, once by SMS code and once by
 * password, and follows the clickable links in the sign-in screen's tip text. assertSignedIn waits
 * for the last screen to start MainActivity. It then asks user/info which number the stored token
 * belongs to, and checks that every screen in the chain has finished. Codes are read back from
 * CrmServer.
 */
package com.garsavia.dtrcrm.ui.login

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.TestSupport
import com.garsavia.dtrcrm.TestSupport.click
import com.garsavia.dtrcrm.TestSupport.idleUntil
import com.garsavia.dtrcrm.TestSupport.next
import com.garsavia.dtrcrm.TestSupport.started
import com.garsavia.dtrcrm.TestSupport.text
import com.garsavia.dtrcrm.TestSupport.toastAfter
import com.garsavia.dtrcrm.TestSupport.type
import com.garsavia.dtrcrm.server.CrmServer
import com.garsavia.dtrcrm.ui.CommonWebViewActivity
import com.garsavia.dtrcrm.ui.MainActivity
import com.garsavia.dtrcrm.util2.SessionPrefs
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sign-in by SMS code and by password; the sign-in screen's agreement links. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private fun signInScreen() = TestSupport.port.let { Robolectric.buildActivity(PhoneVerifyLoginActivity::class.java).setup().get() }

    private fun assertSignedIn(mobile: String, vararg screens: Activity) {
        // The last screen's started() becomes non-null once the server's answer makes it start
        // MainActivity.
        idleUntil("the sign-in answer") { screens.last().started() != null }
        assertEquals(MainActivity::class.java.name, screens.last().started()!!.component!!.className)
        assertEquals(mobile, TestSupport.post("user/info", emptyMap(), SessionPrefs.getToken()).getAsJsonObject("data").get("mobile").asString)
        screens.forEach { assertTrue(it.isFinishing) }
    }

    @Test
    fun smsCodeSignIn() {
        val mobile = TestSupport.newMobile()
        val login = signInScreen()
        // An empty number and a ten-digit number are both refused with a toast, and the server
        // holds no code for the full number afterwards.
        assertEquals("请输入手机号", toastAfter { login.click(R.id.tv_verifyCode) })
        assertEquals("请输入11位手机号", toastAfter { login.type(R.id.et_phone, mobile.drop(1)).click(R.id.tv_verifyCode) })
        assertNull(CrmServer.lastCode(mobile))
        login.type(R.id.et_phone, mobile).click(R.id.tv_verifyCode)
        // The code request has succeeded once the login screen starts VerifyCodeActivity with the
        // number as its mobile extra.
        idleUntil("the code request") { login.started() != null }
        val code = CrmServer.lastCode(mobile)!!
        val verify = login.next(VerifyCodeActivity::class.java)
        assertEquals(mobile, verify.intent.getStringExtra("mobile"))

        // Picks a code that always differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000. Typing a full code submits it without any button.
        assertEquals("验证码错误", toastAfter { verify.type(R.id.et_code, if (code == "000000") "111111" else "000000") })
        assertFalse(verify.started() != null || verify.isFinishing)
        verify.type(R.id.et_code, code)
        assertSignedIn(mobile, login, verify)
    }

    @Test
    fun passwordSignIn() {
        val mobile = TestSupport.newMobile()
        TestSupport.signIn(mobile)
        // The password is set through the server's reset endpoints rather than the UI, which gives
        // the account the known password abc123.
        TestSupport.post("auth/sms", mapOf("mobile" to mobile, "type" to "RESET_PASSWORD"))
        TestSupport.post("auth/password", mapOf("mobile" to mobile, "code" to CrmServer.lastCode(mobile), "password" to "abc123"))
        SessionPrefs.setToken("")
        val login = signInScreen().click(R.id.tv_pwdLogin)
        val pwd = login.next(PwdLoginActivity::class.java).type(R.id.et_phone, mobile).type(R.id.et_password, "abc124")

        // abc124 is off by one character; the refusal starts nothing and stores no token.
        assertEquals("账号或密码错误", toastAfter { pwd.click(R.id.tv_login) })
        assertTrue(pwd.started() == null && SessionPrefs.getToken() == "")
        pwd.type(R.id.et_password, "abc123").click(R.id.tv_login)
        assertSignedIn(mobile, login, pwd)
    }

    /** Each 《》 link opens its page with its title. */
    @Test
    fun agreementLinksOpenTheirPages() {
        val tip = signInScreen().findViewById<TextView>(R.id.tv_tip)
        val text = tip.text as Spanned
        val app = RuntimeEnvironment.getApplication()
        // Each ClickableSpan is clicked in text order. The intent it starts is built into a
        // CommonWebViewActivity to read its title and the URL its WebView loaded.
        val pages = text.getSpans(0, text.length, ClickableSpan::class.java).map { span ->
            span.onClick(tip)
            val page = Robolectric.buildActivity(CommonWebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            page.text(R.id.tv_title) to shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        }
        // The pairs follow the links' order in the text, and each title goes with a different
        // string resource.
        assertEquals(listOf("用户协议" to app.getString(R.string.url_service), "隐私政策" to app.getString(R.string.url_agreement)), pages)
    }
}
