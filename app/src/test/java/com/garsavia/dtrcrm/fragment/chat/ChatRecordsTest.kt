/*
 * Drives the main screen's chat tab end to end against a backend reached through TestSupport.post.
 * Records and customers are seeded over the API with the signed-in token. The tab's
 * ChatListFragment is then checked through its row views and through getChatList. The first test
 * walks through listing, the name filter, editing, adding (with its check order and customer
 * picker), deleting and one customer's own record list; the second covers the empty state,
 * pull-to-refresh and paging. Every wait goes through waitFor, and each test must set token by
 * signing in before any server helper runs.
 */
package com.garsavia.dtrcrm.fragment.chat

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.garsavia.dtrcrm.Crm
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.TestSupport
import com.garsavia.dtrcrm.TestSupport.click
import com.garsavia.dtrcrm.TestSupport.latestDialog
import com.garsavia.dtrcrm.TestSupport.openMain
import com.garsavia.dtrcrm.TestSupport.search
import com.garsavia.dtrcrm.TestSupport.tapText
import com.garsavia.dtrcrm.TestSupport.text
import com.garsavia.dtrcrm.TestSupport.toastShows
import com.garsavia.dtrcrm.fragment.ChatFragment
import com.garsavia.dtrcrm.ui.chat.AddChatActivity
import com.garsavia.dtrcrm.ui.chat.CustomerListActivity
import com.garsavia.dtrcrm.ui.customer.EditCustomerActivity
import com.garsavia.dtrcrm.util2.SessionPrefs
import com.garsavia.framework.widget.XRecyclerView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate
import java.util.concurrent.TimeUnit

/** The chat tab lists, filters, adds (with the customer picker), edits and deletes records. */
@RunWith(RobolectricTestRunner::class)
class ChatRecordsTest {
    /**
     * Assigned from TestSupport.signIn at the start of each test; server() reads it, so calling a
     * helper before sign-in throws UninitializedPropertyAccessException.
     */
    private lateinit var token: String
    /**
     * ISO yyyy-MM-dd text, the same form the add form shows and the server stores.
     */
    private val today = LocalDate.now().toString()

    /**
     * Sends the pairs as the request body with the current token and returns the parsed JSON
     * response.
     */
    private fun server(path: String, vararg body: Pair<String, Any?>) = TestSupport.post(path, mapOf(*body), token)
    /**
     * The communications response nests its array two levels down, at data.data.
     */
    private fun chats(): List<JsonObject> = server("communications").getAsJsonObject("data").getAsJsonArray("data").map { it.asJsonObject }
    private fun addCustomer(name: String, gender: String): String {
        // The id is not taken from the add response; it is found afterwards by listing every
        // customer and taking the first whose real_name matches.
        server("customers/add", "real_name" to name, "gender" to gender)
        return server("customers/all").getAsJsonArray("data").map { it.asJsonObject }
            .first { it.get("real_name").asString == name }.get("id").asString
    }
    /**
     * The feedback and recipe values are fixed, so they show up as the fifth and sixth row
     * columns; next defaults to empty, which leaves the next-time column blank.
     */
    private fun addChat(customer: String, at: String, channel: String, content: String, next: String = "") =
        server("communications/add", "customer_id" to customer, "communicated_at" to at, "channel" to channel,
            "content" to content, "feedback" to "满意", "recipe" to "配方A", "next_communicate_at" to next)

