/*
 * The start: plays a Unity game that calls the SDK through its bridge, line by line from the calls
 * file given as -Dcalls=FILE (see README.md).
 */
package example

import android.content.pm.PackageInfo
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
        // The store's console: the product's items. Purchases of them still answer unpaid.
        BillingClient.catalogue.clear()
        val items = listOf(Triple("gems_100", "inapp", 990000), Triple("gems_500", "inapp", 3990000), Triple("vip_month", "subs", 4990000))
        for ((id, type, micros) in items) {
            BillingClient.catalogue.add(SkuDetails(JSONObject().put("productId", id).put("type", type)
                .put("price", "$%.2f".format(java.util.Locale.US, micros / 1e6)).put("price_amount_micros", micros)
                .put("price_currency_code", "USD").toString()))
        }
        // -Dinstalled=PACKAGE,... : apps installed on the device, such as the share targets.
        for (name in System.getProperty("installed", "").split(",").filter { it.isNotBlank() }) {
            shadowOf(game.proxy.packageManager).installPackage(PackageInfo().apply { packageName = name.trim() })
        }
        for (line in calls.readLines()) {
            if (line.isBlank() || line.startsWith("#")) continue
            println("> $line")
            try {
                game.step(line)
            } catch (e: Exception) {
                println("  error: ${(if (e is java.lang.reflect.InvocationTargetException) e.cause else e)}")
            }
            game.report()
            if (game.proxy.isDestroyed) break
        }
        game.close()
    }
}
