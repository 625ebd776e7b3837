/* Stand-in for Firebase analytics (not served): it keeps and prints the consent and each event. */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    var collectionEnabled = false
        private set
    val events = mutableListOf<String>()

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
        println("firebase: analytics collection enabled=$enabled")
    }

    /**
     * Events are kept even while collection is disabled, unlike Firebase, which collects none
     * then.
     */
    fun logEvent(name: String, params: Bundle?) {
        val event = "$name ${params?.keySet()?.associateWith { params.get(it) }}"
        events.add(event)
        println("firebase event: $event")
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
