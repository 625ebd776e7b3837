/*
 * Exposes the SDK to the game as one object whose methods mostly forward: logins to LoginFlow,
 * session state to UserSessionManager, callbacks into CallbackRegistry, and tracking calls to the
 * analytics libraries. init must run first, since it sets HttpClient's base URL and product code
 * and stores the SDKCallback that logins, subscriptions and init itself report to. Payment chains
 * three asynchronous steps, order creation, the store's billing flow and server verification, each
 * reporting to the payment callback that pay registers. The float button reference and sdkConfig
 * are the only state kept here, and onDestroy removes the button.
 */
package com.eldedex.game

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.content.FileProvider
import app.session.CallbackRegistry
import app.session.UserSessionManager
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.appsflyer.AppsFlyerLib
import com.eldedex.game.activity.AccountActivity
import com.eldedex.game.activity.HWWebViewActivity
import com.eldedex.game.bean.QGOrderInfo
import com.eldedex.game.bean.QGRoleInfo
import com.eldedex.game.bean.QGUserBindInfo
import com.eldedex.game.bean.QGUserData
import com.eldedex.game.dma.DMAOptionUI2Activity
import com.eldedex.game.http.bean.InitData
import com.eldedex.game.listener.LoginEventTraceListener
import com.eldedex.game.listener.QueryGoogleSkuListener
import com.eldedex.game.model.QGUserHolder
import com.facebook.FacebookCallback
import com.facebook.appevents.AppEventsLogger
import com.facebook.share.ShareApi
import com.facebook.share.Sharer
import com.google.gson.Gson
import com.qk.unity.SDKUtils
import com.tapdb.TapDB
import analytics.AnalyticsInitializer
import http.HttpClient
import org.json.JSONObject
import signin.ThirdPartySignIn
import toast.ToastHelper
import util.SdkInitializer
import util.SdkPrefs
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale

/** The SDK as the game sees it. */
object QuickGameManager {
    private const val TAG = "QGManager"
    private const val TIKTOK = "com.zhiliaoapp.musically"
    private const val INSTAGRAM = "com.instagram.android"

    /**
     * Stored by init in CallbackRegistry; onLoginFinished gets a null user with a holder code when
     * a login is cancelled or fails.
     */
    interface SDKCallback {
        fun onInitFinished(isSuccess: Boolean, msg: String)
        fun onLoginFinished(userData: QGUserData?, holder: QGUserHolder?)
        fun onGooglePlaySub(productId: String?, purchaseToken: String?, isAutoRenewing: Boolean, isSubSuccess: Boolean)
        fun onLogout()
    }

    interface QGPaymentCallback {
        fun onPaySuccess(orderId: String?, orderNo: String?, amount: String?, extrasParams: String?)
        fun onPayFailed(orderId: String?, orderNo: String?, extrasParams: String?)
        fun onPayCancel(orderId: String?, orderNo: String?, extrasParams: String?)
    }

    /**
     * An open class with empty defaults, so a game overrides only the events it needs.
     */
    open class QGUserBindCallback {
        open fun onexitUserCenter() {}
        open fun onBindInfoChanged(userId: String?, success: Boolean, userBindInfo: QGUserBindInfo?) {}
    }

    fun interface CustomerServiceCallback {
        fun onCustomerServiceClicked()
    }

    /**
     * Set only through setSdkConfig; verify reads its moreAppsFlyerPurchaseEvent, and a null
     * config adds no extra purchase events.
     */
    private var sdkConfig: SDKConfig? = null
    /**
     * Held weakly so the button does not keep its activity alive; closeFloatView clears it.
     */
    private var floatView: WeakReference<View>? = null

    @JvmStatic
    fun getInstance() = this

