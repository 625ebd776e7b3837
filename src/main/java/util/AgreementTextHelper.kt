package util

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.session.UserSessionManager
import com.eldedex.game.activity.HWWebViewActivity

/** The agreement text, whose links open the terms and the privacy policy. */
object AgreementTextHelper {
    fun setup(activity: Activity, textView: TextView?) {
        val terms = "Terms of Service"
        val privacy = "Privacy Policy"
        val text = SpannableString("I agree to the $terms and $privacy")
        link(activity, text, terms) { UserSessionManager.getPlatformUrl() }
        link(activity, text, privacy) { UserSessionManager.getAnnouncement() }
        textView?.text = text
        textView?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * indexOf finds the phrase's first occurrence. Each phrase appears once in the sentence built
     * in setup. The span covers exactly that phrase.
     */
    private fun link(activity: Activity, text: SpannableString, part: String, url: () -> String) {
        val start = text.indexOf(part)
        text.setSpan(object : ClickableSpan() {
            // url() is read when the span is clicked, not when it is set up, so a later change in
            // UserSessionManager is used.
            override fun onClick(widget: View) {
                // A value starting with "http" opens as a web address. Any other value, such as a
                // page's markup, goes to openPage.
                if (url().startsWith("http")) {
                    HWWebViewActivity.openUrl(activity, part, url())
                } else {
                    HWWebViewActivity.openPage(activity, part, url())
                }
            }
        }, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
