package com.garsavia.dtrcrm.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.TestSupport
import com.garsavia.dtrcrm.fragment.HomeFragment
import com.garsavia.dtrcrm.ui.login.PhoneVerifyLoginActivity
import com.garsavia.dtrcrm.util2.SessionPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 1: after 800 ms the splash opens sign-in without a stored token, the main screen with one. */
@RunWith(RobolectricTestRunner::class)
class LoaddingActivityTest {

    private fun splashOpens(token: String): String {
        SessionPrefs.setToken(token)
        val splash = Robolectric.buildActivity(LoaddingActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        assertFalse(splash.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun routesByStoredToken() {
        assertEquals(PhoneVerifyLoginActivity::class.java.name, splashOpens(""))
        assertEquals(MainActivity::class.java.name, splashOpens("token"))
    }

    private fun texts(view: View): List<String> =
        if (view is TextView) listOf(view.text.toString())
        else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else emptyList()

    /** The app starts: the sign-in screen inflates, and the main screen shows its tabs and Home's five. */
    @Test
    fun startsIntoSignInAndMainScreens() {
        val login = Robolectric.buildActivity(PhoneVerifyLoginActivity::class.java).setup().get()
        for (id in listOf(R.id.et_phone, R.id.tv_verifyCode, R.id.tv_pwdLogin, R.id.tv_tip)) {
            assertNotNull(login.findViewById<View>(id))
        }
        TestSupport.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("首页", main.findViewById<TextView>(R.id.tv_tab_home).text.toString())
        assertEquals("沟通", main.findViewById<TextView>(R.id.tv_tab_chat).text.toString())
        assertEquals("我的", main.findViewById<TextView>(R.id.tv_tab_mine).text.toString())
        val home = main.supportFragmentManager.findFragmentByTag("首页") as HomeFragment
        assertTrue(texts(home.requireView()).containsAll(listOf("今天沟通", "明天沟通", "4天未沟通", "7天未沟通", "全部")))
    }
}
