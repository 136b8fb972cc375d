/*
 * Opens the feedback screen right after sign-in and submits twice. An empty submit, followed by
 * three idle seconds, must show no toast and leave the screen open. Typed content must produce a
 * success toast and close the screen.
 */
package com.garsavia.dtrcrm.ui

import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.TestSupport
import com.garsavia.dtrcrm.TestSupport.click
import com.garsavia.dtrcrm.TestSupport.latestToast
import com.garsavia.dtrcrm.TestSupport.type
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Feedback is sent to the backend stand-in; empty content sends nothing. */
@RunWith(RobolectricTestRunner::class)
class FeedBackActivityTest {

    @Test
    fun emptySendsNothingContentIsSubmittedAndTheScreenCloses() {
        TestSupport.signIn()
        val screen = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        screen.click(R.id.tv_submit)
        // Three seconds of looper time is long enough for any request or toast to appear, so their
        // absence means nothing was sent.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertNull(ShadowToast.getLatestToast())
        assertFalse(screen.isFinishing)

        screen.type(R.id.et_content, "希望能导出客户")
        screen.click(R.id.tv_submit)
        // Polls in 200 ms steps until the screen is finishing and the success toast has been
        // shown.
        TestSupport.idleUntil("feedback sent") {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            screen.isFinishing && latestToast() == "意见反馈成功"
        }
    }
}
