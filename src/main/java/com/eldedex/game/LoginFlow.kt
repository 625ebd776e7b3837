/*
 * Runs every login kind through one path: begin traces the start, login posts the kind's params to
 * its server path behind a loading dialog, and the answer goes to loggedIn or fail, which trace
 * the end and call the SDK callback's onLoginFinished. The private switchingView flag, set by
 * showLoginView when a token exists, decides whether SwitchAccountEvents also hears each step, and
 * it counts only for calls made from AccountActivity. Back and success clear it and failure does
 * not, so a retry in the same view still counts as a switch.
 */
package com.eldedex.game

import android.app.Activity
import android.content.Context
import app.session.CallbackRegistry
import app.session.UserSessionManager
import com.eldedex.game.activity.AccountActivity
import com.eldedex.game.base.BaseActivity
import com.eldedex.game.listener.LoginEventTraceListener.LoginEvent
import com.eldedex.game.model.QGUserHolder
import http.HttpClient
import org.json.JSONObject
import signin.ThirdPartySignIn
import switchaccount.SwitchAccountEvents
import toast.ToastHelper
import util.SdkInitializer
import java.util.UUID

/**
 * The SDK's logins. Each reports its steps to the login trace listener and, while the login view
 * replaces a user who was logged in, to SwitchAccountEvents; its answer goes through
 * UserSessionManager to the SDK callback.
 */
object LoginFlow {
    /**
     * Each kind holds the open type, which goes to parseLoginData and, as a string, to the
     * third-party auth events; it also holds its server path and its three SwitchAccountEvents
     * hooks. FACEBOOK and GOOGLE share one path and differ only by the platform field third()
     * sends.
     */
    enum class Kind(val openType: Int, val path: String, val start: () -> Unit, val success: () -> Unit,
                    val failed: (String) -> Unit) {
        GUEST(1, "login/guest", SwitchAccountEvents::onGuestLoginStart, SwitchAccountEvents::onGuestLoginSuccess,
            SwitchAccountEvents::onGuestLoginFailed),
        EMAIL(13, "login/email", SwitchAccountEvents::onEmailLoginStart, SwitchAccountEvents::onEmailLoginSuccess,
            SwitchAccountEvents::onEmailLoginFailed),
        FACEBOOK(6, "login/third", SwitchAccountEvents::onFbLoginStart, SwitchAccountEvents::onFbLoginSuccess,
            SwitchAccountEvents::onFbLoginFailed),
        GOOGLE(8, "login/third", SwitchAccountEvents::onGoogleLoginStart, SwitchAccountEvents::onGoogleLoginSuccess,
            SwitchAccountEvents::onGoogleLoginFailed),
    }

    /** Set when the login view opens over a logged-in user; only logins made in the view are a switch. */
    private var switchingView = false

    /**
     * A login started from the game's own activity is never reported as a switch, even while the
     * flag is still set.
     */
    private fun switching(activity: Activity) = switchingView && activity is AccountActivity

    /**
     * event must equal a LoginEvent constant name or valueOf throws IllegalArgumentException;
     * names are built from Kind.name, e.g. GUEST gives GUEST_LOGIN_START.
     */
    private fun trace(event: String, msg: String) =
        CallbackRegistry.getLoginEventTraceListener().onEvent(LoginEvent.valueOf(event), msg)

