package com.eldedex.game.firebase

import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.RemoteMessage
import util.SdkInitializer
import util.SdkPrefs

/** Firebase's token and message events. */
interface HWFirebaseCallback {
    fun onGetToken(success: Boolean, msg: String?)
    fun onNewToken(token: String?)
    fun onMessageReceived(message: RemoteMessage?)
}

/** The SDK's Firebase analytics, under the player's DMA consent. */
class HWFirebaseManager private constructor() {
    /** Stores the DMA choice (1 allow, 0 deny) and applies it to analytics. */
    fun setDMAConfig(granted: Boolean) {
        val context = SdkInitializer.context
        SdkPrefs.putInt(context, "SDK_DMA_OPTION", "firebase", if (granted) 1 else 0)
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(granted)
    }

    /** Logs the event only while the stored DMA choice allows analytics. */
    fun logCustomEvent(name: String, params: Bundle?) {
        val context = SdkInitializer.context
        if (SdkPrefs.getInt(context, "SDK_DMA_OPTION", "firebase", 0) != 1) {
            Log.i("QGFirebase", "no DMA consent, $name not logged")
            return
        }
        FirebaseAnalytics.getInstance(context).logEvent(name, params)
    }

    companion object {
        private val instance = HWFirebaseManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
