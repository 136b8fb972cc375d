package com.garsavia.dtrcrm.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.TestSupport
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Job 15: feedback is sent to the backend stand-in; empty content sends nothing. */
@RunWith(RobolectricTestRunner::class)
class FeedBackActivityTest {

    @Test
    fun emptySendsNothingContentIsSubmittedAndTheScreenCloses() {
        TestSupport.signIn()
        val screen = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.tv_submit).performClick()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertNull(ShadowToast.getLatestToast())
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.et_content).setText("希望能导出客户")
        screen.findViewById<View>(R.id.tv_submit).performClick()
        TestSupport.idleUntil("feedback sent") {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            screen.isFinishing && (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString() == "意见反馈成功"
        }
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS)
    }
}
