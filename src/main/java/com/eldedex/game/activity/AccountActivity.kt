/*
 * Hosts the account pages in one FrameLayout container, choosing the first page from the "page"
 * extra and swapping later pages in with show(), which pushes them on the back stack. The pages
 * call back into it through the register, reset-password and invite-code callbacks, and each
 * server call goes through request(), which wraps HttpClient.post with the loading dialog. Results
 * leave the screen as LoginFlow calls, EventBus InviteCodeEvents and toasts. back() pops one page
 * or closes the screen.
 */
package com.eldedex.game.activity

import account.RegisterCallback
import account.ResetPasswordCallback
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.account.ui.InviteCodeFragment
import app.account.ui.LoginFragment
import app.account.ui.ResetPasswordFragment
import app.account.ui.ResetSendCodeFragment
import app.session.UserSessionManager
import callbacks.InviteCodeCallback
import com.eldedex.game.LoginFlow
import com.eldedex.game.R
import com.eldedex.game.base.BaseActivity
import events.InviteCodeEvent
import http.HttpClient
import trashaccount.TrashAccountConfirmFragment
import trashaccount.TrashAccountPage
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * The SDK's account screen: the login view, register, reset password, invite code and account
 * deletion pages, whose requests it makes to the server while its loading dialog shows.
 */
class AccountActivity : BaseActivity(), RegisterCallback, ResetPasswordCallback, InviteCodeCallback {
    companion object {
        const val PAGE_LOGIN = "login"
        const val PAGE_INVITE = "invite"
        const val PAGE_TRASH = "trash"

        /**
         * An unknown or missing page value opens the login page through the else branch of
         * onCreate().
         */
        @JvmStatic
        fun start(activity: Activity, page: String) {
            activity.startActivity(Intent(activity, AccountActivity::class.java).putExtra("page", page))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container takes fragment_container as its id, so every replace() in show() and the
        // findFragmentById() lookup in sendCode() find it.
        setContentView(FrameLayout(this).apply { id = R.id.fragment_container })
        // After recreation the FragmentManager restores the pages itself, so adding the first page
        // again would put a second copy in the container.
        if (savedInstanceState != null) return
        // The first page is shown without a back stack entry, so back() with no entries finishes
        // the screen instead of leaving the container empty.
        when (intent.getStringExtra("page")) {
            PAGE_INVITE -> show(InviteCodeFragment(), false)
            PAGE_TRASH -> show(TrashAccountPage(object : TrashAccountPage.ActionListener {
                override fun onConfirm() {
                    // A missing productConfig counts as not a full deletion.
                    val isFullTrash = UserSessionManager.getInitData().productConfig?.isFullTrash == true
                    // The confirm page goes on the back stack, so back() from it returns to the
                    // deletion page.
                    show(TrashAccountConfirmFragment(isFullTrash, object : TrashAccountConfirmFragment.FinishListener {
                        override fun onFinish() = finish()
                    }))
                }

                override fun onCancel() = finish()
            }), false)
            else -> show(LoginFragment(), false)
        }
    }

    fun show(fragment: Fragment, addToBackStack: Boolean = true) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * The dialog is dismissed in both branches before ok or failed runs, so a callback that opens
     * a page or finishes the screen does so with the dialog already gone.
     */
    private fun request(path: String, params: JSONObject, ok: (JSONObject) -> Unit, failed: (String) -> Unit) {
        showLoading(path)
        HttpClient.post(path, params, {
            dismissLoading()
            ok(it)
        }, {
            dismissLoading()
            failed(it)
        })
    }

    override fun register(email: String, password: String, code: String?, referralCode: String) {
        // With Android's JSONObject, putting a null code removes the key, so the request has no
        // code field when none was given.
        val params = JSONObject().put("email", email).put("password", password).put("code", code)
            .put("referralCode", referralCode)
        request("register", params, { LoginFlow.loggedIn(this, LoginFlow.Kind.EMAIL, it, true) }, { showToast(it) })
    }

    /** type 1 is for register, 4 for reset password, which then asks for the code and the new password. */
    override fun sendCode(email: String, type: Int) {
        // This is read before the request, so the reset page opens only if the send-code page was
        // showing when the code was asked for, and type 1 never opens it.
        val askForReset = type == 4 && supportFragmentManager.findFragmentById(R.id.fragment_container) is ResetSendCodeFragment
        request("code/send", JSONObject().put("email", email).put("type", type), {
            EventBus.getDefault().post(InviteCodeEvent(result = "send_code.success"))
            if (askForReset) show(ResetPasswordFragment().apply { setEmail(email) })
        }, {
            EventBus.getDefault().post(InviteCodeEvent(result = "send_code.failed"))
            showToast(it)
        })
    }

    override fun resetPassword(email: String, code: String, password: String) {
        request("password/reset", JSONObject().put("email", email).put("code", code).put("password", password), {
            LoginFlow.onResetPasswordEnd(this, null)
            showToast(R.string.qg_str_success)
            // Popping inclusively with a null name clears every entry and leaves the first page of
            // the screen.
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }, {
            LoginFlow.onResetPasswordEnd(this, it)
            showToast(it)
        })
    }

    override fun back() {
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else finish()
    }

    override fun onInviteCodeSubmit(code: String) {
        // Success posts the event and closes the screen, while failure posts the server message
        // and keeps the page open for another try.
        request("invite/activate", JSONObject().put("code", code), {
            EventBus.getDefault().post(InviteCodeEvent("action.active_invite_code", true))
            finish()
        }, { EventBus.getDefault().post(InviteCodeEvent("action.active_invite_code", false, it)) })
    }

    override fun onInviteCodeBack() = finish()
}
