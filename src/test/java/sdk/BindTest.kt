/*
 * Tests account binding, role updates, the user center and the float view. The product JSON sets
 * the channel to google and the country to JP. Each test starts with a login command through
 * game.run. It then checks the bind or login callbacks, the test server's stored accounts, or the
 * screen and web page shown. The last test reads the country and channel back from init.
 */
package sdk

import android.view.ViewGroup
import android.widget.Button
import com.eldedex.game.QuickGameManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URL

class BindTest : GameTest() {
    override val product: JSONObject = JSONObject().put("channel", "google").put("country", "JP")

    @Test
    fun bindingAPlatformAnswersTheBindState() {
        game.run("requestFreeLogin")
        // Binding google after a guest login reports bindGoogle true and an account name starting
        // "google-", with Facebook still unbound.
        val info = game.run("requestBindUser google").json("onBindSuccess")
        assertTrue(info.getBoolean("bindGoogle"))
        assertTrue(info.getString("googleAccountName").startsWith("google-"))
        assertEquals(false, info.getBoolean("bindFacebook"))
    }

    @Test
    fun aPlatformBoundToAnotherAccountOrNoUserIsRefused() {
        // Binding without a logged-in user fails.
        assertEquals(1, game.run("requestBindUser google").named("onBindFailed").size)
        // Google is bound to the guest, then a Facebook login changes the user, so binding the
        // same google account again fails with bindGoogle false. Binding email fails too.
        game.run("requestFreeLogin", "requestBindUser google", "requestFacebookLogin")
        assertEquals(false, game.run("requestBindUser google").json("onBindFailed").getBoolean("bindGoogle"))
        assertEquals(1, game.run("requestBindUser email").named("onBindFailed").size)
    }

    @Test
    fun theRoleIsKeptAndTheUserCenterShowsIt() {
        val uid = game.run("requestFreeLogin").json("onLoginSuccess").getString("userId")
        // The role name "Hero" is stored on the server account of the uid that logged in.
        game.run("requestUpdateRole S1 1 Hero r1 2 10")
        assertEquals("Hero", game.server.accounts.first { it.uid == uid }.role!!.getString("roleName"))
        game.run("requestUserCenter")
        assertEquals("HWWebViewActivity/", shown())
        // The user-center page is fetched by its URL and must name both the uid and the role.
        val page = URL(game.webPage()).readText()
        assertTrue(page, page.contains("uid $uid") && page.contains("Hero"))
    }

    @Test
    fun theFloatViewOpensTheUserCenterUntilClosed() {
        game.run("requestFreeLogin", "requestShowFloat")
        val decor = game.proxy.window.decorView as ViewGroup
        // The float view is the one Button among the decor view's children. requestCloseFloat
        // removes it.
        val button = (0 until decor.childCount).map { decor.getChildAt(it) }.single { it is Button } as Button
        button.performClick()
        game.settle()
        assertEquals("HWWebViewActivity/", shown())
        game.run("back", "requestCloseFloat")
        assertTrue((0 until decor.childCount).none { decor.getChildAt(it) is Button })
    }

    @Test
    fun countryAndChannelComeFromInit() {
        // The country comes back as JSON, and the channel from QuickGameManager.
        assertEquals("{\"country\":\"JP\"}", game.proxy.requestCountryInfo())
        assertEquals("google", QuickGameManager.getChannelId())
    }
}
