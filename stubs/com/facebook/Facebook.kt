/*
 * Stand-in for the Facebook SDK's callback and error types (facebook-share needs a chain of AARs and
 * the Facebook app or servers).
 */
package com.facebook

interface FacebookCallback<T> {
    fun onSuccess(result: T)
    fun onCancel()
    fun onError(error: FacebookException)
}

class FacebookException(message: String) : RuntimeException(message)
