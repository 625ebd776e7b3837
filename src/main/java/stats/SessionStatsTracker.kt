package stats

import android.util.Log

/** Counts the logins of this session, per open type. */
class SessionStatsTracker {
    private val logins = mutableMapOf<Int, Int>()

    fun onLogin(openType: Int) {
        logins[openType] = (logins[openType] ?: 0) + 1
        Log.d("QGSessionStats", "logins by open type: $logins")
    }

    companion object {
        private val instance = SessionStatsTracker()

        @JvmStatic
        fun getInstance() = instance
    }
}
