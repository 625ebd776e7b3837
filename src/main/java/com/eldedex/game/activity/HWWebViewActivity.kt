/*
 * Shows one WebView that fills the screen. openUrl() and openPage() both go through open(), which
 * sets the title, content and isUrl extras that onCreate() reads back to choose between loadUrl()
 * and loadDataWithBaseURL().
 */
package com.eldedex.game.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.eldedex.game.base.BaseActivity

/** Shows a web page: an http(s) address is loaded, other text is shown as the page itself. */
class HWWebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        val webView = WebView(this)
        setContentView(webView)
        val content = intent.getStringExtra("content") ?: ""
        // A missing isUrl extra counts as false, so the content is then shown as HTML text.
        if (intent.getBooleanExtra("isUrl", false)) {
            webView.loadUrl(content)
        } else {
            // With no base URL, the text is rendered as an HTML page in UTF-8.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        }
    }

    companion object {
        @JvmStatic
        fun openUrl(activity: Activity, title: String, url: String) = open(activity, title, url, true)

        @JvmStatic
        fun openPage(activity: Activity, title: String, text: String) = open(activity, title, text, false)

        private fun open(activity: Activity, title: String, content: String, isUrl: Boolean) {
            activity.startActivity(Intent(activity, HWWebViewActivity::class.java)
                .putExtra("title", title).putExtra("content", content).putExtra("isUrl", isUrl))
        }
    }
}
