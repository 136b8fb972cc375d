/*
 * Covers the password screen opened two ways. From the password sign-in screen's forgot link, a
 * successful change signs in and moves on to MainActivity; from the profile tab, it only closes.
 * account makes a fresh mobile number and signs it in first. fillIn requests an SMS code and types
 * the one CrmServer recorded, and passwordWorks checks a password straight against the login
 * endpoint, so each test checks the stored result as well as the UI.
 */
package com.garsavia.dtrcrm.ui.login

import android.view.View
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.TestSupport
import com.garsavia.dtrcrm.TestSupport.click
import com.garsavia.dtrcrm.TestSupport.idleUntil
import com.garsavia.dtrcrm.TestSupport.looper
import com.garsavia.dtrcrm.TestSupport.next
import com.garsavia.dtrcrm.TestSupport.openMain
import com.garsavia.dtrcrm.TestSupport.started
import com.garsavia.dtrcrm.TestSupport.text
import com.garsavia.dtrcrm.TestSupport.toastAfter
import com.garsavia.dtrcrm.TestSupport.type
import com.garsavia.dtrcrm.server.CrmServer
import com.garsavia.dtrcrm.ui.MainActivity
import com.garsavia.dtrcrm.util2.SessionPrefs
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The password is reset from the sign-in screens, or changed from the profile tab. */
@RunWith(RobolectricTestRunner::class)
class ChangePwdActivityTest {

    private fun account(): String = TestSupport.newMobile().also { TestSupport.signIn(it) }

    private fun fillIn(screen: ChangePwdActivity, mobile: String, password: String) {
        screen.click(R.id.tv_verifyCode)
        // Once the request is answered, the button label turns into a countdown whose first value
        // is 60.
        idleUntil("the code") { screen.text(R.id.tv_verifyCode) == "重新获取(60)" }
        // CrmServer keeps the last code sent to each number, so the real code is typed.
        screen.type(R.id.et_verifyCode, CrmServer.lastCode(mobile)!!).type(R.id.et_password, password)
    }

    private fun passwordWorks(mobile: String, password: String) =
        TestSupport.post("auth/login", mapOf("mobile" to mobile, "password" to password, "type" to "PASSWORD")).get("code").asString == "200"

    @Test
    fun resetFromSignInThenSignsInWithIt() {
        val mobile = account()
        // An empty token signs the app out again before the sign-in screens open.
        SessionPrefs.setToken("")
        val pwdLogin = Robolectric.buildActivity(PwdLoginActivity::class.java).setup().get().click(R.id.tv_forgetPwd)
        val screen = pwdLogin.next(ChangePwdActivity::class.java).type(R.id.et_phone, mobile)
        assertEquals("修改密码", screen.text(R.id.tv_title))
        // Five digits fail the code check. With a six-digit code, a letters-only password is then
        // refused, while abc123 is accepted later.
        assertEquals("验证码格式错误", toastAfter { screen.type(R.id.et_verifyCode, "12345").click(R.id.tv_login) })
        assertEquals("密码格式错误", toastAfter { screen.type(R.id.et_verifyCode, "123456").type(R.id.et_password, "abcdef").click(R.id.tv_login) })

        // The code button counts down from 60 and meanwhile asks for nothing (no loading shown).
        fillIn(screen, mobile, "abc123")
        // One second after the request the label reads 59. A tap during the countdown shows no new
        // dialog, so no request is sent.
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("重新获取(59)", screen.text(R.id.tv_verifyCode))
        val dialogs = ShadowDialog.getShownDialogs().size
        screen.click(R.id.tv_verifyCode)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        // After the remaining time the label drops the count, ready for a new request.
        looper.idleFor(Duration.ofSeconds(60))
        assertEquals("重新获取", screen.text(R.id.tv_verifyCode))

        assertEquals("修改密码成功", toastAfter { screen.click(R.id.tv_login) })
        assertTrue(passwordWorks(mobile, "abc123"))
        assertEquals(MainActivity::class.java.name, screen.started()!!.component!!.className)
        // Success here finishes both sign-in screens and leaves a non-empty token stored.
        assertTrue(screen.isFinishing && pwdLogin.isFinishing && SessionPrefs.getToken().isNotEmpty())
    }

    @Test
    fun changeFromProfileTabOnlyCloses() {
        val mobile = account()
        val main = openMain(R.id.ll_tab_mine)
        idleUntil("the profile") { main.text(R.id.tv_name).isNotEmpty() }
        val screen = main.click(R.id.rl_change_pwd).next(ChangePwdActivity::class.java)
        // Opened from the profile, the screen carries the other title and the signed-in number,
        // which is filled in and cannot take focus.
        assertEquals("忘记密码", screen.text(R.id.tv_title))
        assertEquals(mobile, screen.text(R.id.et_phone))
        assertFalse(screen.findViewById<View>(R.id.et_phone).isFocusable)

        fillIn(screen, mobile, "xyz789")
        // A wrong code keeps the screen open and the old password in force; the real code then
        // succeeds.
        assertEquals("验证码错误", toastAfter { screen.type(R.id.et_verifyCode, "000000").click(R.id.tv_login) })
        assertFalse(screen.isFinishing || passwordWorks(mobile, "xyz789"))
        screen.type(R.id.et_verifyCode, CrmServer.lastCode(mobile)!!)
        assertEquals("修改密码成功", toastAfter { screen.click(R.id.tv_login) })
        // From the profile tab, success only finishes this screen: nothing is started and main
        // stays open.
        assertTrue(screen.isFinishing && !main.isFinishing && screen.started() == null)
        assertTrue(passwordWorks(mobile, "xyz789"))
    }
}
