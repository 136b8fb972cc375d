/*
 * Robolectric tests of the home screen against the local server. Each test signs in a fresh
 * account, creates customers over HTTP and opens MainActivity. It then finds the HomeFragment's
 * five HomeItemFragments, keyed by their state argument, and waits on the looper for their lists.
 * The checks cover the tab each customer lands in, card texts, tab and pager sync, paging, pull to
 * refresh, retrying a failed page, and the card actions.
 */
package com.garsavia.dtrcrm.fragment

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.SelectDialog
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.Crm
import com.garsavia.dtrcrm.TestSupport
import com.garsavia.dtrcrm.TestSupport.click
import com.garsavia.dtrcrm.TestSupport.idleUntil
import com.garsavia.dtrcrm.TestSupport.looper
import com.garsavia.dtrcrm.TestSupport.tapText
import com.garsavia.dtrcrm.TestSupport.text
import com.garsavia.dtrcrm.TestSupport.toastAfter
import com.garsavia.dtrcrm.bean.costomer.CustomerBean
import com.garsavia.dtrcrm.ui.MainActivity
import com.garsavia.dtrcrm.ui.customer.EditCustomerActivity
import com.garsavia.dtrcrm.util2.SessionPrefs
import com.garsavia.framework.widget.HomeLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The five home tabs (list by state, page, refresh, empty state) and the card actions. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp") // a whole card fits in the list, as a pull needs
class HomeFragmentTest {
    private lateinit var home: HomeFragment
    private lateinit var tabs: Map<String, HomeItemFragment>
    private fun tab(state: String) = tabs.getValue(state)
    private fun names(state: String) = tab(state).customers.map { it.real_name }

