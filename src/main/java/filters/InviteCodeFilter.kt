package filters

import android.text.InputFilter

/** Keeps only the characters an invite code may hold: letters and digits. */
object InviteCodeFilter {
    fun create(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val kept = source.subSequence(start, end).filter { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' }
        if (kept.length == end - start) null else kept
    }
}
