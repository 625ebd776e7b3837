/*
 * Stand-in for Facebook sharing: it checks what it is given (a link must be an http(s) address, an
 * image a decoded bitmap or a readable file), keeps what it "posted" and answers success or error.
 */
package com.facebook.share

import android.graphics.Bitmap
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import java.io.File

interface Sharer {
    class Result(val postId: String)
}

object ShareApi {
    val posts = mutableListOf<String>()

    fun share(link: String?, image: Bitmap?, imagePath: String?, callback: FacebookCallback<Sharer.Result>?) {
        val error = when {
            link == null && image == null && imagePath == null -> "nothing to share"
            link != null && !Regex("https?://\\S+").matches(link) -> "not a web address: $link"
            imagePath != null && !File(imagePath).canRead() -> "cannot read $imagePath"
            else -> null
        }
        if (error != null) {
            println("facebook share failed: $error")
            callback?.onError(FacebookException(error))
            return
        }
        val post = listOfNotNull(link, imagePath, image?.let { "bitmap ${it.width}x${it.height}" }).joinToString(" ")
        posts.add(post)
        println("facebook share posted: $post")
        callback?.onSuccess(Sharer.Result("post-${posts.size}"))
    }
}
