/* Stand-in for Facebook app events: it keeps and prints each event it is given. */
package com.facebook.appevents

import android.os.Bundle

object AppEventsLogger {
    val events = mutableListOf<String>()

    fun logEvent(name: String, valueToSum: Double?, params: Bundle?) {
        val event = "$name value=$valueToSum params=${params?.keySet()?.associateWith { params.get(it) }}"
        events.add(event)
        println("facebook event: $event")
    }
}
