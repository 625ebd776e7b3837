package account

import android.util.Log

/** What the register page asks of its host. */
interface RegisterCallback {
    fun register(email: String, password: String, code: String?, referralCode: String)
    fun sendCode(email: String, type: Int)
}

/** What the reset-password pages ask of their host. */
interface ResetPasswordCallback {
    fun sendCode(email: String, type: Int)
    fun resetPassword(email: String, code: String, password: String)
    fun back()
}

/** Counts the openings of the account pages. */
class AccountPageTracker {
    var registerPageOpened = 0
        private set

    fun onRegisterPageOpened() {
        registerPageOpened++
        Log.d("QGAccountPage", "register page opened $registerPageOpened times")
    }

    companion object {
        val instance = AccountPageTracker()
    }
}
