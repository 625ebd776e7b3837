package sdk

import example.UnityGame
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import com.unity3d.player.UnityPlayer

/**
 * Starts the server stand-in and the proxy with product demo01 (as product gives it), names Unity's
 * object and accepts the DMA prompt that the first init shows.
 */
@RunWith(RobolectricTestRunner::class)
abstract class GameTest {
    lateinit var game: UnityGame
    open val product: JSONObject = JSONObject()
    open val meta = mapOf("QKproductCode" to "qkdemo01")
    open val start = arrayOf("setUnityGameObjectName GameRoot", "click btn_1")

    @Before
    fun startGame() {
        game = UnityGame(mapOf("demo01" to product), meta = meta)
        game.run(*start)
    }

    @After
    fun closeGame() = game.close()

    fun List<UnityPlayer.Message>.named(method: String) = filter { it.method == method }

    /** The JSON that the last message of that name carried. */
    fun List<UnityPlayer.Message>.json(method: String) = JSONObject(named(method).last().params)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun shown(): String = game.top.javaClass.simpleName + "/" +
        ((game.top as? androidx.fragment.app.FragmentActivity)?.supportFragmentManager?.fragments
            ?.lastOrNull { it.isVisible }?.javaClass?.simpleName ?: "")
}
