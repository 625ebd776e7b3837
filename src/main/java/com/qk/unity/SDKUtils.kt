/*
 * Reads the app's manifest meta-data and turns JSON text into a Bundle or maps. Text that is null
 * or is not a JSON object gives an empty result instead of an exception.
 */
package com.qk.unity

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import org.json.JSONObject

/** The bridge's helpers: the app's meta-data, and Unity's JSON strings as Bundles and maps. */
object SDKUtils {
    private fun metaData(context: Context): Bundle? = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData

    /**
     * Returns null when the app has no meta-data or no such key. Any other value is returned as
     * its toString() text.
     */
    @JvmStatic
    fun getMetaData(context: Context, key: String): String? = metaData(context)?.get(key)?.toString()

    /**
     * Only the text "true", in any case, gives true, and a missing key gives false.
     */
    @JvmStatic
    fun getBooleanMetaData(context: Context, key: String): Boolean = getMetaData(context, key).toBoolean()

    /** Numbers stay numbers and booleans booleans; anything else is kept as text. */
    @JvmStatic
    fun jsonStr2Bundle(json: String?): Bundle {
        val bundle = Bundle()
        for ((key, value) in jsonStr2Map(json)) {
            // Android's org.json parses 5 as Int and 1.5 as Double, so {"lv":5,"rate":1.5} gives
            // putInt and putDouble. Nested objects fall through to the text branch.
            when (value) {
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Number -> bundle.putDouble(key, value.toDouble())
                is Boolean -> bundle.putBoolean(key, value)
                else -> bundle.putString(key, value.toString())
            }
        }
        return bundle
    }

    @JvmStatic
    fun jsonStr2Map(json: String?): Map<String, Any> {
        val map = HashMap<String, Any>()
        try {
            val obj = JSONObject(json ?: "")
            for (key in obj.keys()) map[key] = obj.get(key)
        } catch (e: Exception) {
            Log.w("QGSDKUtils", "not a JSON object: $json")
        }
        return map
    }

    @JvmStatic
    fun jsonStr2StringMap(json: String?): Map<String, String> = jsonStr2Map(json).mapValues { it.value.toString() }
}