    /**
     * Each poll first runs 50 ms of main-looper time, so queued network callbacks and UI posts get
     * to run before the condition is checked again.
     */
    private fun waitFor(what: String, cond: () -> Boolean) =
        TestSupport.idleUntil(what) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); cond() }

    /** Drags the list down past its header and lets go. */
    private fun pull(xrv: XRecyclerView) {
        // A 300-pixel downward drag, from y 100 to 400, released where it stopped; all events
        // share x 100 and time 0 and go straight to the XRecyclerView.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 150f,
                MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)) {
            xrv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        }
    }

    /**
     * The chat fragment is registered under the tag "沟通", the same text as the chat tab's label.
     */
    private fun openChatTab() = openMain(R.id.ll_tab_chat).supportFragmentManager.findFragmentByTag("沟通") as ChatFragment
    private fun row(list: ChatListFragment, i: Int): View {
        // RecyclerView binds only the positions near the screen, so the row is scrolled to and
        // awaited before Crm.row reads it.
        list.chatListRecycler.mRecyclerView!!.scrollToPosition(i)
        waitFor("row $i") { list.chatListRecycler.mRecyclerView!!.findViewHolderForAdapterPosition(i) != null }
        return Crm.row(list.chatListRecycler, i)
    }
    /**
     * The order of this list is the column order that shows() returns: name, time, channel,
     * content, feedback, recipe, next time.
     */
    private val rowIds = listOf(R.id.tv_chat_name, R.id.tv_chat_time, R.id.tv_chat_type, R.id.tv_chat_content,
        R.id.tv_chat_feedback, R.id.tv_chat_fsormula, R.id.tv_next_time)
    private fun shows(row: View) = rowIds.map { row.text(it) }
    /**
     * Robolectric records which resource a drawable was created from; this is how the gender icon
     * is identified.
     */
    private fun icon(row: View) = shadowOf(row.findViewById<ImageView>(R.id.im_user).background).createdFromResId

    @Test
    fun listsFiltersAddsEditsAndDeletesRecords() {
        token = TestSupport.signIn()
        val zhang = addCustomer("张三", "2")
        val li = addCustomer("李四", "1")
        val inThreeDays = LocalDate.now().plusDays(3).toString()
        // One record gets a next contact three days ahead, the other none; the list puts the later
        // communicated_at first, so the second customer's record is row 0.
        addChat(zhang, "2024-01-01", "1", "问价格", inThreeDays)
        addChat(li, "2024-01-02", "2", "聊保养")
        val chat = openChatTab()
        val main = chat.requireActivity()
        val list = chat.getChatListFragment()!!
        waitFor("two records") { list.getChatList().size == 2 }
        // Channel "2" is shown as 电话 and gender "1" gets ic_male; with no next contact the last
        // column is blank.
        assertEquals(listOf("李四", "2024-01-02", "电话", "聊保养", "满意", "配方A", ""), shows(row(list, 0)))
        assertEquals(R.mipmap.ic_male, icon(row(list, 0)))
        // Channel "1" is shown as 微信, gender "2" gets ic_fomale, and the next contact is the date
        // followed by its day count.
        assertEquals(listOf("张三", "2024-01-01", "微信", "问价格", "满意", "配方A", "$inThreeDays[3天后]"), shows(row(list, 1)))
        assertEquals(R.mipmap.ic_fomale, icon(row(list, 1)))

        // The name filter: nothing matches, then only 张三's record, whose row opens that record
        search(chat.mEtSearch, "王")
        // A query with no match shows the empty layout instead of rows.
        assertEquals(View.VISIBLE, list.chatListRecycler.mLlEmpty!!.visibility)
        assertEquals("暂无沟通记录", list.chatListRecycler.mEmptyView!!.mTvEmptyTitle.text.toString())
        search(chat.mEtSearch, "张")
        assertEquals("张三", shows(row(list, 0))[0])
        row(list, 0).performClick()
        // Tapping a row starts AddChatActivity for a result; the test builds that activity itself
        // from the captured intent.
        val edit = shadowOf(main).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(AddChatActivity::class.java, edit.intent).setup().get()
        // The editor's day label puts the number in the brackets, unlike the list, which shows
        // "[3天后]".
        assertEquals(listOf("张三", "问价格", "[3]天后"), listOf(editor.nameText, editor.contentEdit, editor.afterNText).map { it.text.toString() })
        editor.click(R.id.rl_name)
        // When editing, the name row opens no customer picker.
        assertNull(shadowOf(editor).nextStartedActivityForResult)
        editor.contentEdit.setText("问价格，已报价")
        editor.click(R.id.tv_right_btn)
        // Saving posts the change and then finishes with RESULT_OK, so waiting on isFinishing also
        // waits for the request.
        waitFor("edit saved") { editor.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        assertEquals("问价格，已报价", chats().first { it.get("customer_id").asString == zhang }.get("content").asString)
        // Robolectric does not return results by itself; handing RESULT_OK to the main screen is
        // what triggers the list reload.
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, null)
        // The reload brings back both records, with the edited one still second.
        waitFor("edited record listed") { list.getChatList().size == 2 && list.getChatList()[1].content == "问价格，已报价" }

        // Add: the checks in their order, the customer picker with its name filter, the next-time label
        chat.mTvAdd.performClick()
        val add = shadowOf(main).nextStartedActivityForResult
        val form = Robolectric.buildActivity(AddChatActivity::class.java, add.intent).setup().get()
        // A new form starts with today's date filled in.
        assertEquals(today, form.timeView.getText())
        // Clearing the time first makes the time check fail first.
        form.timeView.mImClose.performClick()
        form.click(R.id.tv_right_btn)
        toastShows("请选择时间")
        form.click(R.id.rl_time)
        // Confirming the date dialog without moving it puts back today.
        latestDialog().click(R.id.tv_confirm)
        assertEquals(today, form.timeView.getText())
        form.click(R.id.tv_right_btn)
        toastShows("请选择姓名")
        form.click(R.id.rl_name)
        val pick = shadowOf(form).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(CustomerListActivity::class.java, pick.intent).setup().get()
        // The picker loads both seeded customers before the filter is tried.
        waitFor("customers") { picker.adapter!!.getData().size == 2 }
        // A refresh that fails (the session expired meanwhile) keeps the customers for the filter.
        SessionPrefs.setToken("expired")
        pull(picker.rcvCustomer)
        toastShows("登录已失效，请重新登录")
        // The real token goes back before the form's save and the later server calls.
        SessionPrefs.setToken(token)
        search(picker.etSearch, "李")
        // The filter runs over the customers already held by the adapter, not over a new request.
        assertEquals(listOf("李四"), picker.adapter!!.getData().map { it!!.real_name })
        waitFor("picker row") { picker.rcvCustomer.mRecyclerView!!.findViewHolderForAdapterPosition(0) != null }
        Crm.row(picker.rcvCustomer).performClick()
        assertTrue(picker.isFinishing)
        // Tapping a row finishes the picker with a result intent, which is forwarded to the form
        // as the chosen customer.
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("李四", form.nameText.text.toString())
        form.click(R.id.tv_right_btn)
        toastShows("请选择沟通方式")
        form.click(R.id.rl_chat_type)
        // Choosing "见面" is later stored as channel "3".
        tapText(latestDialog(), "见面")
        form.click(R.id.tv_right_btn)
        // Checks run in a fixed order: time, name, channel, then content, each stopping the save
        // with its own toast.
        toastShows("请输入内容")
        form.contentEdit.setText("约见面")
        form.feedbackEdit.setText("同意")
        form.formulaEdit.setText("配方B")
        form.click(R.id.rl_next_time)
        latestDialog().click(R.id.tv_confirm)
        // A next contact on today's date is labelled "[今天]".
        assertEquals("[今天]", form.afterNText.text.toString())
        form.click(R.id.tv_right_btn)
        waitFor("record added") { form.isFinishing }
        val added = chats().first { it.get("content").asString == "约见面" }
        // Both dates are stored as today because both dialogs were confirmed unchanged.
        assertEquals(listOf(li, "3", today, today, "同意", "配方B"), listOf("customer_id", "channel", "communicated_at",
            "next_communicate_at", "feedback", "recipe").map { added.get(it).asString })
        shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, null)
        waitFor("added record listed") { list.getChatList().size == 3 }
        // Dated today, the new record sorts above the 2024 records to row 0.
        assertEquals(listOf("李四", today, "见面", "约见面", "同意", "配方B", "$today[今天]"), shows(row(list, 0)))

        // Delete after confirm
        row(list, 0).click(R.id.im_delete)
        latestDialog().click(R.id.tv_confirm)
        waitFor("record deleted") { list.getChatList().size == 2 }
        // The delete reached the server too: two records remain there.
        assertEquals(2, chats().size)

        // Other records: that customer's chat tab, where the button is hidden
        row(list, 1).click(R.id.tv_otherChat)
        val other = shadowOf(main).nextStartedActivityForResult.intent
        val card = Robolectric.buildActivity(EditCustomerActivity::class.java, other).setup().get()
        // The customer screen hosts its own ChatListFragment, which lists only that customer's
        // records.
        val own = card.supportFragmentManager.fragments.filterIsInstance<ChatListFragment>().first()
        waitFor("customer's records") { own.getChatList().size == 1 }
        assertEquals("问价格，已报价", shows(row(own, 0))[3])
        assertEquals(View.GONE, row(own, 0).findViewById<View>(R.id.tv_otherChat).visibility)
    }

    @Test
    fun showsEmptyStateThenPullRefreshesAndPages() {
        token = TestSupport.signIn()
        val list = openChatTab().getChatListFragment()!!
        val xrv = list.chatListRecycler
        // A fresh account has no records, so the first load ends in the empty state.
        waitFor("empty state") { xrv.mLlEmpty!!.visibility == View.VISIBLE }
        assertEquals("暂无沟通记录", xrv.mEmptyView!!.mTvEmptyTitle.text.toString())
        val wang = addCustomer("王五", "1")
        // Eleven records dated on days 1 to 11 of the month, with contents "第1次" to "第11次"; one
        // more than the first page holds.
        for (day in 1..11) addChat(wang, "2024-02-%02d".format(day), "1", "第${day}次")
        pull(xrv)
        // A tap while the refresh runs leaves its header in place.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            xrv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, 100f, 0))
        }
        // The header state read right after the tap is 2, the same state it held while the refresh
        // ran.
        assertEquals(2, xrv.mHeadView.mState)
        waitFor("first page") { list.getChatList().size == 10 }
        assertEquals(View.GONE, xrv.mLlEmpty!!.visibility)
        // A full first page of ten leaves loading more turned on.
        assertTrue(xrv.mCanLoadMore)
        xrv.mRecyclerView!!.scrollToPosition(10)
        // Scrolling to position 10 asks for the next page, which brings the single remaining
        // record.
        waitFor("second page") { list.getChatList().size == 11 }
        // A short second page turns loading more off.
        assertFalse(xrv.mCanLoadMore)
        // Newest first, so the oldest record, day 1, comes last.
        assertEquals("第1次", list.getChatList()[10].content)
    }
}