    /**
     * Of the lifecycle hooks below, only onCreate, which runs SdkInitializer.init, and onDestroy,
     * which removes the float button, do anything; the rest are empty.
     */
    fun onCreate(activity: Activity) = SdkInitializer.init(activity)
    fun onStart(activity: Activity) {}
    fun onResume(activity: Activity) {}
    fun onPause(activity: Activity) {}
    fun onStop(activity: Activity) {}
    fun onDestroy(activity: Activity) = closeFloatView(activity)
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun setSdkConfig(config: SDKConfig) {
        sdkConfig = config
    }

    fun setCustomerServiceCallback(callback: CustomerServiceCallback) = CallbackRegistry.setCustomerServiceCallback(callback)

    fun setLoginEventTraceListener(listener: LoginEventTraceListener) = CallbackRegistry.setLoginEventTraceListener(listener)

    fun setUserBindCallback(callback: QGUserBindCallback) = CallbackRegistry.setUserBindCallback(callback)

    /**
     * Asks the server (meta-data QG_SERVER_URL) for the product's init data. Once init has
     * succeeded, the DMA prompt shows while no DMA choice is stored.
     */
    fun init(activity: Activity, productCode: String, callback: SDKCallback) {
        SdkInitializer.init(activity)
        CallbackRegistry.setSdkCallback(callback)
        // Base URL and product code are set before the post, so every later request, logins and
        // payments included, depends on init having run.
        HttpClient.baseUrl = SDKUtils.getMetaData(activity, "QG_SERVER_URL") ?: ""
        HttpClient.productCode = productCode
        HttpClient.post("init", JSONObject(), { data ->
            val initData = Gson().fromJson(data.toString(), InitData::class.java)
            UserSessionManager.setInitData(initData)
            UserSessionManager.setPlatformUrl(initData.platformUrl)
            UserSessionManager.setAnnouncement(initData.announcement)
            UserSessionManager.setChannel(initData.channel)
            UserSessionManager.setNotices(initData.notices)
            UserSessionManager.setDataReady(true)
            AnalyticsInitializer.start()
            CallbackRegistry.getSdkCallback().onInitFinished(true, "success")
            // The DMA prompt opens on every successful init while the firebase prefs hold no
            // SDK_DMA_OPTION, the -1 default meaning none is stored.
            if (SdkPrefs.getInt(activity, "SDK_DMA_OPTION", "firebase", -1) == -1) DMAOptionUI2Activity.start(activity)
        }, { CallbackRegistry.getSdkCallback().onInitFinished(false, it) })
    }

    fun getChannelId(): String = UserSessionManager.getChannel()

    /**
     * An empty server country falls back to the device locale's country, e.g. "" becomes "US" on
     * an en_US device.
     */
    fun getCountryInfo(): JSONObject =
        JSONObject().put("country", UserSessionManager.getInitData().country.ifEmpty { Locale.getDefault().country })

    fun getUser(): QGUserData? = UserSessionManager.toQGUserData()

    fun login(activity: Activity) = LoginFlow.showLoginView(activity)

    /** Guest login without the login view. */
    fun freeLogin(activity: Activity, silent: Boolean) = LoginFlow.guest(activity)

    fun googleLogin(activity: Activity) = LoginFlow.third(activity, LoginFlow.Kind.GOOGLE)

    fun facebookLogin(activity: Activity) = LoginFlow.third(activity, LoginFlow.Kind.FACEBOOK)

    fun logout(activity: Activity) = SDKImpl.getInstance().logout(activity)

    fun UserTrash(activity: Activity) = AccountActivity.start(activity, AccountActivity.PAGE_TRASH)

