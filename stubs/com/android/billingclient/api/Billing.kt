/*
 * Stand-in for the Google Play billing client (not served): a catalogue that holds what its caller
 * adds, as the store's console would, and purchases that answer unpaid unless a test's own call
 * sets the answer.
 */
package com.android.billingclient.api

import org.json.JSONObject
import java.util.UUID

class SkuDetails(private val originalJson: String) {
    val sku: String = JSONObject(originalJson).optString("productId")

    fun getOriginalJson(): String = originalJson
}

class Purchase(val sku: String, val purchaseToken: String, val isAutoRenewing: Boolean)

object BillingClient {
    const val OK = 0
    const val USER_CANCELED = 1
    const val UNPAID = 6

    val catalogue = mutableListOf<SkuDetails>()
    var answer = UNPAID

    fun querySkuDetails(skus: List<String>): List<SkuDetails> = catalogue.filter { it.sku in skus }

    /** Answers the purchase of sku with a response code, and the purchase when it is OK. */
    fun launchBillingFlow(sku: String, subscription: Boolean, done: (Int, Purchase?) -> Unit) {
        println("billing: purchase of $sku answers $answer")
        done(answer, if (answer == OK) Purchase(sku, UUID.randomUUID().toString(), subscription) else null)
    }
}
