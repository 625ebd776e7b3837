package com.eldedex.game.listener

import com.android.billingclient.api.SkuDetails

/** Told when binding an account to a platform is refused. */
fun interface BindFailedListener {
    fun onBindFailed(msg: String?)
}

/** Asked whether a third-party account may log in. */
fun interface CheckThirdLoginListener {
    fun onCheck(platform: String?, accountId: String?): Boolean
}

/** Told of a Google Play pre-registration reward. */
fun interface GooglePreRegisterListener {
    fun onPreRegister(productId: String?)
}

/** Told when a Google Play purchase has been checked by the server. */
fun interface GooglePurchaseCallback {
    fun onPurchaseFinished(orderNo: String?, productId: String?, purchaseToken: String?, success: Boolean)
}

/** Answers a SKU query with the details the store knows. */
fun interface QueryGoogleSkuListener {
    fun onResult(skuDetails: List<SkuDetails>?)
}

/** Follows each step of a login. */
fun interface LoginEventTraceListener {
    fun onEvent(event: LoginEvent, msg: String?)

    enum class LoginEvent {
        SHOW_LOGIN_VIEW, CLICK_VIEW_BACK,
        GUEST_LOGIN_START, GUEST_LOGIN_END_WITH_SUCCESS, GUEST_LOGIN_END_WITH_FAILED,
        EMAIL_LOGIN_START, EMAIL_LOGIN_END_WITH_SUCCESS, EMAIL_LOGIN_END_WITH_FAILED,
        FACEBOOK_LOGIN_START, FACEBOOK_LOGIN_END_WITH_SUCCESS, FACEBOOK_LOGIN_END_WITH_FAILED,
        GOOGLE_LOGIN_START, GOOGLE_LOGIN_END_WITH_SUCCESS, GOOGLE_LOGIN_END_WITH_FAILED,
        RESET_PASSWORD_START, RESET_PASSWORD_END_WITH_SUCCESS, RESET_PASSWORD_END_WITH_FAILED,
    }
}

/** Follows each step of a login made while another user was logged in. */
fun interface SwitchAccountEventTraceListener {
    fun onEvent(event: LoginEvent, msg: String?)

    enum class LoginEvent {
        CLICK_SWITCH, SHOW_LOGIN_VIEW, CLICK_VIEW_BACK,
        SWITCH_END_WITH_SUCCESS, SWITCH_END_WITH_CANCEL, SWITCH_END_WITH_FAILED,
        GUEST_LOGIN_START, GUEST_LOGIN_END_WITH_SUCCESS, GUEST_LOGIN_END_WITH_FAILED,
        EMAIL_LOGIN_START, EMAIL_LOGIN_END_WITH_SUCCESS, EMAIL_LOGIN_END_WITH_FAILED,
        FACEBOOK_LOGIN_START, FACEBOOK_LOGIN_END_WITH_SUCCESS, FACEBOOK_LOGIN_END_WITH_FAILED,
        FACEBOOK_LOGIN_END_WITH_CANCEL, FACEBOOK_LOGIN_VERIFY_START, FACEBOOK_LOGIN_VERIFY_SUCCESS,
        FACEBOOK_LOGIN_VERIFY_FAILED,
        GOOGLE_LOGIN_START, GOOGLE_LOGIN_END_WITH_SUCCESS, GOOGLE_LOGIN_END_WITH_FAILED,
        GOOGLE_LOGIN_END_WITH_CANCEL, GOOGLE_LOGIN_VERIFY_START, GOOGLE_LOGIN_VERIFY_SUCCESS,
        GOOGLE_LOGIN_VERIFY_FAILED,
        RESET_PASSWORD_START, RESET_PASSWORD_END_WITH_SUCCESS, RESET_PASSWORD_END_WITH_FAILED,
    }
}