    /** The server makes the order, the store takes the payment, and the server checks it. */
    fun pay(activity: Activity, order: QGOrderInfo, role: QGRoleInfo, callback: QGPaymentCallback) {
        // The payment callback is replaced on each pay and read only when an answer arrives, so
        // answers to an earlier pending pay reach the newest callback.
        CallbackRegistry.setPaymentCallback(callback)
        // All order and role fields go into the create request; skuType "subs" also selects the
        // subscription billing flow below.
        val params = JSONObject().put("amount", order.amount).put("goodsId", order.goodsId)
            .put("productOrderId", order.productOrderId).put("subject", order.orderSubject)
            .put("currency", order.suggestCurrency).put("skuType", order.skuType).put("callbackUrl", order.callbackURL)
            .put("extras", order.extrasParams).put("roleId", role.roleId).put("roleName", role.roleName)
            .put("roleLevel", role.roleLevel).put("serverName", role.serverName).put("vipLevel", role.vipLevel)
        HttpClient.post("order/create", params, { data ->
            val orderNo = data.getString("orderNo")
            BillingClient.launchBillingFlow(order.goodsId ?: "", order.skuType == "subs") { code, purchase ->
                when {
                    purchase != null -> verify(order, orderNo, purchase)
                    code == BillingClient.USER_CANCELED ->
                        CallbackRegistry.getPaymentCallback().onPayCancel(order.productOrderId, orderNo, order.extrasParams)
                    else -> CallbackRegistry.getPaymentCallback().onPayFailed(order.productOrderId, orderNo, order.extrasParams)
                }
            }
        }, {
            Log.w(TAG, "order refused: $it")
            // No order was made, so the failure carries a null order number.
            CallbackRegistry.getPaymentCallback().onPayFailed(order.productOrderId, null, order.extrasParams)
        })
    }

    private fun verify(order: QGOrderInfo, orderNo: String, purchase: Purchase) {
        val params = JSONObject().put("orderNo", orderNo).put("purchaseToken", purchase.purchaseToken)
            .put("productId", purchase.sku)
        // Both outcomes report to the purchase callback first; a subscription then stops at
        // onGooglePlaySub, so the payment callback and AppsFlyer events fire only for one-time
        // items.
        HttpClient.post("order/verify", params, {
            CallbackRegistry.getPurchaseCallback().onPurchaseFinished(orderNo, purchase.sku, purchase.purchaseToken, true)
            if (order.skuType == "subs") {
                CallbackRegistry.getSdkCallback().onGooglePlaySub(purchase.sku, purchase.purchaseToken, purchase.isAutoRenewing, true)
                return@post
            }
            CallbackRegistry.getPaymentCallback().onPaySuccess(order.productOrderId, orderNo, order.amount.toString(), order.extrasParams)
            val revenue = mapOf("af_revenue" to order.amount, "af_currency" to order.suggestCurrency, "af_content_id" to order.goodsId)
            // af_purchase always fires, plus each comma-separated name from the config, trimmed
            // and with empties dropped; e.g. " af_purchase_more," gives af_purchase and
            // af_purchase_more.
            val events = listOf("af_purchase") + (sdkConfig?.moreAppsFlyerPurchaseEvent ?: "").split(",").map { it.trim() }
            for (event in events.filter { it.isNotEmpty() }) appsFlyerEvent(event, revenue)
        }, {
            CallbackRegistry.getPurchaseCallback().onPurchaseFinished(orderNo, purchase.sku, purchase.purchaseToken, false)
            CallbackRegistry.getPaymentCallback().onPayFailed(order.productOrderId, orderNo, order.extrasParams)
        })
    }

    /**
     * The listener is called directly with querySkuDetails's result, on the calling thread, before
     * this returns.
     */
    fun queryGoogleSku(skus: List<String>, listener: QueryGoogleSkuListener) = listener.onResult(BillingClient.querySkuDetails(skus))

    fun submitRoleInfo(role: QGRoleInfo) {
        // The role is stored locally before the post, so it stays set even when the server refuses
        // it; the outcome is only logged.
        UserSessionManager.setRoleInfo(role)
        val params = JSONObject().put("roleId", role.roleId).put("roleName", role.roleName).put("roleLevel", role.roleLevel)
            .put("serverName", role.serverName).put("serverId", role.serverId).put("vipLevel", role.vipLevel)
        HttpClient.post("role/submit", params, { Log.d(TAG, "role submitted") }, { Log.w(TAG, "role not submitted: $it") })
    }

