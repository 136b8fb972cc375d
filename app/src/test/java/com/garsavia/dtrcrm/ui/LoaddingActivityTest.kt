package com.garsavia.dtrcrm.ui

import android.os.Looper
import com.garsavia.dtrcrm.ui.login.PhoneVerifyLoginActivity
import com.garsavia.dtrcrm.util2.SessionPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
}