    /** A generated id, kept for this install: the server's guest account belongs to it. */
    fun deviceId(): String {
        val prefs = SdkInitializer.context.getSharedPreferences("sdk_device", Context.MODE_PRIVATE)
        // The first call stores a random UUID under sdk_device/id and later calls return it, so
        // every guest login of this install sends the same id.
        return prefs.getString("id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("id", it).apply() }
    }

    fun showLoginView(activity: Activity) {
        // Recomputed on every open, so a view opened while logged out reports no switch.
        switchingView = UserSessionManager.hasAuthToken()
        if (switchingView) SwitchAccountEvents.onSwitchClick()
        AccountActivity.start(activity, AccountActivity.PAGE_LOGIN)
    }

    fun onViewShown(activity: Activity) {
        trace("SHOW_LOGIN_VIEW", "show login view")
        if (switching(activity)) SwitchAccountEvents.onShowLoginView()
    }

    /** Back on the login view ends the login as cancelled. */
    fun onViewBack(activity: Activity) {
        trace("CLICK_VIEW_BACK", "click back")
        if (switching(activity)) {
            SwitchAccountEvents.onLoginViewBack()
            SwitchAccountEvents.onSwitchLoginCancel()
        }
        switchingView = false
        CallbackRegistry.getSdkCallback().onLoginFinished(null, QGUserHolder(0, "cancel"))
    }

    fun onResetPasswordStart(activity: Activity) {
        trace("RESET_PASSWORD_START", "reset password start")
        if (switching(activity)) SwitchAccountEvents.onResetPasswordStart()
    }

    /** error is null on success. */
    fun onResetPasswordEnd(activity: Activity, error: String?) {
        if (error == null) {
            trace("RESET_PASSWORD_END_WITH_SUCCESS", "reset password success")
            if (switching(activity)) SwitchAccountEvents.onResetPasswordSuccess()
        } else {
            trace("RESET_PASSWORD_END_WITH_FAILED", "reset password failed,$error")
            if (switching(activity)) SwitchAccountEvents.onResetPasswordFailed(error)
        }
    }

    fun guest(activity: Activity) = login(activity, Kind.GUEST, JSONObject().put("deviceId", deviceId()))

    fun email(activity: Activity, email: String, password: String) =
        login(activity, Kind.EMAIL, JSONObject().put("email", email).put("password", password))

    /** Google or Facebook: the sign-in service's account id is verified by the server. */
    fun third(activity: Activity, kind: Kind) {
        val platform = kind.name.lowercase()
        val accountId = ThirdPartySignIn.signIn(platform, deviceId())
        // Only an explicit false from the game's listener refuses; with no listener the call
        // yields null and the login goes on. A refusal still calls begin, so the trace shows a
        // start before the failure.
        if (CallbackRegistry.getThirdLoginListener()?.onCheck(platform, accountId) == false) {
            begin(activity, kind)
            return fail(activity, kind, "$platform login refused by the game")
        }
        login(activity, kind, JSONObject().put("platform", platform).put("accountId", accountId))
    }

    private fun begin(activity: Activity, kind: Kind) {
        trace("${kind.name}_LOGIN_START", "${kind.name.lowercase()} login start")
        if (switching(activity)) kind.start()
    }

    private fun login(activity: Activity, kind: Kind, params: JSONObject) {
        begin(activity, kind)
        // Third-party kinds also report auth start, success and failure with their open type as a
        // string, e.g. "8" for GOOGLE.
        val third = kind == Kind.FACEBOOK || kind == Kind.GOOGLE
        val loginType = kind.openType.toString()
        if (third && switching(activity)) SwitchAccountEvents.onThirdLoginAuthStart(loginType)
        (activity as? BaseActivity)?.showLoading("login")
        HttpClient.post(kind.path, params, {
            (activity as? BaseActivity)?.dismissLoading()
            if (third && switching(activity)) SwitchAccountEvents.onThirdLoginAuthSuccess(loginType)
            loggedIn(activity, kind, it, false)
        }, {
            (activity as? BaseActivity)?.dismissLoading()
            if (third && switching(activity)) SwitchAccountEvents.onThirdLoginAuthFailed(loginType, it)
            fail(activity, kind, it)
        })
    }

    /**
     * A login answer: the user is kept and the game told. A new user who did not come through the
     * register form is asked for an invite code while the product takes them.
     */
    fun loggedIn(activity: Activity, kind: Kind, data: JSONObject, registered: Boolean) {
        // An answer the session cannot parse becomes a failure of the same kind, and the callback
        // gets code -1.
        if (!UserSessionManager.parseLoginData(data.toString(), kind.openType)) return fail(activity, kind, "bad login answer")
        UserSessionManager.setLoginFlag(true)
        trace("${kind.name}_LOGIN_END_WITH_SUCCESS", "${kind.name.lowercase()} login success")
        if (switching(activity)) {
            kind.success()
            SwitchAccountEvents.onSwitchLoginSuccess()
        }
        switchingView = false
        CallbackRegistry.getSdkCallback().onLoginFinished(UserSessionManager.toQGUserData(), QGUserHolder(1))
        // Every login built in this object passes registered = false, so a new user is sent to the
        // invite page whenever the product's regInvite.isOpen is true.
        val invite = !registered && UserSessionManager.getUserData()?.isNewUser() == true &&
            UserSessionManager.getInitData().productConfig?.regInvite?.isOpen == true
        // Inside AccountActivity the invite page is shown there or the activity finishes; from any
        // other activity a new AccountActivity opens only for the invite.
        if (activity is AccountActivity) {
            if (invite) activity.show(app.account.ui.InviteCodeFragment(), false) else activity.finish()
        } else if (invite) {
            AccountActivity.start(activity, AccountActivity.PAGE_INVITE)
        }
    }

    private fun fail(activity: Activity, kind: Kind, msg: String) {
        trace("${kind.name}_LOGIN_END_WITH_FAILED", "${kind.name.lowercase()} login failed,$msg")
        if (switching(activity)) {
            kind.failed(msg)
            SwitchAccountEvents.onSwitchLoginFailed(msg)
        }
        // The toast shows only inside AccountActivity; a direct login from the game's activity
        // reports its failure through the callback alone.
        CallbackRegistry.getSdkCallback().onLoginFinished(null, QGUserHolder(-1, msg))
        if (activity is AccountActivity) ToastHelper.showToast(activity, msg)
    }
}
