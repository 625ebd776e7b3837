/*
 * Checks that the proxy's analytics requests reach the Facebook, AppsFlyer, Adjust, Firebase and
 * TapDB libraries with the expected names and parameters. Each test calls game.proxy directly and
 * then reads back the last entries of that library's recorded events list or properties. JSON
 * parameter strings are expected to be parsed into typed values, and parameters that are not JSON
 * are expected to be dropped without failing the call.
 */
package sdk

import com.adjust.sdk.Adjust
import com.facebook.appevents.AppEventsLogger
import com.eldedex.game.firebase.HWFirebaseManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.tapdb.TapDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class AnalyticsTest : GameTest() {
    @Test
    fun facebookEventsKeepTheJsonValuesTypes() {
        // Each JSON value keeps its type in the Facebook params: an int, a double, a string and a
        // boolean.
        game.proxy.requestFacebookEvent("level_up", 2.0, "{\"level\":3,\"ratio\":0.5,\"hero\":\"ann\",\"boss\":true}")
        val params = AppEventsLogger.events.last().params!!
        assertEquals(3, params.get("level"))
        assertEquals(0.5, params.get("ratio"))
        assertEquals("ann", params.get("hero"))
        assertEquals(true, params.get("boss"))
        // The params "not json" are dropped, so the purchase carries only fb_currency.
        game.proxy.requestFacebookPurchase(4.99, "USD", "not json")
        assertEquals("fb_mobile_purchase", AppEventsLogger.events.last().name)
        assertEquals(setOf("fb_currency"), AppEventsLogger.events.last().params!!.keySet())
        game.proxy.requestFacebookInitiatedCheckout("checkout", "gems", "g1", 1, true, "USD", 4.99)
        // The checkout's content id "g1" lands in fb_content_id.
        assertEquals("g1", AppEventsLogger.events.last().params!!.getString("fb_content_id"))
    }

    @Test
    fun appsFlyerGetsTheEventAndKeepsOneId() {
        game.proxy.requestAppsFlyerEvent("af_level", "{\"level\":3}")
        // An AppsFlyer event is checked through the QGManager log line, which prints the params as
        // a map.
        assertTrue(ShadowLog.getLogsForTag("QGManager").any { it.msg == "appsflyer event af_level {level=3}" })
        val id = game.proxy.requestAppsFlyerId()
        assertFalse(id.isNullOrEmpty())
        // The AppsFlyer id is not empty and stays the same across calls.
        assertEquals(id, game.proxy.requestAppsFlyerId())
    }

    @Test
    fun adjustEventsInTheirFourForms() {
        // The four overloads fill what is given. A missing order, revenue or currency prints as
        // null, and missing params as {}.
        game.proxy.requestAdjustEvent("t1")
        game.proxy.requestAdjustEvent("t2", "{\"k\":1}")
        game.proxy.requestAdjustEvent("t3", "o3", "9.99", "EUR")
        game.proxy.requestAdjustEvent("t4", "o4", "1.5", "USD", "{\"k\":\"v\"}")
        assertEquals(listOf("t1 order=null revenue=null null params={}", "t2 order=null revenue=null null params={k=1}",
            "t3 order=o3 revenue=9.99 EUR params={}", "t4 order=o4 revenue=1.5 USD params={k=v}"),
            Adjust.events.takeLast(4).map { it.toString() })
    }

    @Test
    fun firebaseEventsNeedDmaConsent() {
        val events = FirebaseAnalytics.getInstance(game.top).events
        game.proxy.requestFirebaseEvent("stage_clear", "{\"stage\":2}")
        assertEquals("stage_clear {stage=2}", events.last())
        // Once DMA consent is turned off, a Firebase event adds nothing to the list.
        HWFirebaseManager.getInstance().setDMAConfig(false)
        val count = events.size
        game.proxy.requestFirebaseEvent("stage_clear", "{\"stage\":3}")
        assertEquals(count, events.size)
    }

    @Test
    fun tapDbMergesStaticPropertiesAndFollowsThePropertyRules() {
        game.proxy.requestTapDBClearStaticProperties()
        // Static properties are merged into every event after its name, and the event's own params
        // come after them.
        game.proxy.requestTapDBRegisterStaticProperties("{\"channel\":\"google\",\"ver\":1}")
        game.proxy.requestTapDBTrackEvent("open", "{\"page\":\"shop\"}")
        assertEquals("{\"name\":\"open\",\"channel\":\"google\",\"ver\":1,\"page\":\"shop\"}", TapDB.events.last().toString())
        // After "ver" is unregistered, it leaves later events. Params that are not JSON add
        // nothing beyond the name and the static properties.
        game.proxy.requestTapDBUnregisterStaticProperty("ver")
        game.proxy.requestTapDBTrackEvent("close", "bad json")
        assertEquals("{\"name\":\"close\",\"channel\":\"google\"}", TapDB.events.last().toString())
        game.proxy.requestTapDBRegisterStaticProperties("bad json")
        // userInitialize keeps the first value ("a"), userUpdate overwrites (4), and userAdd sums
        // (5 + 2 = 7.0).
        game.proxy.requestTapDBUserInitialize("{\"first\":\"a\"}")
        game.proxy.requestTapDBUserInitialize("{\"first\":\"b\"}")
        game.proxy.requestTapDBUserUpdate("{\"level\":1}")
        game.proxy.requestTapDBUserUpdate("{\"level\":4}")
        game.proxy.requestTapDBUserAdd("{\"coins\":5}")
        game.proxy.requestTapDBUserAdd("{\"coins\":2}")
        assertEquals("a", TapDB.userProperties.getString("first"))
        assertEquals(4, TapDB.userProperties.getInt("level"))
        assertEquals(7.0, TapDB.userProperties.getDouble("coins"), 0.0)
        // The coins added to user properties do not reach the device properties.
        assertNotEquals(7.0, TapDB.deviceProperties.optDouble("coins", 0.0), 0.0)
    }
}
