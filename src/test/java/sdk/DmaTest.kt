/*
 * Tests the DMA consent prompt and its options screen. Startup runs setUnityGameObjectName
 * GameRoot, after which the prompt is the first screen shown. stored() reads the "firebase" key
 * from the SDK_DMA_OPTION prefs: -1 means never written, 1 is consent and 0 is refusal. On the
 * prompt, btn_1 accepts and btn_2 opens the options. On the options screen, btn_1 denies, btn_2
 * allows and btn_3 confirms, which is what stores the choice.
 */
package sdk

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.session.UserSessionManager
import com.eldedex.game.R
import com.eldedex.game.dma.DMAOptionUI2ConfigActivity
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import util.SdkPrefs

class DmaTest : GameTest() {
    override val start = arrayOf("setUnityGameObjectName GameRoot")

    private fun stored() = SdkPrefs.getInt(game.top, "SDK_DMA_OPTION", "firebase", -1)

    /**
     * Starts the config activity directly and returns the first line of the tab now shown, to
     * check a choice that was stored earlier.
     */
    private fun reopenConfig(): String {
        DMAOptionUI2ConfigActivity.start(game.top)
        game.settle()
        return shownItems()
    }

    @Test
    fun acceptStoresConsentAndThePromptDoesNotShowAgain() {
        assertEquals("DMAOptionUI2Activity/", shown())
        // Accepting stores 1 and enables Firebase collection. A second doInit goes straight to the
        // game screen.
        game.run("click btn_1")
        assertEquals(1, stored())
        assertTrue(FirebaseAnalytics.getInstance(game.top).collectionEnabled)
        game.run("doInit")
        assertEquals("QuickUnityPlayerProxyActivity/", shown())
    }

    @Test
    fun optionsDenyConfirmStoresRefusal() {
        game.run("click btn_2")
        assertEquals("DMAOptionUI2ConfigActivity/DmaOptionFragment", shown())
        assertTrue(shownItems().startsWith("Measurement: Allowed"))
        // Deny changes the Measurement line before anything is stored. Confirm stores 0, and the
        // config screen shows it when reopened.
        game.run("click btn_1")
        assertTrue(shownItems().startsWith("Measurement: Denied"))
        game.run("click btn_3")
        assertEquals(0, stored())
        assertTrue(reopenConfig().startsWith("Measurement: Denied"))
    }

    @Test
    fun optionsAllowConfirmStoresConsentAndTheServicesTabShowsItsItems() {
        // Deny and then allow end up allowed. The services tab takes the title colour and lists
        // Firebase.
        game.run("click btn_2", "click btn_1", "click btn_2", "click tv_services")
        val services = game.top.findViewById<TextView>(R.id.tv_services)
        assertEquals(game.top.getColor(R.color.sdk_dma_option_title), services.currentTextColor)
        assertTrue(shownItems().startsWith("Firebase: Allowed"))
        game.run("click btn_3")
        assertEquals(1, stored())
    }

    @Test
    fun backStoresRefusalOnBothScreens() {
        // Back counts as refusal on both the prompt and the options screen.
        game.run("back")
        assertEquals(0, stored())
        reopenConfig()
        game.run("click btn_2", "back")
        assertEquals(0, stored())
    }

    @Test
    fun theLinksOpenTheWebPage() {
        // Privacy opens the announcement as it stands and terms opens a URL ending in /page/terms.
        // After the announcement is set to markup, privacy shows that markup.
        game.run("click btn_2", "click tv_privacy")
        assertEquals(UserSessionManager.getAnnouncement(), game.webPage())
        game.run("back", "click tv_agreement")
        assertTrue(game.webPage()!!.endsWith("/page/terms"))
        UserSessionManager.setAnnouncement("<p>Our policy</p>")
        game.run("back", "click tv_privacy")
        assertEquals("<p>Our policy</p>", game.webPage())
    }

    /** The first line of the tab that is shown. */
    private fun shownItems(): String {
        val container = game.top.findViewById<ViewGroup>(R.id.fragment_container)
        // The container's last visible child is the tab that is shown.
        val tab = (0 until container.childCount).map { container.getChildAt(it) }.last { it.visibility == View.VISIBLE }
        return ((tab as ViewGroup).getChildAt(0) as TextView).text.toString()
    }
}