    fun enterUserCenter(activity: Activity) {
        // The user center URL comes from the parsed answer; a missing URL opens the web view with
        // an empty address, and a refused request shows a toast.
        HttpClient.post("user/center", JSONObject(), { data ->
            UserSessionManager.parseUserCenterData(data.toString())
            HWWebViewActivity.openUrl(activity, "User center", UserSessionManager.getUserCenterData()?.url ?: "")
        }, { ToastHelper.showToast(activity, it) })
    }

    /** A small button over the game that opens the user center. */
    fun showFloatView(activity: Activity) {
        // A button still attached to a parent blocks a second one; a collected or detached button
        // lets a new one be added.
        if (floatView?.get()?.parent != null) return
        val button = Button(activity).apply {
            text = "User center"
            setOnClickListener { enterUserCenter(activity) }
        }
        (activity.window.decorView as ViewGroup).addView(button,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        floatView = WeakReference(button)
    }

    fun closeFloatView(activity: Activity) {
        // Removes the button from its parent if it is still referenced, then drops the reference
        // so the next showFloatView adds a new one.
        floatView?.get()?.let { (it.parent as? ViewGroup)?.removeView(it) }
        floatView = null
    }

    /** Binds the logged-in account to "google", "facebook" or "email" (the account's own email). */
    fun bindUser(info: String) {
        // The input is trimmed and lowercased, e.g. " Google " becomes "google"; only non-email
        // platforms get a sign-in account id, derived from the device id.
        val platform = info.trim().lowercase()
        val params = JSONObject().put("platform", platform)
        if (platform != "email") params.put("accountId", ThirdPartySignIn.signIn(platform, LoginFlow.deviceId()))
        // The uid is read before the request, so both outcomes report the user who asked to bind.
        val uid = UserSessionManager.getUserData()?.getUid()
        HttpClient.post("bind", params, { data ->
            UserSessionManager.parseBindData(data.toString())
            CallbackRegistry.getUserBindCallback().onBindInfoChanged(uid, true, UserSessionManager.buildUserBindInfo())
        }, {
            // A failure goes to both the bind-failed listener and the bind callback, with the bind
            // info as it currently stands.
            CallbackRegistry.getBindFailedListener().onBindFailed(it)
            CallbackRegistry.getUserBindCallback().onBindInfoChanged(uid, false, UserSessionManager.buildUserBindInfo())
        })
    }

    /** A Facebook post of the link with the image; its outcome is only logged. */
    fun callFacebookSharePost(activity: Activity, url: String?, imagePath: String?) =
        ShareApi.share(url, null, imagePath?.ifEmpty { null }, null)

    fun facebookSharePost(activity: Activity, url: String?, callback: FacebookCallback<Sharer.Result>) =
        ShareApi.share(url, null, null, callback)

    fun facebookShareBitmap(activity: Activity, bitmap: Bitmap, callback: FacebookCallback<Sharer.Result>) =
        ShareApi.share(null, bitmap, null, callback)

    fun shareToTikTok(activity: Activity, path: String) = shareFiles(activity, TIKTOK, listOf(path))

    fun shareToTikTok(activity: Activity, paths: ArrayList<String>) = shareFiles(activity, TIKTOK, paths)

    fun shareToInstagram(activity: Activity, path: String) = shareFiles(activity, INSTAGRAM, listOf(path))

    private fun shareFiles(activity: Activity, app: String, paths: List<String>) {
        // getPackageInfo throws NameNotFoundException when the target app is absent; then nothing
        // is started and only a warning is logged.
        try {
            activity.packageManager.getPackageInfo(app, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.w(TAG, "$app is not installed, nothing shared")
            return
        }
        // Each path is trimmed and turned into a content URI through the authority
        // <package>.sdk.fileprovider; getUriForFile throws IllegalArgumentException for a file
        // outside that provider's configured paths.
        val uris = ArrayList<Uri>(paths.map {
            FileProvider.getUriForFile(activity, activity.packageName + ".sdk.fileprovider", File(it.trim()))
        })
        // One URI uses ACTION_SEND; two or more use ACTION_SEND_MULTIPLE, and an empty list also
        // takes that branch.
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        intent.setPackage(app).setType(if (paths.all { it.trim().endsWith(".mp4") }) "video/*" else "image/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(intent)
    }

    fun logEvent(name: String, valueToSum: Double, params: Bundle?) = AppEventsLogger.logEvent(name, valueToSum, params)

    fun logInitiateCheckoutEvent(name: String, contentData: String?, contentId: String?, contentType: Int, success: Boolean,
                                 currency: String?, amount: Double) =
        AppEventsLogger.logEvent(name, amount, Bundle().apply {
            putString("fb_content", contentData)
            putString("fb_content_id", contentId)
            putInt("fb_content_type", contentType)
            // fb_success is sent as the int 1 or 0.
            putInt("fb_success", if (success) 1 else 0)
            putString("fb_currency", currency)
        })

    /**
     * The caller's bundle is copied before fb_currency is added, so params itself is left
     * unchanged; a null params starts from an empty bundle.
     */
    fun logFbPurchase(amount: Double, currency: String?, params: Bundle?) =
        AppEventsLogger.logEvent("fb_mobile_purchase", amount, Bundle(params ?: Bundle()).apply { putString("fb_currency", currency) })

    fun appsFlyerEvent(name: String, values: Map<String, Any?>) {
        // Every AppsFlyer event is logged at info level under QGManager before it is sent.
        Log.i(TAG, "appsflyer event $name $values")
        AppsFlyerLib.getInstance().logEvent(SdkInitializer.context, name, values)
    }

    fun getAppsFlyerId(activity: Activity): String? = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)

    fun trackAdjustEvent(token: String) = trackAdjustEvent(token, mapOf())

    /**
     * Each map entry becomes an Adjust callback parameter through adjustEvent.
     */
    fun trackAdjustEvent(token: String, params: Map<String, String>) = Adjust.trackEvent(adjustEvent(token, params))

    fun trackAdjustEvent(token: String, orderId: String?, revenue: Double, currency: String?) =
        trackAdjustEvent(token, orderId, revenue, currency, mapOf())

    fun trackAdjustEvent(token: String, orderId: String?, revenue: Double, currency: String?, params: Map<String, String>) =
        Adjust.trackEvent(adjustEvent(token, params).apply {
            // Revenue and order id are added on top of the callback parameters that adjustEvent
            // built.
            setRevenue(revenue, currency)
            this.orderId = orderId
        })

    private fun adjustEvent(token: String, params: Map<String, String>) =
        AdjustEvent(token).apply { for ((key, value) in params) addCallbackParameter(key, value) }

    /**
     * The TapDB calls pass straight through; the device and user variants differ only in which
     * property set they target.
     */
    fun tapDBTrackEvent(name: String, properties: JSONObject?) = TapDB.trackEvent(name, properties)
    fun tapDBRegisterStaticProperties(properties: JSONObject) = TapDB.registerStaticProperties(properties)
    fun tapDBUnregisterStaticProperty(key: String) = TapDB.unregisterStaticProperty(key)
    fun tapDBClearStaticProperties() = TapDB.clearStaticProperties()
    fun tapDBDeviceUpdate(properties: JSONObject) = TapDB.update(TapDB.deviceProperties, properties)
    fun tapDBDeviceInitialize(properties: JSONObject) = TapDB.initialize(TapDB.deviceProperties, properties)
    fun tapDBDeviceAdd(properties: JSONObject) = TapDB.add(TapDB.deviceProperties, properties)
    fun tapDBUserUpdate(properties: JSONObject) = TapDB.update(TapDB.userProperties, properties)
    fun tapDBUserInitialize(properties: JSONObject) = TapDB.initialize(TapDB.userProperties, properties)
    fun tapDBUserAdd(properties: JSONObject) = TapDB.add(TapDB.userProperties, properties)
}
