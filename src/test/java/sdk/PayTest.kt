package sdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class PayTest : GameTest() {
    /**
     * AF_Purchase_MORE names a second AppsFlyer purchase event, which the paid test expects in the
     * log next to af_purchase.
     */
    override val meta = mapOf("QKproductCode" to "qkdemo01", "AF_Purchase_MORE" to "af_purchase_more")

    private fun pay(skuType: String) =
        game.run("requestPay Gems p1 ext 4.99 gems_100 \"$skuType\" USD \"\" r1 10 Hero S1 2")

    @After
    fun resetBilling() {
        BillingClient.answer = BillingClient.UNPAID
        BillingClient.catalogue.clear()
    }

    @Test
    fun anUnpaidPurchaseFails() {
        game.run("requestFreeLogin")
        val failed = pay("").json("onPayFailed")
        assertEquals("p1", failed.getString("orderId"))
        assertEquals("NO1", failed.getString("orderNo"))
        assertEquals("ext", failed.getString("extraParam"))
        // The order was created on the server but stays unpaid, because billing answered UNPAID
        // and no verify followed.
        assertEquals(false, game.server.orders["NO1"]!!.getBoolean("paid"))
    }

    @Test
    fun aPaidPurchaseIsCheckedByTheServerAndLoggedToAppsFlyer() {
        game.run("requestFreeLogin")
        BillingClient.answer = BillingClient.OK
        val success = pay("").json("onPaySuccess")
        assertEquals("NO1", success.getString("orderNo"))
        assertEquals(true, game.server.orders["NO1"]!!.getBoolean("paid"))
        val events = ShadowLog.getLogsForTag("QGManager").map { it.msg }
        assertTrue(events.any { it.startsWith("appsflyer event af_purchase {") })
        assertTrue(events.any { it.startsWith("appsflyer event af_purchase_more {") })
    }

    @Test
    fun aPaidSubscriptionReachesUnityAsSubsCallback() {
        game.run("requestFreeLogin")
        BillingClient.answer = BillingClient.OK
        val sent = pay("subs")
        assertEquals("gems_100", sent.json("onSubsSkuCallback").getString("productId"))
        // A paid subscription is reported only through onSubsSkuCallback, never as onPaySuccess.
        assertEquals(listOf<Any>(), sent.named("onPaySuccess"))
    }

    @Test
    fun aPayWithoutUserFailsFromTheServer() {
        BillingClient.answer = BillingClient.OK
        // Without a login, order/create fails at the token check with not logged in. So no order
        // number reaches Unity and nothing is stored.
        assertEquals(false, pay("").json("onPayFailed").has("orderNo"))
        assertTrue(game.server.orders.isEmpty())
    }

    @Test
    fun aNonNumericAmountThrows() {
        assertThrows(NumberFormatException::class.java) {
            // The non-numeric amount is expected to throw out of requestPay itself rather than
            // become an onPayFailed.
            game.proxy.requestPay("Gems", "p1", "", "abc", "gems", "", "USD", "", "r1", "1", "Hero", "S1", "0")
        }
    }

    @Test
    fun aSkuQueryAnswersWithTheCatalogue() {
        assertEquals("", game.run("requestQueryGoogleSku a,b").named("onQueryGoogleSkuResult").single().params)
        val json = "{\"productId\":\"a\",\"price\":\"0.99\"}"
        BillingClient.catalogue.add(SkuDetails(json))
        BillingClient.catalogue.add(SkuDetails("{\"productId\":\"c\"}"))
        val result = JSONArray(game.run("requestQueryGoogleSku a,b").named("onQueryGoogleSkuResult").single().params)
        // Only a was both asked for and in the catalogue; c is filtered out, and a's original JSON
        // comes back unchanged.
        assertEquals(1, result.length())
        assertEquals(json, result.getString(0))
    }
}
