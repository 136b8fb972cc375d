/*
 * Checks the splash screen's routing and that the sign-in and main screens inflate. splashOpens
 * stores a token in SessionPrefs before building the splash. It then brackets the 800 ms delay: at
 * 700 ms nothing has started, and at 900 ms the splash is finishing. It returns the class name of
 * the screen the splash started. The second test signs in before building the main screen and
 * checks the tab labels and the Home fragment's section titles.
 */
package com.garsavia.dtrcrm.ui

import android.view.View
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.TestSupport
import com.garsavia.dtrcrm.TestSupport.looper
import com.garsavia.dtrcrm.TestSupport.text
import com.garsavia.dtrcrm.TestSupport.texts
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

/** After 800 ms the splash opens sign-in without a stored token, the main screen with one. */
@RunWith(RobolectricTestRunner::class)
class LoaddingActivityTest {

    private fun splashOpens(token: String): String {
        SessionPrefs.setToken(token)
        val splash = Robolectric.buildActivity(LoaddingActivity::class.java).setup().get()
        // 700 ms is short of the delay, so no activity may have started yet.
        looper.idleFor(Duration.ofMillis(700))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        assertFalse(splash.isFinishing)
        // A further 200 ms brings the total to 900 ms, past the delay.
        looper.idleFor(Duration.ofMillis(200))
        assertTrue(splash.isFinishing)
        // The started intent must name a component; the `!!` fails the test otherwise.
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun routesByStoredToken() {
        assertEquals(PhoneVerifyLoginActivity::class.java.name, splashOpens(""))
        // Both calls share one SessionPrefs, so each setToken replaces the previous value.
        assertEquals(MainActivity::class.java.name, splashOpens("token"))
    }

    /** The app starts: the sign-in screen inflates, and the main screen shows its tabs and Home's five. */
    @Test
    fun startsIntoSignInAndMainScreens() {
        val login = Robolectric.buildActivity(PhoneVerifyLoginActivity::class.java).setup().get()
        // These views are only checked for presence, which shows that the sign-in layout inflated.
        for (id in listOf(R.id.et_phone, R.id.tv_verifyCode, R.id.tv_pwdLogin, R.id.tv_tip)) {
            assertNotNull(login.findViewById<View>(id))
        }
        // The main screen is built only after sign-in, so it opens with a session.
        TestSupport.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling lets the tab fragments attach and Home fill in its titles.
        looper.idle()
        assertEquals("首页", main.text(R.id.tv_tab_home))
        assertEquals("沟通", main.text(R.id.tv_tab_chat))
        assertEquals("我的", main.text(R.id.tv_tab_mine))
        // Fragments are registered under their tab labels, here "首页".
        val home = main.supportFragmentManager.findFragmentByTag("首页") as HomeFragment
        assertTrue(texts(home.requireView()).containsAll(listOf("今天沟通", "明天沟通", "4天未沟通", "7天未沟通", "全部")))
    }
}
