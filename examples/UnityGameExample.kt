/*
 * The start: plays a Unity game that calls the SDK through its bridge, line by line from the calls
 * file given as -Dcalls=FILE (see README.md).
 */
package example

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UnityGameExample {
    @Test
    fun play() {
        val calls = File(System.getProperty("calls") ?: "examples/start.calls")
        val product = JSONObject().put("regMailVerify", true).put("regInvite", JSONObject().put("isOpen", true))
            .put("isFullTrash", System.getProperty("fullTrash", "true").toBoolean()).put("channel", "google").put("country", "US")
        val meta = mapOf("QKproductCode" to "qkdemo01", "AF_DEBUG" to "true", "AF_Purchase_MORE" to "af_purchase_more")
        val game = UnityGame(mapOf("demo01" to product), setOf("WELCOME1"), meta)
        for (line in calls.readLines()) {
            if (line.isBlank() || line.startsWith("#")) continue
            println("> $line")
            try {
                game.step(line)
            } catch (e: Exception) {
                println("  error: ${(if (e is java.lang.reflect.InvocationTargetException) e.cause else e)}")
            }
            game.report()
        }
        game.close()
    }
}
