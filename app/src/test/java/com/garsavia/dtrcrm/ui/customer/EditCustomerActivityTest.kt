/*
 * Tests the customer screen opened with a CustomerBean or a ChatBean extra. The first test checks
 * the detail tab's labels, the next-contact text and color for future, past and today, saving, and
 * clearing the next contact. It ends with a day count across a daylight-saving gap. The second
 * opens from a chat record and checks that the chat tab shows only that customer's records and
 * that the detail tab loads by the chat's customer_id. It also checks that adding a record reloads
 * the list and its count, and that saving only the remark keeps the next contact.
 */
package com.garsavia.dtrcrm.ui.customer

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.TestSupport
import com.garsavia.dtrcrm.TestSupport.click
import com.garsavia.dtrcrm.TestSupport.latestDialog
import com.garsavia.dtrcrm.TestSupport.submitChat
import com.garsavia.dtrcrm.TestSupport.text
import com.garsavia.dtrcrm.TestSupport.texts
import com.garsavia.dtrcrm.TestSupport.toastShows
import com.garsavia.dtrcrm.TestSupport.type
import com.garsavia.dtrcrm.bean.chat.ChatBean
import com.garsavia.dtrcrm.bean.costomer.CustomerBean
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** The customer screen's detail tab, next contact and chat tab. */
@RunWith(RobolectricTestRunner::class)
class EditCustomerActivityTest {

    /**
     * Assigned from signIn at the start of each test; every api call reads it.
     */
    private lateinit var token: String
    private val today = LocalDate.now()

    /**
     * Every body value here is a string.
     */
    private fun api(path: String, vararg body: Pair<String, String>) = TestSupport.post(path, mapOf(*body), token)

    /**
     * The customer's fields sit under data in the info response.
     */
    private fun info(id: String) = api("customers/info", "id" to id).getAsJsonObject("data")

    /** A new customer with the given next contact; its id. */
    private fun customer(name: String, next: String): String {
        api("customers/add", "real_name" to name, "gender" to "1", "level" to "3", "relation" to "5",
            "communication_status" to "4", "member_pv" to "200元")
        // Relies on customers/all listing the newest customer first.
        val id = api("customers/all").getAsJsonArray("data")[0].asJsonObject.get("id").asString
        // The next contact is set through a separate endpoint, after the customer is created.
        api("customers/next", "id" to id, "next_communicate_at" to next)
        return id
    }

