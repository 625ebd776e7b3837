/*
 * Base for the game's activities. Each instance runs SdkInitializer in onCreate, registers with
 * ActivityTracker and subscribes to EventBus, and onDestroy undoes the subscription and the
 * tracker entry. A logout action posted as InviteCodeEvent finishes each live instance. It also
 * provides a loading dialog held through a weak reference, finish helpers that set a result code
 * before closing, and toast shortcuts.
 */
package com.eldedex.game.base

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import util.SdkInitializer
import toast.ToastHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import dialog.LoadingDialogFragment
import events.InviteCodeEvent
import tracker.ActivityTracker
import java.lang.ref.WeakReference

abstract class BaseActivity : FragmentActivity() {
    /**
     * Weak so the activity does not keep the dialog alive; once the reference is cleared,
     * showLoading builds a new dialog.
     */
    private var waitingDialogRef:WeakReference<LoadingDialogFragment>? = null
    private val TAG = "QGBaseAct"
    /**
     * Custom result code, kept apart from RESULT_OK (-1) and RESULT_CANCELED (0) so callers can
     * tell a failure from a cancel.
     */
    val RESULT_FAILED: Int = -100

    fun dismissLoading() {
        try {
            // Only a showing dialog is dismissed. The state-loss variant does not throw after
            // state was saved, and any other error is logged, not rethrown.
            if (waitingDialogRef?.get()?.dialog?.isShowing == true) {
                waitingDialogRef?.get()?.dismissAllowingStateLoss()
            }
        } catch (e: Throwable) {
            Log.e(TAG, "dismissLoading ${e.message}")
        }
    }

    fun dismissLoadingDelayed() {
        try {
            if (waitingDialogRef?.get()?.dialog?.isShowing == true) {
                waitingDialogRef?.get()?.dismissAllowingStateLoss()
            }
        } catch (e: Throwable) {
            Log.e(TAG, "dismissLoading ${e.message}")
        }
    }

    open fun finishWithCancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    open fun finishWithFail() {
        setResult(RESULT_FAILED)
        finish()
    }

    open fun finishWithFail(message: String?) {
        val data = Intent()
        // The caller reads the message from the "error" extra of the result Intent; it may be
        // null.
        data.putExtra("error", message)
        setResult(RESULT_FAILED, data)
        finish()
    }

    open fun finishWithOK() {
        setResult(RESULT_OK)
        finish()
    }

    open fun finishWithOK(data: Intent?) {
        setResult(RESULT_OK, data)
        finish()
    }

    fun showLoading(tag: String?) {
        try {
            if (waitingDialogRef?.get() == null) {
                waitingDialogRef = WeakReference(LoadingDialogFragment.newInstance())
            }
            // The dialog is null before the first show, so this shows a new fragment or a hidden
            // one but never re-shows a visible one. showNow runs the transaction at once, so the
            // dialog is there for a dismissLoading or showLoading that follows straight away.
            if (waitingDialogRef?.get()?.dialog == null || waitingDialogRef?.get()?.dialog?.isShowing == false) {
                waitingDialogRef?.get()?.showNow(supportFragmentManager, tag)
            }
        } catch (e: Throwable) {
            Log.e(TAG, "showLoading ${e.message}")
        }
    }

    override fun onBackPressed() {
        // BackPressHelper gets the first chance; the default handling runs only when it returns
        // false.
        if (!BackPressHelper.consume(this)) {
            super.onBackPressed()
        }
    }

    /**
     * 确保 SDK 初始化
     * 所有子类 Activity 都会自动初始化 SDK
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SdkInitializer.init(this)
        // 注册到 Activity 追踪器
        ActivityTracker.instance.register(this)
        // EventBus requires a @Subscribe method on the registered class, and onMessageEvent
        // supplies one for every subclass.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Checking the tracker first means unregister runs only for an activity it still holds.
        if (ActivityTracker.instance.isRegistered(this)) {
            ActivityTracker.instance.unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: InviteCodeEvent) {
        // This runs on the main thread. Only the logout action closes the activity; other actions
        // are ignored.
        if (event.action == "action.logout") {
            finish()
        }
    }

    protected open fun showLongToast(text: String?) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    protected open fun showToast(text: String?) {
        ToastHelper.showToast(this, text)
    }

    protected open fun showToast(rid: Int) {
        showToast(getString(rid))
    }
}
