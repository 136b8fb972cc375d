/*
 * Keeps one eagerly created, shared list of live activities that callers add to and remove from,
 * so finishAll can close every one at once.
 */
package app.util

import android.app.Activity
import java.util.concurrent.CopyOnWriteArrayList

class ActivityUtil {
    private val activities: CopyOnWriteArrayList<Activity>

    @Synchronized
    fun addActivity(activity: Activity) {
        activities.add(activity)
        Logger.logMessage("addActivity" + activity + activities)
    }

    @Synchronized
    fun finishAll() {
        Logger.logTaggedMessage("ActivityUtil", activities.toString() + "======")
        // Walks from the last index down so removing the current activity never shifts the ones
        // still to visit, and the newest finish first. All three methods lock this same instance,
        // so the call to removeActivity re-enters the lock already held.
        for (i in activities.size - 1 downTo 0) {
            val activity = ListUtils.getItem(
                activities,
                i
            )
            Logger.logTaggedMessage("ActivityUtil", "i$i")
            Logger.logTaggedMessage("ActivityUtil", activity.toString())
            if (!ValueUtil.isEmpty(activity)) {
                removeActivity(activity)
                activity.finish()
            }
        }
    }

    @Synchronized
    fun removeActivity(activity: Activity) {
        ListUtils.removeItem(
            activities,
            activity
        )
    }

    init {
        activities = CopyOnWriteArrayList()
        Logger.logMessage("init")
    }

    companion object {
        private var instance = ActivityUtil()
        @Synchronized
        fun getInstance(): ActivityUtil {
            return instance
        }
    }
}
