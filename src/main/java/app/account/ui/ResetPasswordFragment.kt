/*
 * Shows the second reset-password step, where the user enters the emailed code and a new password
 * for the address given through setEmail. These go to the host's ResetPasswordCallback. A
 * 60-second CountDownTimer locks the resend button as soon as the views are bound and again after
 * each resend. onStop cancels the timer and makes the button clickable again.
 */
package app.account.ui

import account.ResetPasswordCallback
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.eldedex.game.R
import com.eldedex.game.base.BaseFragment
import form.ResetPasswordForm
import java.lang.ref.WeakReference

class ResetPasswordFragment : BaseFragment() {
    /**
     * Stays empty unless setEmail is called before the user submits or resends. Whatever value it
     * holds is passed to the callback.
     */
    private var email = ""
    private var form: ResetPasswordForm? = null
    private var callback: WeakReference<ResetPasswordCallback>? = null
    private var resendButton: TextView? = null
    private var countDownTimer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.hw_fragment_resetpassword_reset, container, false)
        bindViews(view)
        return view
    }

    private fun bindViews(v: View) {
        val tvSubmit = v.findViewById<TextView>(R.id.tv_submit)
        resendButton = v.findViewById(R.id.tv_code_resend)

        form = ResetPasswordForm(requireActivity(), v)

        v.findViewById<View>(R.id.ib_exit)?.setOnClickListener(::onExitClicked)
        tvSubmit?.setOnClickListener(::onSubmitClicked)
        resendButton?.setOnClickListener(::onResendClicked)
        // Starts at view binding, so the resend button is locked for the first 60 seconds on
        // screen.
        startCountDown()
    }

    private fun onExitClicked(view: View?) {
        onBackPressed()
    }

    private fun startCountDown() {
        resendButton?.setBackgroundResource(R.drawable.hw_button_send_bg_unclickable)
        countDownTimer =
            object : CountDownTimer(60 * 1000, 1000) {
                override fun onFinish() {
                    resendButton?.text = getString(R.string.hw_inputBox_resendCode)
                    resendButton?.isClickable = true
                    resendButton?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Set on every tick, keeping the button locked for the whole countdown until
                    // onFinish unlocks it.
                    resendButton?.isClickable = false
                    resendButton?.text = (millisUntilFinished / 1000).toString() + "s"
                }
            }.start()
    }

    private fun onResendClicked(view: View?) {
        // Uses the same purpose value 4 as ResetSendCodeFragment when it first sends the code.
        callback?.get()?.sendCode(email, 4)
        startCountDown()
    }

    private fun onSubmitClicked(view: View?) {
        val code = form?.getCode() ?: ""
        val pwd = form?.getPassword() ?: ""
        // Both fields are required. A null from the form becomes "" and also stops here.
        if (code == "" || pwd == "") return

        callback?.get()?.resetPassword(email, code, pwd)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ResetPasswordCallback) {
            callback = WeakReference(context)
        }
    }

    override fun onStart() {
        super.onStart()
        form?.onStart()
    }


    fun setEmail(email: String) {
        this.email = email
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    override fun onStop() {
        super.onStop()
        countDownTimer?.cancel()
        // Puts the button into its finished state, matching onFinish, because the cancelled timer
        // will never call onFinish.
        resendButton?.text = getString(R.string.hw_inputBox_resendCode)
        resendButton?.isClickable = true
        resendButton?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
    }

    override fun onBackPressed(): Boolean {
        // Notifies the host before cancelling the timer, and returns true to mark the back press
        // as handled.
        callback?.get()?.back()
        countDownTimer?.cancel()
        return true
    }
}
