/*
 * Holds one shared list of activities: register adds, unregister removes the first match, and
 * isRegistered checks membership, so an activity registered twice stays until unregistered twice.
 */
package tracker

import android.app.Activity

/** The SDK's activities that are alive. */
class ActivityTracker {
    private val activities = mutableListOf<Activity>()

    fun register(activity: Activity) {
        activities.add(activity)
    }

    fun isRegistered(activity: Activity): Boolean = activity in activities

    fun unregister(activity: Activity) {
        activities.remove(activity)
    }

    companion object {
        val instance = ActivityTracker()
    }
}