    private fun openHome() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home = main.supportFragmentManager.findFragmentByTag("首页") as HomeFragment
        // The child tabs appear only after setup returns, so the test waits for all five before
        // reading them.
        idleUntil("five tabs") { home.childFragmentManager.fragments.size == 5 }
        // Keyed by the state argument, so tab("0") is the full list whatever order the fragments
        // were added in.
        tabs = home.childFragmentManager.fragments.map { it as HomeItemFragment }.associateBy { it.arguments!!.getString("state")!! }
    }

    @Test
    fun tabsListByStatePageAndRefresh() {
        val token = TestSupport.signIn()
        val tag = Crm.addTag(token, "老客户")
        // 张三 was contacted today with the next contact also today, 李四's next contact is tomorrow
        // and 王五's is overdue; the other nine have no communications, for twelve customers in all.
        Crm.add(token, "张三", "gender" to "2", "level" to "1", "relation" to "2", "communication_status" to "1",
            "is_member" to "1", "member_pv" to "300", "remark" to "茶", "tags" to listOf(tag), "communications" to Crm.chat(0, 0))
        Crm.add(token, "李四", "communications" to Crm.chat(-1, 1))
        Crm.add(token, "王五", "communications" to Crm.chat(-5, -2))
        for (i in 1..9) Crm.add(token, "客户$i")

        openHome()
        // There are twelve customers and ten per page, so the full list first shows ten; tab 3
        // matches none of them and shows its empty view.
        idleUntil("lists") { names("0").size == 10 && tab("3").recyclerView.mLlEmpty!!.visibility == View.VISIBLE }
        // Tabs 1, 2 and 5 each hold exactly one of the three customers with communications, in
        // that order.
        assertEquals(listOf("张三", "李四", "王五"), listOf("1", "2", "5").flatMap { names(it) })
        assertEquals("暂无数据", tab("3").recyclerView.mEmptyView!!.mTvEmptyTitle.text.toString())

        val card = Crm.row(tab("1").recyclerView)
        assertEquals(R.mipmap.ic_fomale, shadowOf(card.findViewById<View>(R.id.im_user).background).createdFromResId)
        // Coded fields show as labels: level 1, relation 2, communication_status 1 and is_member 1
        // give the first four strings, and tv_chatNum counts the one communication.
        assertEquals(listOf("非常重要", "朋友介绍", "非常有意向", "是", "300", "1", "${Crm.day(0)}[今天]", "备注:茶"),
            listOf(R.id.tv_rank, R.id.tv_relationship, R.id.tv_chat_status, R.id.tv_whethe_join, R.id.tv_member_pv,
                R.id.tv_chatNum, R.id.tv_next_time, R.id.tv_remark).map { card.text(it) })
        assertEquals("老客户", card.findViewById<ViewGroup>(R.id.tagView).getChildAt(0).text(R.id.tv_tagName))
        assertEquals("${Crm.day(1)}[1天后]", Crm.row(tab("2").recyclerView).text(R.id.tv_next_time))
        assertEquals("${Crm.day(-2)}[已过期]", Crm.row(tab("5").recyclerView).text(R.id.tv_next_time))

        // A tab tap moves the pager; a page change moves the highlight.
        val pager = home.view!!.findViewById<ViewPager>(R.id.viewPager)
        val tabRow = home.view!!.findViewById<HomeLayout>(R.id.homeLayout).mRcv
        fun line(i: Int) = tabRow.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.line)
        // The click on tab 4 moves the pager at once with no idling, while the highlight follows a
        // page change only after the looper runs.
        tabRow.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        assertEquals(4, pager.currentItem)
        pager.currentItem = 2
        idleUntil("highlight") { line(2).visibility == View.VISIBLE && line(4).visibility == View.GONE }
        assertEquals(home.requireContext().getColor(R.color.tab_select), (line(2).background as ColorDrawable).color)

        // Scrolled to its end, the full list loads page 2; the foot text follows. A pull reloads page 1.
        val all = tab("0").recyclerView
        assertEquals("正在努力加载", all.mFootView.mTvTitle.text.toString())
        // A scroll far past the end reaches the last row, which starts the next-page request.
        all.mRecyclerView!!.scrollBy(0, 100000)
        idleUntil("page 2") { names("0").size == 12 }
        // Page 2 brings the remaining two of twelve, after which the footer switches to its
        // no-more text.
        assertEquals("暂无更多内容", all.mFootView.mTvTitle.text.toString())
        Crm.add(token, "新客户")
        all.mRecyclerView!!.scrollToPosition(0)
        looper.idle()
        // The touches drag from y 100 to y 400 at x 10, a 300 pixel pull with the list at its top.
        for ((action, y) in listOf(0 to 100f, 2 to 150f, 2 to 400f, 1 to 400f)) { // down, move, move, up
            all.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
        }
        idleUntil("refresh") { names("0").firstOrNull() == "新客户" }
        // There are now thirteen customers but only ten are shown: the pull replaced the list with
        // page 1, newest first, instead of appending to it.
        assertEquals(10, names("0").size)
    }

    @Test
    fun failedLoadMoreRetriesTheSamePage() {
        val token = TestSupport.signIn()
        for (i in 1..12) Crm.add(token, "客户$i")
        openHome()
        val all = tab("0").recyclerView.mRecyclerView!!
        idleUntil("page 1") { names("0").size == 10 }
        // An invalid token makes the page 2 request fail, which the test observes as a toast.
        SessionPrefs.setToken("expired")
        toastAfter { all.scrollBy(0, 100000) }
        SessionPrefs.setToken(token)
        all.scrollBy(0, -50)
        all.scrollBy(0, 100000)
        // The count reaches twelve only if page 2 is requested again; a page counter advanced by
        // the failure would ask for page 3, which is empty with twelve customers.
        idleUntil("page 2, not 3") { names("0").size == 12 }
    }

    @Test
    fun cardActions() {
        val token = TestSupport.signIn()
        Crm.add(token, "张三", "communications" to Crm.chat(0, 0))
        Crm.add(token, "李四")
        openHome()
        val main = home.activity!!
        fun tap(state: String, id: Int, position: Int = 0) = Crm.row(tab(state).recyclerView, position).click(id)
        fun choose(option: String) {
            val rows = (ShadowDialog.getLatestDialog() as SelectDialog).mRcvSelect
            looper.idleFor(Duration.ofMillis(100))
            tapText(rows, option)
        }
        // Consumes the next started activity, so each call checks a new launch.
        fun opened() = shadowOf(main).nextStartedActivity.also { assertEquals(EditCustomerActivity::class.java.name, it.component!!.className) }
        fun confirm() = (ShadowDialog.getLatestDialog() as ConfirmDialog).mTvConfirm.performClick()
        idleUntil("lists") { names("1") == listOf("张三") && names("0").size == 2 }

        // Next contact tomorrow, then cleared; the Event reloads the other tabs too.
        tap("1", R.id.tv_more_handler)
        choose("明天沟通")
        idleUntil("moved to tomorrow") { names("2") == listOf("张三") && names("1").isEmpty() }
        tap("2", R.id.tv_more_handler)
        choose("清除下次沟通时间")
        // Index 1 of the full list is 张三, since the list shows the newest customer first.
        idleUntil("cleared") { names("2").isEmpty() && tab("0").customers[1].next_communicate_at == "" }

        // Details: after the hint the first time only.
        tap("0", R.id.tv_more_handler)
        choose("查看详情")
        assertEquals("点击列表中任意区域都可以查看详情", (ShadowDialog.getLatestDialog() as ConfirmDialog).mTvContent.text.toString())
        confirm()
        // Row 0 of the full list is 李四, the newer customer, and the edit screen receives it as the
        // customer extra.
        assertEquals("李四", opened().getParcelableExtra<CustomerBean>("customer")!!.real_name)
        tap("0", R.id.tv_more_handler)
        choose("查看详情")
        // The hint shows only once, so this second request opens the edit screen directly.
        opened() // no hint this time
        tap("0", R.id.tv_goChat)
        assertTrue(opened().getBooleanExtra("gochat", false))

        Crm.row(tab("0").recyclerView).performClick()
        val edit = opened()
        // The rename happens only on the server, so only the reload triggered by RESULT_OK can
        // bring the new name into the list.
        TestSupport.post("customers/edit", mapOf("id" to tab("0").customers[0].id, "real_name" to "李四四"), token)
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null)
        idleUntil("reload after edit") { names("0") == listOf("李四四", "张三") }

        // Position 1 is 张三, the customer holding the only communication record.
        tap("0", R.id.im_delete, 1)
        confirm()
        idleUntil("deleted") { names("0") == listOf("李四四") }
        // Zero records afterwards shows that deleting 张三 also removed that customer's
        // communication.
        assertEquals(0, TestSupport.post("communications", emptyMap(), token).getAsJsonObject("data")["total"].asInt)
    }
}
