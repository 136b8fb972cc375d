/*
 * Main-thread Handler that shows queued texts one at a time through the single Toast given to
 * setToast. enqueue skips a text that is already pending and drops the oldest entry when the
 * three-slot queue is full. If no cycle is running, it posts NEW_TOAST after 200 ms. NEW_TOAST
 * shows the head text and schedules REMOVE_TOAST. REMOVE_TOAST then drops that head and either
 * shows the next text or ends the cycle. isScheduled keeps two cycles from running at once.
 */
package app.toast.queue

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Toast
import java.util.Queue
import java.util.concurrent.ArrayBlockingQueue

class QueuedToastHandler : Handler(Looper.getMainLooper()), ToastQueue {

    private companion object {
        const val NEW_TOAST = 1
        const val REMOVE_TOAST = 2
        const val CLEAR_ALL_TOAST = 3
        const val MIN_LONG_TOAST_DELAY = 3500
        const val MIN_SHORT_TOAST_DELAY = 2000
        const val SEPARATOR_DELAY = 200
    }

    @Volatile
    private var pendingTexts: Queue<CharSequence?> = createQueue()

    @Volatile
    private var isScheduled = false

    private var toast: Toast? = null


    override fun setToast(toast: Toast?) {
        this.toast = toast
    }

    /**
     * {@inheritDoc}
     */
    override fun enqueue(text: CharSequence?) {
        if (pendingTexts.isEmpty() || !pendingTexts.contains(text)) {
            if (!pendingTexts.offer(text)) {
                pendingTexts.poll()
                pendingTexts.offer(text)
            }
        }

        if (!isScheduled) {
            isScheduled = true
            sendEmptyMessageDelayed(NEW_TOAST, SEPARATOR_DELAY.toLong())
        }
    }

    /**
     * @param text the text
     * @return duration for the text
     */
    fun getDurationFor(text: CharSequence): Int {
        // Texts longer than 20 characters get 3500 ms and all others get 2000 ms. With the 200 ms
        // separator added, a 25-character text stays at the head of the queue for 3700 ms.
        return if (text.length > 20) MIN_LONG_TOAST_DELAY else MIN_SHORT_TOAST_DELAY
    }

    /**
     * Create the pending texts queue.
     *
     * @return a new queue for pending texts
     */
    fun createQueue(): Queue<CharSequence?> {
        return ArrayBlockingQueue(3)
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            NEW_TOAST -> {
                val text = pendingTexts.peek()
                if (text != null) {
                    // The head is only peeked here, so it stays queued and enqueue still treats it
                    // as a duplicate until REMOVE_TOAST polls it.
                    toast!!.setText(text)
                    toast!!.show()
                    sendEmptyMessageDelayed(
                        REMOVE_TOAST,
                        SEPARATOR_DELAY + getDurationFor(text).toLong()
                    )
                } else {
                    isScheduled = false
                }
            }
            REMOVE_TOAST -> {
                pendingTexts.poll()
                if (!pendingTexts.isEmpty()) {
                    sendEmptyMessage(NEW_TOAST)
                } else {
                    isScheduled = false
                }
            }
            CLEAR_ALL_TOAST -> {
                isScheduled = false
                pendingTexts.clear()
                toast!!.cancel()
            }
        }
    }
}
