package com.garsavia.dtrcrm.ui.login

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garsavia.dtrcrm.TestSupport.idleUntil
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

fun <T : Activity> T.click(id: Int): T = apply { findViewById<View>(id).performClick() }

fun <T : Activity> T.type(id: Int, text: String): T = apply { findViewById<EditText>(id).setText(text) }

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun <T : Dialog> T.click(id: Int): T = apply { findViewById<View>(id).performClick() }

fun Dialog.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.started() = shadowOf(this).peekNextStartedActivity()

fun <T : Activity> Activity.next(type: Class<T>): T =
    Robolectric.buildActivity(type, shadowOf(this).nextStartedActivity).setup().get()

/** The next toast after [action]; then the clock runs past its 2.2 s (so the queue ends empty). */
fun toastAfter(action: () -> Unit): String {
    val looper = shadowOf(Looper.getMainLooper())
    val shown = ShadowToast.shownToastCount()
    action()
    idleUntil("a toast") { looper.idleFor(Duration.ofMillis(200)); ShadowToast.shownToastCount() > shown }
    looper.idleFor(Duration.ofMillis(2500))
    return (ShadowToast.getLatestToast().view as TextView).text.toString()
}
