/*
 * Keeps one process-wide slot for each SDK callback or listener type. Host code fills the slots
 * through the set methods, and other code reads them back through the get methods. Most getters
 * return a do-nothing object when nothing is registered, so callers can invoke them without null
 * checks. The exceptions are the pre-register and third-login listeners, which come back as null.
 * A later set call simply replaces the earlier value.
 */
package app.session

import com.google.firebase.messaging.RemoteMessage
import com.eldedex.game.QuickGameManager
import com.eldedex.game.bean.QGUserData
import com.eldedex.game.firebase.HWFirebaseCallback
import com.eldedex.game.listener.BindFailedListener
import com.eldedex.game.listener.CheckThirdLoginListener
import com.eldedex.game.listener.GooglePreRegisterListener
import com.eldedex.game.listener.GooglePurchaseCallback
import com.eldedex.game.listener.LoginEventTraceListener
import com.eldedex.game.listener.SwitchAccountEventTraceListener
import com.eldedex.game.model.QGUserHolder

/**
 * 集中注册和获取所有回调。
 */
object CallbackRegistry {

    /**
     * Each slot starts as null. Only the setters that take a nullable parameter (SDK, bind-failed
     * and switch-account listeners) can return a slot to null once it has been set.
     */
    private var sdkCallback: QuickGameManager.SDKCallback? = null
    private var paymentCallback: QuickGameManager.QGPaymentCallback? = null
    private var userBindCallback: QuickGameManager.QGUserBindCallback? = null
    private var customerServiceCallback: QuickGameManager.CustomerServiceCallback? = null
    private var purchaseCallback: GooglePurchaseCallback? = null
    private var preRegisterListener: GooglePreRegisterListener? = null
    private var firebaseCallback: HWFirebaseCallback? = null
    private var loginTraceListener: LoginEventTraceListener? = null
    private var bindFailedListener: BindFailedListener? = null
    private var switchAccountTraceListener: SwitchAccountEventTraceListener? = null
    /**
     * This property exposes the raw nullable value, unlike getSwitchAccountEventTraceListener(),
     * which never returns null. The JvmName is needed because the property's default JVM getter
     * name would clash with that function's signature.
     */
    val switchAccountEventTraceListener: SwitchAccountEventTraceListener?
        @JvmName("peekSwitchAccountEventTraceListener") get() = switchAccountTraceListener
    private var thirdLoginListener: CheckThirdLoginListener? = null

    fun setSdkCallback(callback: QuickGameManager.SDKCallback?) { sdkCallback = callback }
    fun setPaymentCallback(callback: QuickGameManager.QGPaymentCallback) { paymentCallback = callback }
    fun setUserBindCallback(callback: QuickGameManager.QGUserBindCallback) { userBindCallback = callback }
    fun setCustomerServiceCallback(callback: QuickGameManager.CustomerServiceCallback) { customerServiceCallback = callback }
    fun setPurchaseCallback(callback: GooglePurchaseCallback) { purchaseCallback = callback }
    fun setPreRegisterListener(listener: GooglePreRegisterListener) { preRegisterListener = listener }
    fun setFirebaseCallback(callback: HWFirebaseCallback) { firebaseCallback = callback }
    fun setLoginEventTraceListener(listener: LoginEventTraceListener) { loginTraceListener = listener }
    fun setBindFailedListener(listener: BindFailedListener?) { bindFailedListener = listener }
    fun setSwitchAccountEventTraceListener(listener: SwitchAccountEventTraceListener?) { switchAccountTraceListener = listener }
    fun setThirdLoginListener(listener: CheckThirdLoginListener) { thirdLoginListener = listener }

    // 未设置时返回空实现
    fun getSdkCallback(): QuickGameManager.SDKCallback = sdkCallback ?: EmptySdkCallback()
    /**
     * When a slot is empty, each get call builds a fresh fallback. A caller that keeps that
     * fallback will go on using it even after a real callback is registered later.
     */
    fun getPaymentCallback(): QuickGameManager.QGPaymentCallback = paymentCallback ?: EmptyPaymentCallback()
    fun getUserBindCallback(): QuickGameManager.QGUserBindCallback = userBindCallback ?: QuickGameManager.QGUserBindCallback()
    fun getCustomerServiceCallback(): QuickGameManager.CustomerServiceCallback = customerServiceCallback ?: QuickGameManager.CustomerServiceCallback {}
    fun getPurchaseCallback(): GooglePurchaseCallback = purchaseCallback ?: GooglePurchaseCallback { _, _, _, _ -> }
    /**
     * These two getters have no fallback and return null until a listener is set, so callers must
     * check for null.
     */
    fun getPreRegisterListener(): GooglePreRegisterListener? = preRegisterListener
    /**
     * This is an anonymous no-op implementation of all three Firebase hooks, created anew on every
     * call while no callback is registered.
     */
    fun getFirebaseCallback(): HWFirebaseCallback = firebaseCallback ?: object : HWFirebaseCallback {
        override fun onGetToken(success: Boolean, msg: String?) {}
        override fun onNewToken(token: String?) {}
        override fun onMessageReceived(message: RemoteMessage?) {}
    }
    fun getLoginEventTraceListener(): LoginEventTraceListener = loginTraceListener ?: LoginEventTraceListener { _, _ -> }
    fun getBindFailedListener(): BindFailedListener = bindFailedListener ?: BindFailedListener { }
    fun getSwitchAccountEventTraceListener(): SwitchAccountEventTraceListener = switchAccountTraceListener ?: SwitchAccountEventTraceListener { _, _ -> }
    fun getThirdLoginListener(): CheckThirdLoginListener? = thirdLoginListener

    /**
     * This class silently drops init, login, subscription and logout results until a real SDK
     * callback is registered.
     */
    private class EmptySdkCallback : QuickGameManager.SDKCallback {
        override fun onInitFinished(isSuccess: Boolean, msg: String) {}
        override fun onLoginFinished(userData: QGUserData?, holder: QGUserHolder?) {}
        override fun onGooglePlaySub(productId: String?, purchaseToken: String?, isAutoRenewing: Boolean, isSubSuccess: Boolean) {}
        override fun onLogout() {}
    }

    /**
     * This class silently drops payment success, failure and cancel events until a payment
     * callback is registered.
     */
    private class EmptyPaymentCallback : QuickGameManager.QGPaymentCallback {
        override fun onPaySuccess(orderId: String?, orderNo: String?, amount: String?, extrasParams: String?) {}
        override fun onPayFailed(orderId: String?, orderNo: String?, extrasParams: String?) {}
        override fun onPayCancel(orderId: String?, orderNo: String?, extrasParams: String?) {}
    }
}
