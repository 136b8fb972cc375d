package com.garsavia.dtrcrm.ui.customer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.TestSupport
import com.garsavia.dtrcrm.fragment.HomeFragment
import com.garsavia.dtrcrm.ui.MainActivity
import com.garsavia.dtrcrm.ui.chat.AddChatActivity
import com.garsavia.dtrcrm.ui.vip.VipActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.util.concurrent.TimeUnit

/** Job 10: the add-customer form, its chat records, the submit check and the VIP prompt. */
@RunWith(RobolectricTestRunner::class)
class AddCustomerActivityTest {

    companion object {
        fun views(v: View): List<View> =
            listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

        fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

        /** Taps the row showing [text] (the text itself or its nearest clickable parent). */
        fun tapText(root: View, text: String) {
            var v: View = views(root).first { it is TextView && it.text.toString() == text }
            while (!v.hasOnClickListeners()) v = v.parent as View
            v.performClick()
        }

        fun latestDialog(): View {
            ShadowLooper.idleMainLooper()
            return ShadowDialog.getLatestDialog().window!!.decorView
        }

        /** The toast facade writes into the toast's own view. */
        fun toastShows(text: String) = TestSupport.idleUntil("toast $text") {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString() == text
        }

        /** The toast queue outlives a test, the looper's messages don't: let it empty. */
        fun drainToasts() = ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)

        /** Fills in and submits the chat screen that [started] opens. */
        fun submitChat(started: Intent, content: String): AddChatActivity {
            val chat = Robolectric.buildActivity(AddChatActivity::class.java, started).setup().get()
            chat.findViewById<View>(R.id.rl_chat_type).performClick()
            tapText(latestDialog(), "电话")
            chat.findViewById<EditText>(R.id.et_content).setText(content)
            chat.findViewById<View>(R.id.tv_right_btn).performClick()
            return chat
        }
    }

    @After
    fun after() = drainToasts()

    /** Adds a record through the chat screen opened from the form, which hands it back unposted. */
    private fun addChat(form: AddCustomerActivity, content: String) {
        form.findViewById<View>(R.id.tv_addChat).performClick()
        val started = shadowOf(form).nextStartedActivityForResult
        val chat = submitChat(started.intent, content)
        shadowOf(form).receiveResult(started.intent, shadowOf(chat).resultCode, shadowOf(chat).resultIntent)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun addsCustomerWithItsRecordsAndHomeShowsAll() {
        val token = TestSupport.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.findFragmentByTag("首页") as HomeFragment
        home.requireView().findViewById<View>(R.id.tv_add).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        val form = Robolectric.buildActivity(AddCustomerActivity::class.java, started.intent).setup().get()
        val submit = form.findViewById<View>(R.id.tv_right_btn)

        submit.performClick()
        toastShows("请输入名字")

        form.findViewById<EditText>(R.id.et_name).setText("王五")
        tapText(form.findViewById(R.id.radio_sex), "先生")
        form.findViewById<View>(R.id.tv_birthday).performClick()
        latestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        for ((row, label) in listOf(R.id.rl_rank to "非常重要", R.id.rl_relationship to "朋友介绍", R.id.rl_chat_status to "有意向")) {
            form.findViewById<View>(row).performClick()
            tapText(latestDialog(), label)
        }
        form.findViewById<View>(R.id.switch_potential_customer).performClick()
        form.findViewById<View>(R.id.switch_whethe_join).performClick()
        form.findViewById<EditText>(R.id.et_member_pv).setText("300")
        form.findViewById<View>(R.id.rl_join_time).performClick()
        latestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        form.findViewById<EditText>(R.id.et_remark).setText("老客户")

        addChat(form, "甲")
        addChat(form, "乙")
        val records = form.findViewById<RecyclerView>(R.id.rcv_chat_record)
        assertEquals(2, records.adapter!!.itemCount)
        records.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.im_delete).performClick()
        latestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(1, records.adapter!!.itemCount)

        submit.performClick()
        TestSupport.idleUntil("form closes") { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        val c = TestSupport.post("customers/all", mapOf(), token).getAsJsonArray("data")[0].asJsonObject
        val today = LocalDate.now().toString()
        val expected = mapOf("real_name" to "王五", "gender" to "1", "birthday" to today, "level" to "1",
            "relation" to "2", "communication_status" to "2", "is_potential_merchant" to "1", "is_member" to "1",
            "member_pv" to "300", "be_member_at" to today, "remark" to "老客户")
        assertEquals(expected, expected.mapValues { c.get(it.key).asString })
        // Only the kept record, sent with the customer (none was posted before).
        val chats = TestSupport.post("communications", mapOf(), token).getAsJsonObject("data").getAsJsonArray("data")
        assertEquals(listOf("乙"), chats.map { it.asJsonObject.get("content").asString })

        // Home goes to 全部 and lists the new customer.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null)
        val pager = home.requireView().findViewById<ViewPager>(R.id.viewPager)
        assertEquals(4, pager.currentItem)
        TestSupport.idleUntil("new customer on 全部") { texts(pager).contains("王五") }
    }

    @Test
    fun past99TheServersMessageOpensVip() {
        TestSupport.signIn()
        System.setProperty("crm.server.freeLimit", "0")
        try {
            val form = Robolectric.buildActivity(AddCustomerActivity::class.java).setup().get()
            form.findViewById<EditText>(R.id.et_name).setText("王五")
            val submit = form.findViewById<View>(R.id.tv_right_btn)
            submit.performClick()
            assertFalse(submit.isEnabled)
            TestSupport.idleUntil("VIP prompt") { submit.isEnabled }
            val dialog = latestDialog()
            assertEquals("免费版最多添加0个客户，请开通VIP会员", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
            dialog.findViewById<View>(R.id.tv_confirm).performClick()
            assertEquals(VipActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        } finally {
            System.clearProperty("crm.server.freeLimit")
        }
    }
}
