package analytics

import com.appsflyer.AppsFlyerLib
import com.qk.unity.SDKUtils
import util.SdkInitializer

/** Starts AppsFlyer once, with the dev key of the app's meta-data AF_DEV_KEY. */
object AnalyticsInitializer {
    private var started = false

    fun start() {
        if (started) return
        started = true
        val context = SdkInitializer.context
        AppsFlyerLib.getInstance().init(SDKUtils.getMetaData(context, "AF_DEV_KEY") ?: "", null, context)
        AppsFlyerLib.getInstance().start(context)
    }
}
