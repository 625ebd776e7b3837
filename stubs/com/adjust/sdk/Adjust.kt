/* Stand-in for Adjust (not served): it keeps and prints each event it is given. */
package com.adjust.sdk

class AdjustEvent(val token: String) {
    val callbackParameters = mutableMapOf<String, String>()
    var revenue: Double? = null
        private set
    var currency: String? = null
        private set
    var orderId: String? = null

    fun addCallbackParameter(key: String, value: String) {
        callbackParameters[key] = value
    }

    fun setRevenue(revenue: Double, currency: String?) {
        this.revenue = revenue
        this.currency = currency
    }

    override fun toString() = "$token order=$orderId revenue=$revenue $currency params=$callbackParameters"
}

object Adjust {
    val events = mutableListOf<AdjustEvent>()

    /**
     * Nothing is sent here, whereas Adjust's trackEvent queues the event for Adjust's servers.
     */
    fun trackEvent(event: AdjustEvent) {
        events.add(event)
        println("adjust event: $event")
    }
}
