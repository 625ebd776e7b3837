package sdk

import app.session.UserSessionManager
import com.eldedex.game.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TrashTest : GameTest() {
    override val product: JSONObject = JSONObject().put("isFullTrash", true)

    /**
     * Walks both pages. After yes on the first, the same yes button stays disabled until et_input
     * holds the confirmation string from resources. Typing delete alone is expected not to enable
     * it.
     */
    private fun confirm(): List<com.unity3d.player.UnityPlayer.Message> {
        game.run("requestUserTrash")
        assertEquals("AccountActivity/TrashAccountPage", shown())
        game.run("click hw_btn_destroy_account_yes", "type et_input delete")
        assertEquals("AccountActivity/TrashAccountConfirmFragment", shown())
        assertFalse(game.top.findViewById<android.view.View>(R.id.hw_btn_destroy_account_yes).isEnabled)
        game.run("type et_input ${game.top.getString(R.string.hw_account_trash_content_confirm_input)}")
        assertTrue(game.top.findViewById<android.view.View>(R.id.hw_btn_destroy_account_yes).isEnabled)
        return game.run("click hw_btn_destroy_account_yes")
    }

    @Test
    fun fullDeletionLogsOutAndTheAccountIsGone() {
        val uid = game.run("requestGoogleLogin").json("onLoginSuccess").getString("userId")
        assertEquals(listOf("onLogoutSuccess"), confirm().map { it.method })
        assertEquals(game.top.getString(R.string.hw_account_trash_success_content_2), toast())
        assertEquals("QuickUnityPlayerProxyActivity/", shown())
        // A deleted account is skipped by the server's lookup, so the same Google id is given a
        // new account and uid.
        assertNotEquals(uid, game.run("requestGoogleLogin").json("onLoginSuccess").getString("userId"))
    }

    @Test
    fun gameDataDeletionMakesTheAccountNewForThisGame() {
        // Switches to game-data deletion by changing the product config the SDK kept from init.
        UserSessionManager.getInitData().productConfig!!.isFullTrash = false
        val uid = game.run("requestGoogleLogin").json("onLoginSuccess").getString("userId")
        assertEquals(listOf("onLogoutSuccess"), confirm().map { it.method })
        assertEquals(game.top.getString(R.string.hw_account_trash_success_content_1), toast())
        // The uid is the same, but this product was removed from the account's games, so the login
        // counts as new again.
        assertEquals(uid, game.run("requestGoogleLogin").json("onLoginSuccess").getString("userId"))
        assertTrue(UserSessionManager.getUserData()!!.isNewUser())
    }

    @Test
    fun aRefusedDeletionClosesThePageWithoutToast() {
        // No one is logged in here, so the server refuses user/trash. Unity gets no message and no
        // toast is shown, yet the page still closes.
        assertEquals(listOf<Any>(), confirm())
        assertEquals(null, toast())
        assertEquals("QuickUnityPlayerProxyActivity/", shown())
    }

    @Test
    fun noClosesThePage() {
        game.run("requestUserTrash", "click hw_btn_destroy_account_mo")
        assertEquals("QuickUnityPlayerProxyActivity/", shown())
    }
}
