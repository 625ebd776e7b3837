package util

import android.content.Context

/** Keeps the application context that the SDK's parts without an activity work with. */
object SdkInitializer {
    lateinit var context: Context
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
