/*
 * Provides one entry point for each step of switching accounts: the switch itself, guest, email,
 * Facebook and Google login, third-party verification, password reset and login-view actions. Each
 * method writes a debug log line under the "SwitchAccountEvent" tag and then passes a LoginEvent
 * constant and a short message to the listener held in CallbackRegistry. The listener is read
 * again on every call, so one registered or replaced later receives the events that follow. When
 * no listener is set, the log line is the only effect. The methods keep no state of their own.
 */
package switchaccount

import android.util.Log
import com.eldedex.game.listener.SwitchAccountEventTraceListener
import app.session.CallbackRegistry

// 切换帐号过程中的事件跟踪。
object SwitchAccountEvents {
    /**
     * Reports the end of the whole account switch; the success, cancel and failure variants below
     * each map to their own SWITCH_END constant.
     */
    fun onSwitchLoginSuccess() {
        Log.d("SwitchAccountEvent", "switchLoginFinishWithSuccess")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.SWITCH_END_WITH_SUCCESS,"switch success")
    }

    fun onSwitchLoginCancel() {
        Log.d("SwitchAccountEvent", "switchLoginFinishWithCancel")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.SWITCH_END_WITH_CANCEL,"switch cancel")
    }

    /**
     * The caller's message is forwarded unchanged and may be null, unlike the per-provider
     * failures, which prefix a fixed text.
     */
    fun onSwitchLoginFailed(msg: String?) {
        Log.d("SwitchAccountEvent", "switchLoginFinishWithFail")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.SWITCH_END_WITH_FAILED,msg)
    }

    /**
     * Guest login reports only start, success and failure; there is no cancel variant for it.
     */
    fun onGuestLoginStart() {
        Log.d("SwitchAccountEvent", "switchGuestLoginStart")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.GUEST_LOGIN_START,"guest login start")
    }

    fun onGuestLoginSuccess() {
        Log.d("SwitchAccountEvent", "switchGuestLoginFinishWithSuccess")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.GUEST_LOGIN_END_WITH_SUCCESS,"guest login success")
    }

    /**
     * The error is appended after a comma, so "timeout" is sent as "guest login failed,timeout".
     */
    fun onGuestLoginFailed(error: String) {
        Log.d("SwitchAccountEvent", "switchGuestLoginFinishWithFail")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.GUEST_LOGIN_END_WITH_FAILED,"guest login failed,$error")
    }

    /**
     * Email login follows the same start, success and failure pattern as guest login and has no
     * cancel event.
     */
    fun onEmailLoginStart() {
        Log.d("SwitchAccountEvent", "switchEmailLoginStart")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.EMAIL_LOGIN_START,"email login start")
    }

    fun onEmailLoginSuccess() {
        Log.d("SwitchAccountEvent", "switchEmailLoginFinishWithSuccess")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.EMAIL_LOGIN_END_WITH_SUCCESS,"email login success")
    }

    fun onEmailLoginFailed(error: String) {
        Log.d("SwitchAccountEvent", "switchEmailLoginFinishWithFail")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.EMAIL_LOGIN_END_WITH_FAILED,"email login failed,$error")
    }

    /**
     * Facebook login has four outcomes: start, success, failure and cancel.
     */
    fun onFbLoginStart() {
        Log.d("SwitchAccountEvent", "switchFbLoginStart")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_START,"facebook login start")
    }

    fun onFbLoginSuccess() {
        Log.d("SwitchAccountEvent", "switchFbLoginFinishWithSuccess")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_END_WITH_SUCCESS,"facebook login success")
    }

    fun onFbLoginFailed(error: String) {
        Log.d("SwitchAccountEvent", "switchFbLoginFinishWithFail")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_END_WITH_FAILED,"facebook login failed,$error")
    }

    /**
     * The log text here lacks the "switch" prefix that the other Facebook methods use, but the
     * event constant is still the Facebook cancel value.
     */
    fun onFbLoginCancel() {
        Log.d("SwitchAccountEvent", "fbLoginFinishWithCancel")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_END_WITH_CANCEL,"facebook login cancel")
    }

    /**
     * Google login mirrors the Facebook set of start, success, failure and cancel events.
     */
    fun onGoogleLoginStart() {
        Log.d("SwitchAccountEvent", "switchGoogleLoginStart")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_START,"google login start")
    }

    fun onGoogleLoginSuccess() {
        Log.d("SwitchAccountEvent", "switchGoogleLoginFinishWithSuccess")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_END_WITH_SUCCESS,"google login success")
    }

    fun onGoogleLoginFailed(error: String) {
        Log.d("SwitchAccountEvent", "switchGoogleLoginFinishWithFail")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_END_WITH_FAILED,"google login failed,$error")
    }

    fun onGoogleLoginCancel() {
        Log.d("SwitchAccountEvent", "switchGoogleLoginFinishWithCancel")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_END_WITH_CANCEL,"google login cancel")
    }

    /**
     * The remaining methods report user actions and password reset, not login results.
     */
    fun onSwitchClick() {
        Log.d("SwitchAccountEvent", "click SwitchAccount")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.CLICK_SWITCH,"click switch btn")
    }

    /**
     * Sent when the user leaves the login view by its back control.
     */
    fun onLoginViewBack() {
        Log.d("SwitchAccountEvent", "switchLoginViewOnBack")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.CLICK_VIEW_BACK,"click back")
    }

    fun onShowLoginView() {
        Log.d("SwitchAccountEvent", "switch ShowLoginView")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.SHOW_LOGIN_VIEW,"show login view")
    }

    /**
     * Password reset has start, success and failure events; the failure message appends the error
     * after a comma.
     */
    fun onResetPasswordStart() {
        Log.d("SwitchAccountEvent", "switch resetPasswordStart")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.RESET_PASSWORD_START,"reset password start")
    }

    fun onResetPasswordSuccess() {
        Log.d("SwitchAccountEvent", "switch resetPasswordFinishWithSuccess")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.RESET_PASSWORD_END_WITH_SUCCESS,"reset password success")
    }

    fun onResetPasswordFailed(error: String) {
        Log.d("SwitchAccountEvent", "switch resetPasswordFinishWithFail")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(SwitchAccountEventTraceListener.LoginEvent.RESET_PASSWORD_END_WITH_FAILED,"reset password failed,$error")
    }

    /**
     * The login type selects the provider: exactly "6" gives the Facebook verify event, and any
     * other value, including an empty string, gives the Google one.
     */
    fun onThirdLoginAuthStart(loginType: String) {
        Log.d("SwitchAccountEvent", "switchThreeLoginAuthStart:$loginType")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent(if ("6"==loginType){
            SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_VERIFY_START
        }else{
            SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_VERIFY_START
        },"third login auth start")
    }

    /**
     * Uses the same "6" test as the start event, so a caller must pass the same type string for
     * start and result to land on the same provider.
     */
    fun onThirdLoginAuthSuccess(loginType: String) {
        Log.d("SwitchAccountEvent", "switch threeLoginAuthFinishWithSuccess:$loginType")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent( if ("6"==loginType){
            SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_VERIFY_SUCCESS
        }else{
            SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_VERIFY_SUCCESS
        },"third login auth success")
    }

    /**
     * Only the message carries the error; the event constant depends on loginType alone.
     */
    fun onThirdLoginAuthFailed(loginType: String, error: String) {
        Log.d("SwitchAccountEvent", "switch threeLoginAuthFinishWithFail:$loginType")
        CallbackRegistry.switchAccountEventTraceListener?.onEvent( if ("6"==loginType){
            SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_VERIFY_FAILED
        }else{
            SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_VERIFY_FAILED
        },"third login auth failed,$error")
    }
}
