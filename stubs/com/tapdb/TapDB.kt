/*
 * Stand-in for TapDB (not served): it keeps what it is given and prints it. Static properties are
 * merged into each event; initialize sets a property only once, update sets it, add increments it.
 */
package com.tapdb

import org.json.JSONObject

object TapDB {
    val events = mutableListOf<JSONObject>()
    val staticProperties = JSONObject()
    val deviceProperties = JSONObject()
    val userProperties = JSONObject()

    fun trackEvent(name: String, properties: JSONObject?) {
        val event = JSONObject().put("name", name)
        for (source in listOf(staticProperties, properties ?: JSONObject())) {
            for (key in source.keys()) event.put(key, source.get(key))
        }
        events.add(event)
        println("tapdb event: $event")
    }

    fun registerStaticProperties(properties: JSONObject) = update(staticProperties, properties)

    fun unregisterStaticProperty(key: String) {
        staticProperties.remove(key)
    }

    fun clearStaticProperties() {
        for (key in staticProperties.keys().asSequence().toList()) staticProperties.remove(key)
    }

    fun update(target: JSONObject, properties: JSONObject) {
        for (key in properties.keys()) target.put(key, properties.get(key))
        println("tapdb properties: $target")
    }

    fun initialize(target: JSONObject, properties: JSONObject) {
        for (key in properties.keys()) if (!target.has(key)) target.put(key, properties.get(key))
        println("tapdb properties: $target")
    }

    fun add(target: JSONObject, properties: JSONObject) {
        for (key in properties.keys()) target.put(key, target.optDouble(key, 0.0) + properties.getDouble(key))
        println("tapdb properties: $target")
    }
}
