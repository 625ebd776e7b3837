package util

import android.content.Context

/** The SDK's small settings, kept in the app's shared preferences. */
object SdkPrefs {
    fun getInt(context: Context, file: String, key: String, default: Int): Int =
        context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, default)

    fun putInt(context: Context, file: String, key: String, value: Int) =
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
}
