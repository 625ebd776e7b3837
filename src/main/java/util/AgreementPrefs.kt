package util

import android.content.Context

/** Whether the player agreed to the user agreement and privacy policy. */
object AgreementPrefs {
    private const val FILE = "sdk_agreement"

    fun isAgreed(context: Context): Boolean = SdkPrefs.getInt(context, FILE, "agreed", 0) == 1

    fun setAgreed(context: Context, agreed: Boolean) = SdkPrefs.putInt(context, FILE, "agreed", if (agreed) 1 else 0)
}
