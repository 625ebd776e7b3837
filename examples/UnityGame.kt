/*
 * Plays the Unity game's part against QuickUnityPlayerProxyActivity under Robolectric: it starts
 * the account server stand-in, gives the app the meta-data a game gives, launches the proxy, and
 * runs calls as Unity's AndroidJavaObject.Call does, plus the player's input on the shown screen.
 * The example (UnityGameExample) and the tests drive the SDK through it.
 */
package example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.session.UserSessionManager
import com.qk.unity.QuickUnityPlayerProxyActivity
import com.unity3d.player.UnityPlayer
import http.HttpClient
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import server.AccountServer
import java.io.File
import java.net.URL

class UnityGame(
    products: Map<String, JSONObject> = mapOf("demo01" to JSONObject()),
    inviteCodes: Set<String> = setOf("WELCOME1"),
    meta: Map<String, String> = mapOf("QKproductCode" to "qkdemo01"),
) {
    val server = AccountServer(products, inviteCodes).start()
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private var seenMessages = UnityPlayer.messages.size
    private var seenToast = ShadowToast.getLatestToast()
    private var seenLogs = ShadowLog.getLogs().size
    val proxy: QuickUnityPlayerProxyActivity

    init {
        val app = RuntimeEnvironment.getApplication()
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo
        info.metaData = Bundle().apply {
            putString("QG_SERVER_URL", server.url)
            for ((key, value) in meta) putString(key, value)
        }
        proxy = launch(Robolectric.buildActivity(QuickUnityPlayerProxyActivity::class.java)) as QuickUnityPlayerProxyActivity
        settle()
    }

    private fun launch(controller: ActivityController<out Activity>): Activity {
        controllers.add(controller)
        return controller.setup().get()
    }

    /** The activity on top. */
    val top: Activity get() = controllers.last().get()

    /** The messages Unity received since the last call. */
    fun sent(): List<UnityPlayer.Message> = UnityPlayer.messages.drop(seenMessages).also { seenMessages = UnityPlayer.messages.size }

    /** Runs lines until the SDK's requests have answered; returns what Unity received meanwhile. */
    fun run(vararg lines: String): List<UnityPlayer.Message> {
        for (line in lines) step(line)
        return sent()
    }

    /** Waits until the SDK's requests have answered, starting the activities they started. */
    fun settle() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var quiet = 0
        while (quiet < 3) {
            ShadowLooper.idleMainLooper()
            val intent = app.nextStartedActivity
            if (intent?.component != null) {
                @Suppress("UNCHECKED_CAST")
                launch(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent))
            } else if (intent != null) {
                println("  intent: $intent ${intent.extras?.keySet()?.associateWith { intent.extras?.get(it) }}")
            }
            for (controller in controllers.filter { it.get().isFinishing }) {
                controller.pause().stop().destroy()
                controllers.remove(controller)
            }
            quiet = if (intent == null && HttpClient.isIdle() && shadowOf(Looper.getMainLooper()).isIdle) quiet + 1 else 0
            Thread.sleep(20)
        }
    }

    /** Runs one line; {code:EMAIL} in it stands for the last mail code the server sent to EMAIL. */
    fun step(line: String) {
        val read = line.replace(Regex("\\{code:([^}]+)\\}")) { server.codes[it.groupValues[1]] ?: "" }
        val words = Regex("'([^']*)'|\"([^\"]*)\"|(\\S+)").findAll(read).map { it.groupValues.drop(1).joinToString("") }.toList()
        if (words.isEmpty() || words[0].startsWith("#")) return
        val args = words.drop(1)
        when (words[0]) {
            "click" -> view(args[0]).let { if (it.isEnabled) it.performClick() else println("  ${args[0]} is not enabled") }
            "type" -> (view(args[0]) as EditText).setText(args.getOrElse(1) { "" })
            "back" -> top.onBackPressed()
            "shot" -> shot(File(args[0]))
            else -> call(words[0], args)
        }
        settle()
    }

    private fun view(name: String): View {
        val id = top.resources.getIdentifier(name, "id", top.packageName)
        return top.findViewById(id) ?: throw IllegalArgumentException("no view $name on ${top.javaClass.simpleName}")
    }

    /** Calls the proxy's method of that name and argument count, converting the words to its types. */
    private fun call(name: String, args: List<String>): Any? {
        val method = proxy.javaClass.methods.first { it.name == name && it.parameterCount == args.size }
        val values = method.parameterTypes.mapIndexed { i, type ->
            when (type) {
                Int::class.javaPrimitiveType -> args[i].toInt()
                Double::class.javaPrimitiveType -> args[i].toDouble()
                Boolean::class.javaPrimitiveType -> args[i].toBoolean()
                else -> args[i]
            }
        }
        return method.invoke(proxy, *values.toTypedArray()).also { if (it != null) println("  returned: $it") }
    }

    /** The page that the shown web view activity loaded: its address, or the text it shows; null when none is shown. */
    fun webPage(): String? {
        val web = top.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as? WebView ?: return null
        return shadowOf(web).let { it.lastLoadDataWithBaseURL?.data ?: it.lastLoadedUrl }
    }

    fun shot(file: File) {
        val decor = top.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(decor.width, 1), maxOf(decor.height, 1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved ${file.path}")
    }

    /**
     * What the last line brought: Unity's messages, a new toast, the SDK's logs, and the shown screen
     * with the page of a web view, or that the game closed.
     */
    fun report() {
        for (message in sent()) println("  unity: $message")
        val toast = ShadowToast.getLatestToast()
        if (toast != null && toast !== seenToast) println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        seenToast = toast
        val logs = ShadowLog.getLogs()
        for (log in logs.drop(seenLogs)) {
            if (log.type >= Log.INFO && (log.tag.startsWith("QG") || log.tag.startsWith("Quick"))) println("  log ${log.tag}: ${log.msg}")
        }
        seenLogs = logs.size
        if (proxy.isDestroyed) return println("  the game closed")
        val fragment = (top as? FragmentActivity)?.supportFragmentManager?.fragments?.lastOrNull { it.isVisible }
        println("  shown: ${top.javaClass.simpleName}" + (fragment?.let { " / ${it.javaClass.simpleName}" } ?: ""))
        val page = webPage() ?: return
        if (page.startsWith("http")) println("  page: $page\n  text: ${URL(page).readText()}") else println("  page text: $page")
    }

    /** Closes every activity, so that none stays on the event bus, forgets the user and stops the server. */
    fun close() {
        for (controller in controllers.reversed()) controller.pause().stop().destroy()
        controllers.clear()
        UserSessionManager.clear()
        server.stop()
    }
}
