/*
 * Seeds eight customers with no filter values and seven named "张1" to "张7" that carry fewer and
 * fewer of the six filter values, then opens the customer search screen. The test checks paging, a
 * keyword search restarting at page 1, the filter panel sliding in and out, and each filter
 * narrowing the list by one customer. It also checks reset, and a card's delete followed by a
 * reload. shows waits until the names match exactly and in order; icon reports the filter button's
 * background, which is white with no filter and colored while one is active.
 */
package com.garsavia.dtrcrm.ui.customer

import app.ui.dialog.ConfirmDialog
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.TestSupport
import com.garsavia.dtrcrm.Crm
import com.garsavia.dtrcrm.TestSupport.click
import com.garsavia.dtrcrm.TestSupport.idleUntil
import com.garsavia.dtrcrm.TestSupport.looper
import com.garsavia.dtrcrm.TestSupport.search
import com.garsavia.dtrcrm.TestSupport.tapText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Keyword search, the sliding filter panel and each filter, reset, paging, a card's delete. */
@RunWith(RobolectricTestRunner::class)
class CustomerSearchActivityTest {

    /**
     * Order matters: the list must equal the names in exactly this order.
     */
    private fun CustomerSearchActivity.shows(vararg names: String) =
        idleUntil("list ${names.toList()}") { customers.map { it.real_name } == names.toList() }

    private fun CustomerSearchActivity.icon() = shadowOf(searchImage.background).createdFromResId

    @Test
    fun searchesWithFilters() {
        val token = TestSupport.signIn()
        // Creates the tag whose id the matching customers carry.
        val tag = Crm.addTag(token, "老客户")
        for (i in 1..8) Crm.add(token, "客户$i")
        val matching = arrayOf("level" to "1", "relation" to "2", "communication_status" to "2", "is_member" to "1",
            "is_potential_merchant" to "1", "tags" to listOf(tag))
        // Each customer after the first lacks one more of the filters' values, from the last one back.
        for (n in 7 downTo 1) Crm.add(token, "张$n", *matching.take(n - 1).toTypedArray())
        val a = Robolectric.buildActivity(CustomerSearchActivity::class.java).setup().get()
        // Fifteen customers in total; the first page holds ten, and the tag filter shows one chip.
        idleUntil("first page and tags") { a.customers.size == 10 && a.tagView.childCount == 1 }
        assertEquals(R.drawable.shape_solide_white_8_radius, a.icon())

        // After paging, a keyword search lists page 1 of the new query.
        a.customerRecyclerView.mRecyclerView!!.scrollBy(0, 100000)
        idleUntil("page 2") { a.customers.size == 15 }
        search(a.searchEditText, "张")
        // The keyword matches all seven; the order shown is the reverse of creation, with "张1"
        // first.
        a.shows("张1", "张2", "张3", "张4", "张5", "张6", "张7")

        // The panel slides in and out.
        val width = a.searchConditionLayout.translationX
        a.searchImage.performClick()
        // 300 ms covers the slide animation; when open, the panel sits at 0 and the content behind
        // is dimmed to 0.7.
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(0f, a.searchConditionLayout.translationX)
        assertEquals(0.7f, a.searchContainLayout.alpha)

        // Each filter goes to the server as its code or tag id and drops one more customer.
        val filters = listOf(R.id.tagView_rank to "非常重要", R.id.tagView_relationship to "朋友介绍",
            R.id.tagView_chat_status to "有意向", R.id.rg_member to "是", R.id.rg_potential_customer to "是", R.id.tagView_tag to "老客户")
        for ((i, filter) in filters.withIndex()) {
            tapText(a.findViewById(filter.first), filter.second)
            // Filters add up: after filter i (counting from 0) only "张(i+2)" to "张7" remain, e.g.
            // the rank filter alone drops "张1", which has no level.
            a.shows(*(i + 2..7).map { "张$it" }.toTypedArray())
            assertEquals(R.drawable.shape_solid_b176c5_8_radius, a.icon())
        }
        a.resetButton.performClick()
        // Reset clears every filter and runs the keyword search again with all seven customers.
        a.shows("张1", "张2", "张3", "张4", "张5", "张6", "张7")
        assertEquals(R.drawable.shape_solide_white_8_radius, a.icon())
        a.submitButton.performClick()
        // Submit slides the panel back to its saved offset.
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(width, a.searchConditionLayout.translationX)

        // A card's delete, confirmed, removes the customer and reloads the results.
        Crm.row(a.customerRecyclerView).click(R.id.im_delete)
        (ShadowDialog.getLatestDialog() as ConfirmDialog).mTvConfirm.performClick()
        a.shows("张2", "张3", "张4", "张5", "张6", "张7")
    }
}
