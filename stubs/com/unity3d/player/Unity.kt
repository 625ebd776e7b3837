/*
 * Stand-in for the Unity engine (not served; the engine is not rebuilt): the activity the bridge
 * extends, and UnitySendMessage, which prints each message and keeps it for the caller to read.
 */
package com.unity3d.player

import android.app.Activity

open class UnityPlayerActivity : Activity()

object UnityPlayer {
    class Message(val gameObject: String, val method: String, val params: String) {
        override fun toString() = "$gameObject.$method($params)"
    }

    @JvmField
    val messages = mutableListOf<Message>()

    @JvmStatic
    fun UnitySendMessage(gameObject: String, method: String, params: String?) {
        val message = Message(gameObject, method, params ?: "")
        messages.add(message)
        println("UnitySendMessage $message")
    }
}
