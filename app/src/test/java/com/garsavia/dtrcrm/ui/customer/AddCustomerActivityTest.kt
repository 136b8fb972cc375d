/*
 * Tests the add-customer form opened from Home's add button. Submitting without a name is refused;
 * then every field, dialog and switch is filled. Records added through the chat screen stay in the
 * form's own list and go to the server only with the customer. Deleting one of them before submit
 * leaves only the other. After RESULT_OK, Home moves its pager to the last page and lists the new
 * customer. The second test sets the server's free limit to 0 through a system property, so the
 * first add is refused and its message opens a VIP prompt.
 */
package com.garsavia.dtrcrm.ui.customer

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.TestSupport
import com.garsavia.dtrcrm.TestSupport.click
import com.garsavia.dtrcrm.TestSupport.latestDialog
import com.garsavia.dtrcrm.TestSupport.submitChat
import com.garsavia.dtrcrm.TestSupport.tapText
import com.garsavia.dtrcrm.TestSupport.text
import com.garsavia.dtrcrm.TestSupport.texts
import com.garsavia.dtrcrm.TestSupport.toastShows
import com.garsavia.dtrcrm.TestSupport.type
import com.garsavia.dtrcrm.fragment.HomeFragment
import com.garsavia.dtrcrm.ui.MainActivity
import com.garsavia.dtrcrm.ui.vip.VipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate

/** The add-customer form, its chat records, the submit check and the VIP prompt. */
@RunWith(RobolectricTestRunner::class)
class AddCustomerActivityTest {

    /** Adds a record through the chat screen opened from the form, which hands it back unposted. */
    private fun addChat(form: AddCustomerActivity, content: String) {
        // The chat screen opens for a result; submitChat fills and submits it, and its result is
        // passed back to the form.
        form.click(R.id.tv_addChat)
        val started = shadowOf(form).nextStartedActivityForResult
        val chat = submitChat(started.intent, content)
        shadowOf(form).receiveResult(started.intent, shadowOf(chat).resultCode, shadowOf(chat).resultIntent)
        // Idling lets the form add the returned record to its list before the next step.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun addsCustomerWithItsRecordsAndHomeShowsAll() {
        val token = TestSupport.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.findFragmentByTag("首页") as HomeFragment
        // Home's tv_add starts the form for a result; the captured intent is reused later to
        // deliver that result back.
        home.requireView().click(R.id.tv_add)
        val started = shadowOf(main).nextStartedActivityForResult
        val form = Robolectric.buildActivity(AddCustomerActivity::class.java, started.intent).setup().get()
        val submit = form.findViewById<View>(R.id.tv_right_btn)

        submit.performClick()
        // The name check comes first, before any other field is looked at.
        toastShows("请输入名字")

        form.type(R.id.et_name, "王五")
        // The "先生" option is stored as gender "1".
        tapText(form.findViewById(R.id.radio_sex), "先生")
        form.click(R.id.tv_birthday)
        // Confirming the birthday dialog unchanged stores today's date.
        latestDialog().click(R.id.tv_confirm)
        // Each row opens a list dialog; the chosen labels are stored as the codes level "1",
        // relation "2" and communication_status "2" in the expected map.
        for ((row, label) in listOf(R.id.rl_rank to "非常重要", R.id.rl_relationship to "朋友介绍", R.id.rl_chat_status to "有意向")) {
            form.click(row)
            tapText(latestDialog(), label)
        }
        form.click(R.id.switch_potential_customer)
        // Both switches, once on, are stored as "1".
        form.click(R.id.switch_whethe_join)
        form.type(R.id.et_member_pv, "300")
        form.click(R.id.rl_join_time)
        latestDialog().click(R.id.tv_confirm)
        form.type(R.id.et_remark, "老客户")

        addChat(form, "甲")
        addChat(form, "乙")
        val records = form.findViewById<RecyclerView>(R.id.rcv_chat_record)
        assertEquals(2, records.adapter!!.itemCount)
        // Position 0 holds the first record, "甲", so deleting it after confirming leaves "乙".
        records.findViewHolderForAdapterPosition(0)!!.itemView.click(R.id.im_delete)
        latestDialog().click(R.id.tv_confirm)
        assertEquals(1, records.adapter!!.itemCount)

        submit.performClick()
        // Submit posts the customer and its records and then finishes, so the wait also covers the
        // requests.
        TestSupport.idleUntil("form closes") { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        // The account has only this customer, so it is the first element of customers/all.
        val c = TestSupport.post("customers/all", mapOf(), token).getAsJsonArray("data")[0].asJsonObject
        val today = LocalDate.now().toString()
        val expected = mapOf("real_name" to "王五", "gender" to "1", "birthday" to today, "level" to "1",
            "relation" to "2", "communication_status" to "2", "is_potential_merchant" to "1", "is_member" to "1",
            "member_pv" to "300", "be_member_at" to today, "remark" to "老客户")
        // Only the listed keys are compared, each read as a string.
        assertEquals(expected, expected.mapValues { c.get(it.key).asString })
        // Only the kept record, sent with the customer (none was posted before).
        val chats = TestSupport.post("communications", mapOf(), token).getAsJsonObject("data").getAsJsonArray("data")
        assertEquals(listOf("乙"), chats.map { it.asJsonObject.get("content").asString })

        // Home goes to 全部 and lists the new customer.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null)
        val pager = home.requireView().findViewById<ViewPager>(R.id.viewPager)
        // Index 4 is Home's fifth pager page.
        assertEquals(4, pager.currentItem)
        // The list on that page loads asynchronously, so the test waits for the name to appear in
        // the pager's texts.
        TestSupport.idleUntil("new customer on 全部") { texts(pager).contains("王五") }
    }

    @Test
    fun past99TheServersMessageOpensVip() {
        TestSupport.signIn()
        // The server reads this property within the same JVM; 0 makes even the first add exceed
        // the limit, and the finally block removes it so other tests are unaffected.
        System.setProperty("crm.server.freeLimit", "0")
        try {
            // Built without an intent; the form is not reached through Home here.
            val form = Robolectric.buildActivity(AddCustomerActivity::class.java).setup().get()
            form.type(R.id.et_name, "王五")
            val submit = form.findViewById<View>(R.id.tv_right_btn)
            submit.performClick()
            // Submit is disabled while the request is in flight and enabled again once the
            // response is handled, which is what the wait below watches for.
            assertFalse(submit.isEnabled)
            TestSupport.idleUntil("VIP prompt") { submit.isEnabled }
            val dialog = latestDialog()
            // The dialog shows the server's message, which contains the limit of 0.
            assertEquals("免费版最多添加0个客户，请开通VIP会员", dialog.text(R.id.tv_content))
            dialog.click(R.id.tv_confirm)
            // Confirming the prompt starts VipActivity.
            assertEquals(VipActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        } finally {
            System.clearProperty("crm.server.freeLimit")
        }
    }
}
