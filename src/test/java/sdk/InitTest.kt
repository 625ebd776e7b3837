/*
 * Checks initialization: each call makes its own game with only the product code in its metadata,
 * names the game object twice, and returns every Unity message it collected as "method params".
 */
package sdk

import example.UnityGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitTest {
    private fun init(code: String, vararg more: String): List<String> {
        val game = UnityGame(meta = mapOf("QKproductCode" to code))
        try {
            return game.run("setUnityGameObjectName GameRoot", "setUnityGameObjectName GameRoot", *more).map { "${it.method} ${it.params}" }
        } finally {
            game.close()
        }
    }

    @Test
    fun initSucceedsOnceTheGameObjectIsNamedAndOnlyOnceThenAtOnce() {
        // Three triggers (two namings, then doInit) are expected to give just two onInitSuccess
        // messages.
        assertEquals(listOf("onInitSuccess {}", "onInitSuccess {}"), init("qkdemo01", "doInit"))
    }

    @Test
    fun unknownProductFailsWithTheServersMessage() {
        val sent = init("qkother")
        assertEquals(1, sent.size)
        assertTrue(sent[0], sent[0].startsWith("onInitFailed") && sent[0].contains("unknown product code 'other'"))
    }

    @Test
    fun productCodeTooShortFails() {
        assertTrue(init("q").single().startsWith("onInitFailed"))
    }
}
