package com.eldedex.game.bean

/** One purchase as the game asks for it. */
class QGOrderInfo {
    var orderSubject: String? = null
    var productOrderId: String? = null
    var amount: Double = 0.0
    var suggestCurrency: String? = null
    var goodsId: String? = null
    var extrasParams: String? = null
    var callbackURL: String? = null
    var skuType: String? = null
}
