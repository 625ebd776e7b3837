package sdk

import app.session.CallbackRegistry
import app.session.UserSessionManager
import com.eldedex.game.listener.SwitchAccountEventTraceListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : GameTest() {
    @Test
    fun guestLoginKeepsOneAccountPerDevice() {
        val first = game.run("requestFreeLogin").json("onLoginSuccess")
        assertEquals("1", first.getString("openType"))
        assertTrue(first.getBoolean("isGuest"))
        // The first guest login on this device creates the account, so it counts as new for this
        // product.
        assertTrue(UserSessionManager.getUserData()!!.isNewUser())
        assertEquals(first.getString("userId"), game.proxy.getUserId_2())
        // Logging out and in again on the same device must give back the same account, which is no
        // longer new because its games set already holds the product.
        val second = game.run("requestLogout", "requestFreeLogin").json("onLoginSuccess")
        assertEquals(first.getString("userId"), second.getString("userId"))
        assertFalse(UserSessionManager.getUserData()!!.isNewUser())
    }

    @Test
    fun googleAndFacebookLoginsHaveTheirOwnAccountsAndOpenTypes() {
        val google = game.run("requestGoogleLogin").json("onLoginSuccess")
        val facebook = game.run("requestFacebookLogin").json("onLoginSuccess")
        assertEquals("8", google.getString("openType"))
        assertEquals("6", facebook.getString("openType"))
        assertFalse(google.getBoolean("isGuest"))
        assertNotEquals(google.getString("userId"), facebook.getString("userId"))
        // A second Google login is expected to find the account already bound to that Google id
        // rather than create another.
        assertEquals(google.getString("userId"), game.run("requestGoogleLogin").json("onLoginSuccess").getString("userId"))
    }

    @Test
    fun emailLoginChecksThePasswordOfARegisteredAccount() {
        // Registration runs on the login view: register link, email, password, agreement box, then
        // the register button, which also logs the new account in.
        val registered = game.run("requestLogin", "click tv_register", "type et_email ann@example.com",
            "type et_password secret1", "click cb_agree", "click tv_register").json("onLoginSuccess")
        game.run("requestLogout", "requestLogin", "type et_email ann@example.com", "type et_password wrong")
        // The server refuses the wrong password with code 3 and its message. The SDK is expected
        // to send exactly one onLoginFailed and show that message as a toast.
        assertEquals(1, game.run("click tv_login").named("onLoginFailed").size)
        assertEquals("wrong email or password", toast())
        val sent = game.run("type et_password secret1", "click tv_login")
        assertEquals("13", sent.json("onLoginSuccess").getString("openType"))
        assertEquals(registered.getString("userId"), sent.json("onLoginSuccess").getString("userId"))
        // After a successful login the SDK screens are closed, so the proxy activity is on top
        // with no visible fragment after the slash.
        assertEquals("QuickUnityPlayerProxyActivity/", shown())
    }

    @Test
    fun backOnTheLoginViewFailsTheLogin() {
        game.run("requestLogin")
        assertEquals("AccountActivity/LoginFragment", shown())
        val sent = game.run("back")
        assertEquals(1, sent.named("onLoginFailed").size)
        // Backing out reaches the game twice: as a failed login and as a CLICK_VIEW_BACK trace
        // event.
        assertEquals("CLICK_VIEW_BACK", sent.json("callLoginTraceEventToGame").getString("name"))
        assertEquals("QuickUnityPlayerProxyActivity/", shown())
    }

    @Test
    fun logoutForgetsTheUserAndClosesTheSdkScreens() {
        game.run("requestFreeLogin", "requestLogin")
        assertEquals("AccountActivity/LoginFragment", shown())
        // Logout sends onLogoutSuccess and nothing else, even with the login view still open.
        assertEquals(listOf("onLogoutSuccess"), game.run("requestLogout").map { it.method })
        assertEquals("", game.proxy.getUserId_2())
        assertEquals("QuickUnityPlayerProxyActivity/", shown())
    }

    @Test
    fun loginStepsAreTracedAndASwitchAlsoGoesToTheSwitchListener() {
        val switched = mutableListOf<String>()
        // The listener is set on a shared registry, so the finally block clears it to keep it from
        // reaching later tests.
        CallbackRegistry.setSwitchAccountEventTraceListener(SwitchAccountEventTraceListener { event, _ -> switched.add(event.name) })
        try {
            val guest = game.run("requestFreeLogin").named("callLoginTraceEventToGame").map { JSONObjectName(it.params) }
            assertEquals(listOf("GUEST_LOGIN_START", "GUEST_LOGIN_END_WITH_SUCCESS"), guest)
            // A guest login from a logged-out state reaches the game's trace but not the switch
            // listener.
            assertEquals(listOf<String>(), switched)
            val traced = game.run("requestLogin", "click tv_google").named("callLoginTraceEventToGame").map { JSONObjectName(it.params) }
            assertEquals(listOf("SHOW_LOGIN_VIEW", "GOOGLE_LOGIN_START", "GOOGLE_LOGIN_END_WITH_SUCCESS"), traced)
            // The switch listener sees more steps than the game: CLICK_SWITCH, the two Google
            // verify steps and SWITCH_END_WITH_SUCCESS are expected only there.
            assertEquals(listOf("CLICK_SWITCH", "SHOW_LOGIN_VIEW", "GOOGLE_LOGIN_START", "GOOGLE_LOGIN_VERIFY_START",
                "GOOGLE_LOGIN_VERIFY_SUCCESS", "GOOGLE_LOGIN_END_WITH_SUCCESS", "SWITCH_END_WITH_SUCCESS"), switched)
        } finally {
            CallbackRegistry.setSwitchAccountEventTraceListener(null)
        }
    }

    private fun JSONObjectName(params: String) = org.json.JSONObject(params).getString("name")
}
