/*
 * Robolectric tests that drive the account screens through game.run command strings and read the
 * mail codes the test server sent from game.server.codes. The product JSON sets regMailVerify and
 * regInvite.isOpen, and the register page is expected to show both the code row and the referral
 * row. The tests cover registering, an email that is already taken, a password reset, the guest's
 * invite-code page and how showLoading and dismissLoading pair up in the loading dialog. shown()
 * and toast() come from GameTest and give the screen on top and the last toast.
 */
package sdk

import android.view.View
import android.widget.TextView
import com.eldedex.game.R
import com.eldedex.game.base.BaseActivity
import dialog.LoadingDialogFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

class AccountScreensTest : GameTest() {
    override val product: JSONObject = JSONObject().put("regMailVerify", true).put("regInvite", JSONObject().put("isOpen", true))

    private fun view(id: Int): View = game.top.findViewById(id)

    /**
     * Opens register from login and sends a code. It then fills the form with the code the server
     * stored for this email, ticks the agreement and returns the onLoginSuccess JSON.
     */
    private fun register(email: String, password: String): JSONObject {
        game.run("requestLogin", "click tv_register", "type et_email $email", "click tv_send_code")
        return game.run("type et_password $password", "type et_code ${game.server.codes[email]}", "click cb_agree",
            "click tv_register").json("onLoginSuccess")
    }

    @Test
    fun registerNeedsTheAgreementAndTheLastCodeSent() {
        game.run("requestLogin", "click tv_register")
        assertEquals("AccountActivity/RegisterFragment", shown())
        assertEquals(View.VISIBLE, view(R.id.ll_code).visibility)
        assertEquals(View.VISIBLE, view(R.id.ll_referral_code).visibility)
        game.run("type et_email bo@example.com", "type et_password pw1234", "click tv_send_code")
        // Once a code is sent, the send button stays disabled and counts down, so its text ends in
        // "s".
        assertFalse(view(R.id.tv_send_code).isEnabled)
        assertTrue((view(R.id.tv_send_code) as TextView).text.endsWith("s"))
        // The agreement box is not ticked yet, so no callback comes back. The agreement toast is
        // shown instead.
        assertEquals(listOf<Any>(), game.run("type et_code ${game.server.codes["bo@example.com"]}", "click tv_register"))
        assertEquals(game.top.getString(R.string.sdk_agreement_content3), toast())
        // A code other than the one sent is refused with the server's message, even with the
        // agreement ticked.
        assertEquals(listOf<Any>(), game.run("type et_code 000000", "click cb_agree", "click tv_register"))
        assertEquals("wrong code", toast())
        // With the right code and the agreement ticked, registration logs in with openType "13"
        // and returns to the game screen.
        val sent = game.run("type et_code ${game.server.codes["bo@example.com"]}", "click tv_register")
        assertEquals("13", sent.json("onLoginSuccess").getString("openType"))
        assertEquals("QuickUnityPlayerProxyActivity/", shown())
    }

    @Test
    fun aTakenEmailGetsNoCodeAndTheSendButtonComesBack() {
        register("cy@example.com", "pw1")
        // Registering the same email again is refused when the code is sent, and the send button
        // becomes usable again.
        game.run("requestLogout", "requestLogin", "click tv_register", "type et_email cy@example.com", "click tv_send_code")
        assertEquals("email already registered", toast())
        assertTrue(view(R.id.tv_send_code).isEnabled)
        game.run("back")
        assertEquals("AccountActivity/LoginFragment", shown())
    }

    @Test
    fun resetPasswordChangesTheLoginPassword() {
        register("di@example.com", "old1")
        game.run("requestLogout", "requestLogin", "click tv_forgot")
        assertEquals("AccountActivity/ResetSendCodeFragment", shown())
        // Submit is enabled only once the typed email is valid.
        assertFalse(view(R.id.tv_submit).isEnabled)
        game.run("type et_email di@example.com")
        assertTrue(view(R.id.tv_submit).isEnabled)
        game.run("click tv_submit")
        assertEquals("AccountActivity/ResetPasswordFragment", shown())
        // Resend is not clickable right after a code is sent.
        assertFalse(view(R.id.tv_code_resend).isClickable)
        game.run("type et_code 111111", "type et_password new1", "click tv_submit")
        assertEquals("wrong code", toast())
        game.run("type et_code ${game.server.codes["di@example.com"]}", "click tv_submit")
        assertEquals("AccountActivity/LoginFragment", shown())
        // After the reset, the old password gives onLoginFailed and the new one gives
        // onLoginSuccess.
        game.run("type et_email di@example.com", "type et_password old1")
        assertEquals(1, game.run("click tv_login").named("onLoginFailed").size)
        game.run("type et_password new1")
        assertEquals(1, game.run("click tv_login").named("onLoginSuccess").size)
    }

    @Test
    fun resetBackReturnsToThePageBefore() {
        game.run("requestLogin", "click tv_forgot", "back")
        assertEquals("AccountActivity/LoginFragment", shown())
    }

    @Test
    fun aNewGuestIsAskedForAnInviteCodeThatTheServerKnows() {
        game.run("requestFreeLogin")
        assertEquals("AccountActivity/InviteCodeFragment", shown())
        // Three characters are too short, so submit stays disabled.
        game.run("type et_code AB1")
        assertFalse(view(R.id.tv_submit).isEnabled)
        game.run("type et_code NOPE1", "click tv_submit")
        assertEquals("unknown invite code", toast())
        assertEquals("AccountActivity/InviteCodeFragment", shown())
        // Only letters and digits stay in the field, so "WEL-COME 1" becomes "WELCOME1".
        game.run("type et_code \"WEL-COME 1\"")
        assertEquals("WELCOME1", (view(R.id.et_code) as TextView).text.toString())
        game.run("click tv_submit")
        assertEquals(game.top.getString(R.string.qg_str_success), toast())
        assertEquals("QuickUnityPlayerProxyActivity/", shown())
    }

    @Test
    fun backOnTheInviteCodePageClosesIt() {
        game.run("requestFreeLogin", "back")
        assertEquals("QuickUnityPlayerProxyActivity/", shown())
    }

    @Test
    fun theLoadingDialogShowsOnceAndGoesWhenDismissedBeforeItRan() {
        game.run("requestLogin")
        val screen = game.top as BaseActivity
        fun dialogs() = screen.supportFragmentManager.fragments.filterIsInstance<LoadingDialogFragment>()
        // A dismiss before the main looper runs cancels the pending show, so no dialog is left.
        screen.showLoading("a")
        screen.dismissLoading()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf<Any>(), dialogs())
        // Two shows in a row add only one dialog, and one dismiss removes it.
        screen.showLoading("a")
        screen.showLoading("a")
        ShadowLooper.idleMainLooper()
        assertEquals(1, dialogs().size)
        screen.dismissLoading()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf<Any>(), dialogs())
    }
}
