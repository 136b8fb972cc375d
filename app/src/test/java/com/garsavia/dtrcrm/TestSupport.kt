/*
 * Starts CrmServer once for the run and drives it over plain HTTP to create accounts and data,
 * storing the signed-in token where the app reads it. The idle helpers run Robolectric's main
 * looper in short rounds so that work posted there by io-thread requests gets processed. The view
 * helpers click, type and read either by id or by the text a view shows.
 */
package com.garsavia.dtrcrm

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.garsavia.dtrcrm.server.CrmServer
import com.garsavia.dtrcrm.ui.MainActivity
import com.garsavia.dtrcrm.ui.chat.AddChatActivity
import com.garsavia.dtrcrm.util2.SessionPrefs
import com.garsavia.framework.widget.XRecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import java.util.concurrent.TimeUnit

/**
 * Test plumbing: the backend stand-in on one port for the whole run (ApiManager reads its URL
 * once), a test's own sign-in, and waiting on the main looper while requests run on io threads.
 */
object TestSupport {
    val port: Int by lazy {
        // start receives 0 and returns the port it used, which goes into crm.api.url; because the
        // property is lazy, the first read of port does this, so tests read it before opening any
        // screen.
        CrmServer.start(0).also { System.setProperty("crm.api.url", "http://127.0.0.1:$it/api/") }
    }

    /**
     * Counter for newMobile: after one increment, 13800000001 plus 123456 times 100 gives
     * 13812345601, and even the largest offset, 99999900, keeps the result at eleven digits.
     */
    private var mobiles = 13800000000L

    /** A number no earlier test has used, so each test starts with an empty account. */
    fun newMobile(): String = (++mobiles + (System.nanoTime() % 1000000) * 100).toString().take(11)

    /** Waits, running the main looper, until [condition] holds. */
    fun idleUntil(what: String, timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Each round runs pending main-looper work, such as results posted from io threads,
            // before checking; the sleep gives those threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        // Reached only after timeoutMs, which is 10 s by default; fail throws an AssertionError
        // that names what.
        fail("timed out waiting for $what")
    }

    /** The test's own call to the server, outside the app. */
    fun post(path: String, body: Map<String, Any?>, token: String? = null): JsonObject {
        val conn = URL("http://127.0.0.1:$port/api/$path").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        if (token != null) conn.setRequestProperty("Authorization", "Bearer $token")
        conn.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        // getInputStream throws IOException for an HTTP status of 400 or more, so a rejected call
        // fails the test.
        return Gson().fromJson(conn.inputStream.reader().readText(), JsonObject::class.java)
    }

    /** Signs a new account in through the server and stores its token as the app does. */
    fun signIn(mobile: String = newMobile()): String {
        port
        post("auth/sms", mapOf("mobile" to mobile, "type" to "LOGIN"))
        // lastCode reads the code the server recorded for the sms request just sent, so the two
        // calls must run in this order.
        val data = post("auth/login", mapOf("mobile" to mobile, "code" to CrmServer.lastCode(mobile), "type" to "CODE"))
            .getAsJsonObject("data")
        val token = data.get("access_token").asString
        // Stored the way the app keeps its token, so screens opened afterwards act as this
        // account.
        SessionPrefs.setToken(token)
        return token
    }

    val looper: ShadowLooper get() = shadowOf(Looper.getMainLooper())

    /**
     * Each helper returns its receiver so calls can chain; an id missing from the view tree makes
     * the call throw.
     */
    fun <T : Activity> T.click(id: Int): T = apply { findViewById<View>(id).performClick() }

    fun <T : Dialog> T.click(id: Int): T = apply { findViewById<View>(id).performClick() }

    fun <T : View> T.click(id: Int): T = apply { findViewById<View>(id).performClick() }

    fun <T : Activity> T.type(id: Int, text: String): T = apply { findViewById<EditText>(id).setText(text) }

    fun <T : Dialog> T.type(id: Int, text: String): T = apply { findViewById<EditText>(id).setText(text) }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Dialog.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Types [text] into a search box and presses its search key. */
    fun search(box: TextView, text: String) {
        box.setText(text)
        // onEditorAction runs the box's editor-action listener the way a keyboard search key
        // would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Walks depth-first, parent before children: a LinearLayout holding two TextViews yields the
     * layout, then the first TextView, then the second.
     */
    fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

    /** Taps the row showing [text] (the text itself or its nearest clickable parent). */
    fun tapText(root: View, text: String) {
        // first throws when no TextView shows exactly text; the loop then climbs until it reaches
        // an ancestor with a click listener.
        var v: View = views(root).first { it is TextView && it.text.toString() == text }
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    fun latestDialog(): View {
        // Idling first lets a dialog shown by posted work exist before it is read.
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    fun Activity.started(): Intent? = shadowOf(this).peekNextStartedActivity()

    /** Builds the activity this one started last. */
    fun <T : Activity> Activity.next(type: Class<T>): T =
        Robolectric.buildActivity(type, shadowOf(this).nextStartedActivity).setup().get()

    /** The main screen with the tab [tab] tapped. */
    fun openMain(tab: Int): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().click(tab).also { looper.idle() }

    /** The toast facade writes into the toast's own view. */
    fun latestToast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /** Runs the main looper's clock on until the toast facade shows [text]. */
    fun toastShows(text: String) = idleUntil("toast $text") {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        latestToast() == text
    }

    /** The next toast after [action]. */
    fun toastAfter(action: () -> Unit): String {
        // Counting first means the wait ends only on a toast shown after action, even if an
        // earlier toast had the same text.
        val shown = ShadowToast.shownToastCount()
        action()
        idleUntil("a toast") { looper.idleFor(Duration.ofMillis(200)); ShadowToast.shownToastCount() > shown }
        return latestToast()!!
    }

    /** Fills in and submits the chat screen that [started] opens. */
    fun submitChat(started: Intent, content: String): AddChatActivity {
        // Picks "电话" in the type dialog, fills in the content and submits with the toolbar's right
        // button; the caller checks the returned screen.
        val chat = Robolectric.buildActivity(AddChatActivity::class.java, started).setup().get()
        chat.click(R.id.rl_chat_type)
        tapText(latestDialog(), "电话")
        chat.type(R.id.et_content, content)
        chat.click(R.id.tv_right_btn)
        return chat
    }
}

/** The test's own customers and tags on the server stand-in, and the cards that show them. */
object Crm {
    /**
     * ISO year-month-day text, offset days from today; day(0) is today.
     */
    fun day(offset: Long) = LocalDate.now().plusDays(offset).toString()

    /**
     * chat(-5, -2) gives a contact five days ago and a next contact two days ago, which is already
     * overdue.
     */
    fun chat(at: Long, next: Long) = listOf(mapOf("communicated_at" to day(at), "next_communicate_at" to day(next)))

    fun add(token: String, name: String, vararg fields: Pair<String, Any?>) {
        // Map plus lets later fields add keys or replace real_name.
        TestSupport.post("customers/add", mapOf("real_name" to name) + fields, token)
    }

    fun addTag(token: String, name: String): Int {
        TestSupport.post("tags/add", mapOf("name" to name), token)
        // Returns the first listed tag, so this expects the account's only tag, as on a fresh
        // signIn.
        return TestSupport.post("tags", emptyMap(), token).getAsJsonArray("data")[0].asJsonObject["id"].asInt
    }

    /**
     * Only laid-out rows have view holders, so the position must be on screen or the !! throws.
     */
    fun row(list: XRecyclerView, position: Int = 0): View = list.mRecyclerView!!.findViewHolderForAdapterPosition(position)!!.itemView
}