    /**
     * The extra key decides how the screen opens: "customer" with a CustomerBean, "chat" with a
     * ChatBean.
     */
    private fun open(extra: String, value: Parcelable): EditCustomerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), EditCustomerActivity::class.java).putExtra(extra, value)
        return Robolectric.buildActivity(EditCustomerActivity::class.java, intent).setup().get()
    }

    /**
     * The info JSON is turned into a CustomerBean with Gson and passed as the Parcelable extra.
     */
    private fun openCustomer(id: String) = open("customer", Gson().fromJson(info(id), CustomerBean::class.java))

    @Test
    fun showsAndUpdatesDetailsAndNextContact() {
        token = TestSupport.signIn()
        val id = customer("李四", today.plusDays(3).toString())
        val edit = openCustomer(id)
        // Stored codes are shown as labels: level "3" is 一般, relation "5" 其他, status "4" 暂不跟进; the
        // member_pv "200元" is shown as "200".
        assertEquals(listOf("李四", "一般", "其他", "暂不跟进", "200"), listOf(R.id.et_name, R.id.tv_rank,
            R.id.tv_relationship, R.id.tv_chat_status, R.id.et_member_pv).map { edit.text(it) })
        val next = edit.mTvNextTime.mTvTime
        assertEquals("${today.plusDays(3)}[3天后]", next.text.toString())
        // A future date uses the tab_select color.
        assertEquals(edit.getColor(R.color.tab_select), next.currentTextColor)

        // The picker starts at the shown date; one year back on its wheel gives 1 January.
        edit.click(R.id.rl_next_time)
        val dialog = latestDialog()
        val years = dialog.findViewById<RecyclerView>(R.id.rcv_year)
        years.smoothScrollBy(0, -years.getChildAt(0).height)
        // smoothScrollBy runs over looper time, so the test idles until scrollState is back to 0
        // before confirming.
        TestSupport.idleUntil("wheel stops") { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); years.scrollState == 0 }
        dialog.click(R.id.tv_confirm)
        // Computed from the year of the date three days ahead: if that falls in year Y, the picked
        // date is 1 January of Y - 1.
        val past = LocalDate.of(today.plusDays(3).year - 1, 1, 1).toString()
        assertEquals("$past[已过期]", next.text.toString())
        // A past date is labelled "[已过期]" and turns red.
        assertEquals(edit.getColor(R.color.red), next.currentTextColor)

        edit.type(R.id.et_name, "李四四")
        edit.click(R.id.tv_submit)
        TestSupport.idleUntil("saved") { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        val saved = info(id)
        // The new name and the picked date are saved, while gender and the three codes come back
        // unchanged.
        assertEquals(listOf("李四四", past, "1", "3", "5", "4"), listOf("real_name", "next_communicate_at", "gender",
            "level", "relation", "communication_status").map { saved.get(it).asString })

        // 删除 clears the next contact after confirming.
        api("customers/next", "id" to id, "next_communicate_at" to today.toString())
        val again = openCustomer(id)
        assertEquals("$today[今天]", again.mTvNextTime.getText())
        again.click(R.id.tv_cancel_chat)
        latestDialog().click(R.id.tv_confirm)
        TestSupport.idleUntil("cleared") { again.isFinishing }
        toastShows("取消成功")
        // After the confirmed cancel, the server holds an empty next_communicate_at.
        assertEquals("", info(id).get("next_communicate_at").asString)

        // Where the clocks go forward before the next contact, the count is still in whole days.
        val (zone, gap) = ZoneId.getAvailableZoneIds().sorted().map { ZoneId.of(it) }
            .firstNotNullOf { z -> z.rules.nextTransition(Instant.now())?.takeIf { it.isGap }?.let { z to it } }
        // The day after the gap ends, so the span from today crosses the shortened day.
        val after = gap.dateTimeAfter.toLocalDate().plusDays(1)
        val shared = TimeZone.getDefault()
        // The default time zone is process-wide, so it is restored in finally even if the
        // assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone(zone))
        try {
            // The expected count is the number of calendar days in that zone, not elapsed hours
            // divided by 24.
            val days = ChronoUnit.DAYS.between(LocalDate.now(zone), after)
            assertEquals("$after[${days}天后]", openCustomer(customer("王五", "$after")).mTvNextTime.getText())
        } finally {
            TimeZone.setDefault(shared)
        }
    }

    @Test
    fun openedWithAChatShowsThatCustomersRecordsAndReloadsAfterAdding() {
        token = TestSupport.signIn()
        val mine = customer("张三", today.plusDays(5).toString())
        // The other customer has no next contact; its record must not appear on the first
        // customer's tab.
        val other = customer("赵六", "")
        for ((id, content) in listOf(mine to "一", mine to "二", other to "别人")) {
            api("communications/add", "customer_id" to id, "content" to content, "channel" to "1", "communicated_at" to "$today")
        }
        // The first of the first customer's records is used to open the screen.
        val chat = api("communications", "customer_id" to mine).getAsJsonObject("data").getAsJsonArray("data")[0]
        val edit = open("chat", Gson().fromJson(chat, ChatBean::class.java))
        val pager = edit.findViewById<ViewPager>(R.id.viewPager)
        val count = edit.findViewById<TextView>(R.id.tv_chat_num)
        // Opening with a chat shows the chat tab, at pager index 1, listing only that customer's
        // two records.
        TestSupport.idleUntil("chat tab") { pager.currentItem == 1 && texts(pager).containsAll(listOf("一", "二")) }
        assertFalse(texts(pager).contains("别人"))
        assertEquals("2", count.text.toString())
        // The detail tab is loaded by the chat's customer_id.
        TestSupport.idleUntil("details loaded") { edit.text(R.id.et_name) == "张三" }

        edit.mTvAdd.performClick() // (the detail tab's photo grid has a tv_add too)
        val started = shadowOf(edit).nextStartedActivityForResult
        val add = submitChat(started.intent, "三")
        TestSupport.idleUntil("chat posted") { add.isFinishing }
        // Unlike the add form, this chat screen posts the record itself before finishing, so only
        // the result code is forwarded, with no data.
        shadowOf(edit).receiveResult(started.intent, shadowOf(add).resultCode, null)
        // RESULT_OK reloads the list, and the count goes from 2 to 3.
        TestSupport.idleUntil("list reloaded") { texts(pager).contains("三") && count.text.toString() == "3" }

        // Only the remark changed: the customer keeps its next contact.
        edit.type(R.id.et_remark, "改")
        edit.click(R.id.tv_submit)
        TestSupport.idleUntil("saved") { edit.isFinishing }
        // The next contact stays five days ahead, the value set at creation.
        assertEquals(listOf("改", "${today.plusDays(5)}"), listOf("remark", "next_communicate_at").map { info(mine).get(it).asString })
    }
}
