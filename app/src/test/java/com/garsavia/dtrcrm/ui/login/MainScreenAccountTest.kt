/*
 * Tests sign-out from the profile tab and the update prompt MainActivity shows when it opens. The
 * latest version and whether the update is compulsory are set as crm.server system properties
 * before the screen is built. serverCurrentAgain clears them after every test. prompt opens a
 * fresh MainActivity and polls for a ConfirmDialog shown after that point, returning null if none
 * appears within 2 s.
 */
package com.garsavia.dtrcrm.ui.login

import android.content.Context
import android.content.Intent
import android.view.View
import app.ui.dialog.ConfirmDialog
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.TestSupport
import com.garsavia.dtrcrm.TestSupport.click
import com.garsavia.dtrcrm.TestSupport.looper
import com.garsavia.dtrcrm.TestSupport.next
import com.garsavia.dtrcrm.TestSupport.openMain
import com.garsavia.dtrcrm.TestSupport.text
import com.garsavia.dtrcrm.ui.CommonWebViewActivity
import com.garsavia.dtrcrm.ui.MainActivity
import com.garsavia.dtrcrm.util2.SessionPrefs
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** On the main screen: signing out from the profile tab, and the update prompt. */
@RunWith(RobolectricTestRunner::class)
class MainScreenAccountTest {

    @After
    fun serverCurrentAgain() {
        System.clearProperty("crm.server.latestVersion")
        System.clearProperty("crm.server.updateMust")
    }

    @Test
    fun signOut() {
        val token = TestSupport.signIn()
        val app = RuntimeEnvironment.getApplication()
        val jpush = app.getSharedPreferences("jpush", Context.MODE_PRIVATE)
        // The alias entry is seeded so the test can see sign-out remove it.
        jpush.edit().putString("alias", "user").commit()
        val main = openMain(R.id.ll_tab_mine)
        // An agreement page is opened first to check that sign-out finishes it as well as main.
        val page = main.click(R.id.tv_agreement).next(CommonWebViewActivity::class.java)
        // Each call taps the logout row and returns the newest dialog.
        fun dialog() = main.click(R.id.rl_logout).let { ShadowDialog.getLatestDialog() as ConfirmDialog }

        // Cancel keeps the same token and leaves main open.
        assertEquals("是否退出登录", dialog().click(R.id.tv_cancel).text(R.id.tv_content))
        assertTrue(token == SessionPrefs.getToken() && !main.isFinishing)

        dialog().click(R.id.tv_confirm)
        // Confirm clears the token to an empty string and removes the alias. It finishes every
        // open screen and starts the SMS sign-in screen in a new task.
        assertTrue(SessionPrefs.getToken() == "" && !jpush.contains("alias") && main.isFinishing && page.isFinishing)
        val signIn = shadowOf(app).nextStartedActivity
        assertEquals(PhoneVerifyLoginActivity::class.java.name, signIn.component!!.className)
        assertTrue(signIn.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    /** The prompt the main screen shows within 2 s with the server at [latest], if any. */
    private fun prompt(latest: String, must: Int): Pair<MainActivity, ConfirmDialog?> {
        System.setProperty("crm.server.latestVersion", latest)
        System.setProperty("crm.server.updateMust", must.toString())
        // Dialogs shown before this launch are skipped by count, so a dialog left from an earlier
        // prompt call is never taken for this one.
        val shown = ShadowDialog.getShownDialogs().size
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Polls the looper every 10 ms for up to 2 s of wall time, because the version answer
        // arrives asynchronously.
        val end = System.currentTimeMillis() + 2000
        while (System.currentTimeMillis() < end) {
            looper.idle()
            ShadowDialog.getShownDialogs().drop(shown).filterIsInstance<ConfirmDialog>().firstOrNull()?.let { return main to it }
            Thread.sleep(10)
        }
        return main to null
    }

    @Test
    fun updatePrompt() {
        TestSupport.signIn()
        // 1.0.1 with must 0 gives an optional prompt that keeps its cancel button.
        val (_, optional) = prompt("1.0.1", 0)
        assertEquals("发现新版本 V1.0.1", optional!!.text(R.id.tv_content))
        assertEquals(View.VISIBLE, optional.findViewById<View>(R.id.tv_cancel).visibility)

        val (main, must) = prompt("1.2", 1)
        // A compulsory update hides cancel, and confirm opens that version's download URL in a
        // browser.
        assertEquals(View.GONE, must!!.findViewById<View>(R.id.tv_cancel).visibility)
        must.click(R.id.tv_confirm)
        val browser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("http://127.0.0.1:${TestSupport.port}/download/app-1.2.apk", browser.dataString)

        // A latest version of 1.0.0 shows no prompt within 2 s, even with must set to 1.
        assertNull(prompt("1.0.0", 1).second)
    }
}
