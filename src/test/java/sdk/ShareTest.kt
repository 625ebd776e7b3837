package sdk

import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import com.facebook.share.ShareApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest : GameTest() {
    private fun png(name: String) = File(game.top.filesDir, name).also { file ->
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun aLinkShareSucceedsAndAMalformedLinkFails() {
        assertEquals(listOf("onShareSuccess"), game.run("requestShareUrl https://example.com/play \"\"").map { it.method })
        assertEquals("https://example.com/play", ShareApi.posts.last())
        assertEquals(listOf("onShareFailed"), game.run("requestShareUrl example.com/play \"\"").map { it.method })
    }

    @Test
    fun anImageShareSucceedsAndAnUnreadableImageSendsNothing() {
        assertEquals(listOf("onShareSuccess"), game.run("requestShareImg file://${png("shot.png").path} \"\"").map { it.method })
        assertTrue(ShareApi.posts.last().startsWith("bitmap"))
        // An unreadable file sends nothing to Unity, neither success nor failure.
        assertEquals(listOf<Any>(), game.run("requestShareImg file:///no/such.png \"\""))
    }

    @Test
    fun aPostWithImageIsPosted() {
        val image = png("post.png").path
        game.run("requestShare https://example.com/x $image")
        assertEquals("https://example.com/x $image", ShareApi.posts.last())
    }

    @Test
    fun tiktokAndInstagramGetAShareIntentOnlyWhenInstalled() {
        val one = png("a.png").path
        game.run("requestShareToIns $one")
        // With Instagram not installed, only a log line under QGManager is written.
        assertTrue(ShadowLog.getLogsForTag("QGManager").any { it.msg == "com.instagram.android is not installed, nothing shared" })
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Registering the TikTok package in the shadow package manager lets the second share go
        // ahead.
        shadowOf(game.top.packageManager).installPackage(PackageInfo().apply { packageName = "com.zhiliaoapp.musically" })
        game.proxy.requestShareToTikTok2("$one,${png("b.png").path}")
        // The main looper is idled so the share activity is recorded before nextStartedActivity
        // reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.action)
        assertEquals("com.zhiliaoapp.musically", intent.`package`)
        val uris = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Each comma-separated path is expected to become its own content URI in EXTRA_STREAM.
        assertEquals(listOf("content", "content"), uris.map { it.scheme })
    }
}
