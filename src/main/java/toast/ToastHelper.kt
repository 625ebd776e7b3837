/*
 * Shows a short toast from either a string resource or plain text; the resource form resolves the
 * string and delegates.
 */
package toast

import android.content.Context
import android.widget.Toast

/** The SDK's short toasts. */
object ToastHelper {
    fun showToast(context: Context, resId: Int) = showToast(context, context.getString(resId))

    fun showToast(context: Context, text: String?) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
