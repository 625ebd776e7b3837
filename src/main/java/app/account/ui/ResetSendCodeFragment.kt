/*
 * Shows the first reset-password step: the user enters an email, and the fragment asks the host's
 * ResetPasswordCallback to send a code to it. As the input changes, the form enables or disables
 * the submit button through ButtonEnableListener. Both the exit button and a back press just call
 * the host's back().
 */
package app.account.ui

import account.ResetPasswordCallback
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.eldedex.game.R
import com.eldedex.game.base.BaseFragment
import form.SendCodeForm
import java.lang.ref.WeakReference

class ResetSendCodeFragment : BaseFragment() {
    private var form: SendCodeForm? = null
    private var callback: WeakReference<ResetPasswordCallback>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.hw_fragment_resetpassword_sendcode, container, false)
        bindViews(view)
        return view
    }

    private fun bindViews(v: View) {
        val tvSend = v.findViewById<TextView>(R.id.tv_submit)
        form = SendCodeForm(v, requireActivity()).apply {
            // The form reports whether the input is valid, and the listener turns that into
            // tvSend's enabled state.
            setOnInputChangeListener(ButtonEnableListener(tvSend))
        }

        v.findViewById<View>(R.id.ib_exit)?.setOnClickListener(::onExitClicked)
        tvSend?.setOnClickListener(::onSubmitClicked)
    }

    private fun onExitClicked(view: View?) {
        callback?.get()?.back()
    }

    private fun onSubmitClicked(view: View?) {
        // The form is assigned in onCreateView, before this click listener can fire.
        val email = form!!.getEmail()
        // An empty email sends nothing, even if the button was enabled.
        if (email == "") return

        // 4 matches the purpose value ResetPasswordFragment uses when resending.
        callback?.get()?.sendCode(email, 4)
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

    override fun onBackPressed(): Boolean {
        callback?.get()?.back()
        // Returns true so the back press counts as handled after the host's back().
        return true
    }

    /**
     * A nested class without a reference to the fragment; it holds only the button it toggles.
     */
    class ButtonEnableListener(private val textView: TextView?) : SendCodeForm.OnInputChangeListener {
        override fun onInputValid(enable: Boolean) {
            textView?.isEnabled = enable
        }
    }
}
