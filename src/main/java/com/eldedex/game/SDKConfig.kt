package com.eldedex.game

/** The game's options for the SDK; moreAppsFlyerPurchaseEvent names extra AppsFlyer purchase events, comma-separated. */
class SDKConfig private constructor(val moreAppsFlyerPurchaseEvent: String?) {
    class Builder {
        private var moreAppsFlyerPurchaseEvent: String? = null

        fun setMoreAppsFlyerPurchaseEvent(events: String?) = apply { moreAppsFlyerPurchaseEvent = events }

        fun build() = SDKConfig(moreAppsFlyerPurchaseEvent)
    }
}
