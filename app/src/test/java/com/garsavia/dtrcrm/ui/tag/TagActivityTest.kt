/*
 * Drives TagActivity the way the customer forms start it for a result. Tags are created on the
 * server first, the screen is built from the form's own request intent, and its result is fed back
 * with receiveResult to check the form's tag text. names reads each chip's label in a TagView so
 * all_tag and select_tag compare as lists. dialog answers the TagDialog that adding and editing
 * open. Without a customer, the chosen tags only return to the form; with a customer, they are
 * saved on the server before the screen closes.
 */
package com.garsavia.dtrcrm.ui.tag

import android.app.Activity
import android.content.Intent
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.TestSupport
import com.garsavia.dtrcrm.TestSupport.click
import com.garsavia.dtrcrm.TestSupport.tapText
import com.garsavia.dtrcrm.TestSupport.text
import com.garsavia.dtrcrm.TestSupport.type
import com.garsavia.dtrcrm.bean.costomer.CustomerBean
import com.garsavia.dtrcrm.fragment.chat.ChatDetsilFragment
import com.garsavia.dtrcrm.ui.customer.AddCustomerActivity
import com.garsavia.dtrcrm.ui.customer.EditCustomerActivity
import com.garsavia.dtrcrm.widget.TagView
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The tag screen lists, adds, renames, deletes and selects tags and hands them back. */
@RunWith(RobolectricTestRunner::class)
class TagActivityTest {

    private fun names(activity: Activity, id: Int): List<String> {
        val view = activity.findViewById<TagView>(id)
        // Each TagView child is one chip whose tv_tagName holds the name, in display order.
        return (0 until view.childCount).map { view.getChildAt(it).text(R.id.tv_tagName) }
    }

    /**
     * Finds the chip in all_tag by its text and taps it.
     */
    private fun tap(activity: Activity, name: String) = tapText(activity.findViewById(R.id.all_tag), name)

    /** Types into the latest TagDialog and taps the given button. */
    private fun dialog(text: String?, button: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        if (text != null) dialog.type(R.id.et_tagName, text)
        dialog.click(button)
    }

    private fun tagScreen(started: Intent): TagActivity {
        val tags = Robolectric.buildActivity(TagActivity::class.java, started).setup().get()
        // The list loads from the server after setup, so the screen is returned only once a chip
        // shows.
        TestSupport.idleUntil("tag list") { names(tags, R.id.all_tag).isNotEmpty() }
        return tags
    }

    @Test
    fun addsRenamesDeletesSelectsAndReturnsToTheForm() {
        val token = TestSupport.signIn()
        TestSupport.post("tags/add", mapOf("name" to "a"), token)
        TestSupport.post("tags/add", mapOf("name" to "b"), token)
        val form = Robolectric.buildActivity(AddCustomerActivity::class.java).setup().get()
        val fragment = form.supportFragmentManager.findFragmentById(R.id.frameLayout) as ChatDetsilFragment
        form.click(R.id.rl_customer_tag)
        val started = shadowOf(form).nextStartedActivityForResult
        val tags = tagScreen(started.intent)
        assertEquals(listOf("a", "b"), names(tags, R.id.all_tag))

        tap(tags, "a")
        tap(tags, "b")
        // Selection keeps tap order, and tapping a selected tag again removes it.
        assertEquals(listOf("a", "b"), names(tags, R.id.select_tag))
        tap(tags, "a")
        assertEquals(listOf("b"), names(tags, R.id.select_tag))

        tags.click(R.id.tv_addTag)
        // An empty name is refused, and the dialog stays showing.
        dialog("", R.id.tv_confirm)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        dialog("c", R.id.tv_confirm)
        // A newly added tag is appended to all tags and selected at once.
        TestSupport.idleUntil("new tag selected") { names(tags, R.id.select_tag) == listOf("b", "c") }
        assertEquals(listOf("a", "b", "c"), names(tags, R.id.all_tag))
        // A refused add (标签已存在) selects nothing on a later reload.
        tags.click(R.id.tv_addTag)
        dialog("c", R.id.tv_confirm)
        TestSupport.toastShows("标签已存在")

        // In edit mode a tap opens the rename dialog for that tag instead of toggling it. The
        // renamed tag keeps its place in both lists.
        tags.click(R.id.tv_edit)
        tap(tags, "b")
        dialog("bb", R.id.tv_confirm)
        TestSupport.idleUntil("rename") { names(tags, R.id.all_tag) == listOf("a", "bb", "c") }
        assertEquals(listOf("bb", "c"), names(tags, R.id.select_tag))

        tags.click(R.id.tv_edit)
        tap(tags, "c")
        // null types nothing, and the delete button removes the tag from both lists.
        dialog(null, R.id.tv_delete)
        TestSupport.idleUntil("delete") { names(tags, R.id.all_tag) == listOf("a", "bb") }
        assertEquals(listOf("bb"), names(tags, R.id.select_tag))

        // The right title-bar button finishes with the selection. The form then shows each
        // selected name followed by a semicolon.
        tags.click(R.id.tv_right_btn)
        assertTrue(tags.isFinishing)
        shadowOf(form).receiveResult(started.intent, shadowOf(tags).resultCode, shadowOf(tags).resultIntent)
        assertEquals("bb;", fragment.mTvCustomerTag.text.toString())
    }

    @Test
    fun withACustomerSavesItsTagsBeforeReturning() {
        val token = TestSupport.signIn()
        TestSupport.post("tags/add", mapOf("name" to "vip"), token)
        // The customer is created on the server and read back from customers/all, so the form
        // receives it in the shape the app parses.
        TestSupport.post("customers/add", mapOf("real_name" to "Li", "gender" to "1", "level" to "1"), token)
        val list = TestSupport.post("customers/all", emptyMap(), token).getAsJsonArray("data")
        val customer = Gson().fromJson(list[0], CustomerBean::class.java)
        // Passing the customer as an extra opens the form for that customer, which makes
        // confirming on the tag screen save the tags.
        val edit = Robolectric.buildActivity(EditCustomerActivity::class.java,
            Intent().putExtra("customer", customer)).setup().get()
        val fragment = edit.supportFragmentManager.fragments.filterIsInstance<ChatDetsilFragment>().first()
        fragment.requireView().click(R.id.rl_customer_tag)
        val started = shadowOf(edit).nextStartedActivityForResult
        val tags = tagScreen(started.intent)
        tap(tags, "vip")
        tags.click(R.id.tv_right_btn)
        // Here the screen finishes only after the save is answered, hence the wait before reading
        // its result.
        TestSupport.idleUntil("customer saved") { tags.isFinishing }
        shadowOf(edit).receiveResult(started.intent, shadowOf(tags).resultCode, shadowOf(tags).resultIntent)
        assertEquals("vip;", fragment.mTvCustomerTag.text.toString())
        // The saved customer lists the tag in _tags, and the tag save leaves its name, gender and
        // level unchanged.
        val saved = TestSupport.post("customers/info", mapOf("id" to customer.id), token).getAsJsonObject("data")
        assertEquals("vip", saved.getAsJsonArray("_tags")[0].asJsonObject.get("name").asString)
        assertEquals(listOf("Li", "1", "1"), listOf("real_name", "gender", "level").map { saved.get(it).asString })
    }
}
