/*
 * Buys VIP through VipActivity with a signed-in account. The plan is loaded from the server, then
 * Alipay is tried unpaid and paid through PayTask's test answer, and the WeChat path is checked up
 * to the SDK's sendReq log line. The second test builds the intents a WeChat payment answer
 * arrives as at WXPayEntryActivity. It checks that success reaches the open VipActivity and ends
 * it with RESULT_OK, while failures toast and close without starting anything.
 */
package com.garsavia.dtrcrm.ui.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alipay.sdk.app.PayTask
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.TestSupport
import com.garsavia.dtrcrm.TestSupport.click
import com.garsavia.dtrcrm.TestSupport.text
import com.garsavia.dtrcrm.TestSupport.toastShows
import com.garsavia.dtrcrm.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Buying VIP against the backend stand-in; the payment stand-ins never pay. */
@RunWith(RobolectricTestRunner::class)
class VipActivityTest {

    @Test
    fun plansAlipayUnpaidAndWeChatRequest() {
        TestSupport.signIn()
        val vip = Robolectric.buildActivity(VipActivity::class.java).setup().get()
        // The plan loads asynchronously, and once the price reads 99 the other labels are filled
        // too.
        TestSupport.idleUntil("plan") { vip.text(R.id.tv_price) == "99元" }
        assertEquals("VIP会员有效期1年", vip.text(R.id.tv_during))
        assertEquals("立即开通 99/年", vip.text(R.id.tv_buy))

        vip.click(R.id.rl_pay_ali)
        // Choosing a method shows its check mark and hides the other one.
        assertEquals(View.VISIBLE, vip.findViewById<View>(R.id.im_ali_select).visibility)
        assertEquals(View.GONE, vip.findViewById<View>(R.id.im_wx_select).visibility)
        vip.click(R.id.tv_buy)
        // With no test answer set, the Alipay result is not a payment, so the screen toasts and
        // stays open.
        toastShows("支付失败")
        assertFalse(vip.isFinishing)

        vip.click(R.id.rl_pay_wx)
        vip.click(R.id.tv_buy)
        // No WeChat app runs here, so the only sign the request went out is the SDK's sendReq log
        // line.
        TestSupport.idleUntil("the pay request at the WeChat SDK") {
            ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq") }
        }

        // Only Alipay's "9000" counts as paid: then the screen closes with RESULT_OK.
        vip.click(R.id.rl_pay_ali)
        PayTask.setAnswerForTest(mapOf("resultStatus" to "9000", "result" to "{}"))
        try {
            vip.click(R.id.tv_buy)
            TestSupport.idleUntil("paid") { vip.isFinishing }
        } finally {
            // The answer is cleared even when the wait fails, so later tests never start out paid.
            PayTask.setAnswerForTest(null)
        }
        assertEquals(Activity.RESULT_OK, shadowOf(vip).resultCode)
    }

    /** The intent WeChat answers a payment with, as the SDK reads it. */
    private fun payResult(errCode: Int) = Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity::class.java)
        .putExtras(Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it) })
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"))

    @Test
    fun weChatPayResultScreen() {
        TestSupport.signIn()
        // The controller is kept so newIntent can deliver the later start to this same screen.
        val vip = Robolectric.buildActivity(VipActivity::class.java).setup()
        val paid = Robolectric.buildActivity(WXPayEntryActivity::class.java, payResult(BaseResp.ErrCode.ERR_OK)).setup().get()
        assertTrue(paid.isFinishing)
        // VipActivity is singleTask: the start reaches the open one, which closes with RESULT_OK.
        val started = shadowOf(paid).nextStartedActivity
        assertEquals(VipActivity::class.java.name, started.component!!.className)
        vip.newIntent(started)
        assertTrue(vip.get().isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(vip.get()).resultCode)

        // A cancelled or failed payment says so (once the last toast's turn is over) and closes.
        for (code in listOf(BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM)) {
            TestSupport.looper.idleFor(Duration.ofSeconds(3))
            // lateinit lets the activity built inside the toastAfter block be checked after the
            // block.
            lateinit var failed: WXPayEntryActivity
            assertEquals("支付失败", TestSupport.toastAfter {
                failed = Robolectric.buildActivity(WXPayEntryActivity::class.java, payResult(code)).setup().get()
            })
            assertTrue(failed.isFinishing)
            // Unlike success, a failure starts no screen.
            assertNull(shadowOf(failed).nextStartedActivity)
        }
    }
}
