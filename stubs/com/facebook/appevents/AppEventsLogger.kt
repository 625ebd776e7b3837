/* Stand-in for Facebook app events: it keeps and prints each event it is given. */
package com.facebook.appevents

import android.os.Bundle

object AppEventsLogger {
    class Event(val name: String, val valueToSum: Double?, val params: Bundle?) {
        override fun toString() = "$name value=$valueToSum params=${params?.keySet()?.associateWith { params.get(it) }}"
    }

    val events = mutableListOf<Event>()

    fun logEvent(name: String, valueToSum: Double?, params: Bundle?) {
        val event = Event(name, valueToSum, params)
        events.add(event)
        println("facebook event: $event")
    }
}
