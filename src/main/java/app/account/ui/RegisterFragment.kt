/*
 * Shows the registration screen and passes checked input to the host's RegisterCallback. It
 * inflates the layout and shows or hides the code row, agreement checkbox and referral row based
 * on the product config and login settings. A request to send a code goes out through the
 * callback. Its outcome comes back as an InviteCodeEvent on the EventBus, which starts or resets
 * the form's countdown. Events arrive only while subscribed, between onStart and onStop. The
 * agreement choice is read from and written to AgreementPrefs.
 */
package app.account.ui

import account.AccountPageTracker
import account.RegisterCallback
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.session.LoginSettings
import app.session.UserSessionManager
import com.eldedex.game.R
import com.eldedex.game.SDKImpl
import com.eldedex.game.base.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import events.InviteCodeEvent
import form.RegisterForm
import java.lang.ref.WeakReference
import util.AgreementPrefs
import util.AgreementTextHelper
import toast.ToastHelper

class RegisterFragment : BaseFragment() {

    /**
     * Held weakly so the fragment does not keep the host alive. It is set only in onAttach when
     * the context implements RegisterCallback; otherwise every callback call below does nothing.
     */
    private var callback: WeakReference<RegisterCallback>? = null
    private var registerForm: RegisterForm? = null
    /**
     * Mirrors the checkbox so onAgreeChanged writes AgreementPrefs only when the value really
     * changes.
     */
    private var agreeChecked = false
    private var referralCodeInput: EditText? = null
    private var referralCodeLayout: LinearLayout? = null
    private var agreeCheckBox: CheckBox? = null
    private lateinit var parentView: View
    /**
     * While true, the next onStart refreshes the form once and then clears the flag. Later starts
     * skip the refresh unless the host sets it back to true.
     */
    private var refreshOnStart = true

    fun setRefreshOnStart(refresh: Boolean) {
        this.refreshOnStart = refresh
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RegisterCallback) {
            callback = WeakReference(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Assigned before initViews and bindListeners, which both read parentView.
        parentView = inflater.inflate(R.layout.hw_fragment_register, container, false)
        AccountPageTracker.instance.onRegisterPageOpened()
        initViews()
        bindListeners()
        return parentView
    }

    private fun initViews() {
        with(parentView) {
            agreeCheckBox = findViewById(R.id.cb_agree)
            referralCodeInput = findViewById(R.id.et_referral_code)
            referralCodeLayout = findViewById(R.id.ll_referral_code)
            val tvProtocol = findViewById<TextView>(R.id.tv_user_agreement)
            val llCode = findViewById<LinearLayout>(R.id.ll_code)
            val productConfig = UserSessionManager.getInitData().productConfig
            val regMailVerify = productConfig?.regMailVerify == true
            // The code row is shown if either the server config or the local setting asks for mail
            // verification. onRegisterClicked uses the same OR, so whenever the row is shown the
            // code is also required.
            if (regMailVerify || LoginSettings.getInstance().emailVerifyEnabled) {
                llCode?.visibility = View.VISIBLE
            } else {
                llCode?.visibility = View.GONE
            }

            // 设置协议状态
            agreeChecked = AgreementPrefs.isAgreed(requireContext())
            // Restored before bindListeners attaches the change listener, so this does not write
            // the value back to AgreementPrefs.
            agreeCheckBox?.isChecked = agreeChecked

            // When either policy flag is set, the checkbox and text are hidden and the box is
            // forced checked, so onRegisterClicked's agreement test passes. No listener exists
            // yet, so this forced check is not saved.
            if (SDKImpl.getInstance().getAppConfig().showServicesAndPrivacyPolicy() || SDKImpl.getInstance()
                    .getAppConfig().showLoginServicesAndPrivacyPolicy()
            ) {
                agreeCheckBox?.visibility = View.GONE
                tvProtocol?.visibility = View.GONE
                agreeCheckBox?.isChecked = true
            } else {
                AgreementTextHelper.setup(requireActivity(), tvProtocol)
            }
            // 初始化注册表单
            registerForm = RegisterForm(requireActivity(), parentView).apply {
                setOnSendCodeClickListener(::onSendCodeClicked)
                setOnRegisterClickListener(::onRegisterClicked)
            }
            // The referral row is visible only when regInvite exists and isOpen is true. A missing
            // config hides it.
            UserSessionManager.getInitData().productConfig?.regInvite.also {
                referralCodeLayout?.visibility =
                    if (it != null && it.isOpen) View.VISIBLE else View.GONE
            }
        }
    }


    private fun bindListeners() {
        with(parentView) {
            findViewById<View>(R.id.ib_exit)?.setOnClickListener(::onExitClicked)
        }
        // Attached after initViews so the initial setChecked calls do not trigger it.
        agreeCheckBox?.setOnCheckedChangeListener(::onAgreeChanged)
    }

    private fun onExitClicked(view: View?) {
        requireActivity().onBackPressed()
    }

    private fun onAgreeChanged(button: CompoundButton, isChecked: Boolean) {
        if (agreeChecked != isChecked) {
            agreeChecked = isChecked
            AgreementPrefs.setAgreed(
                requireContext(),
                agreeChecked
            )
        }
    }

    private fun onRegisterClicked(view: View) {
        // Reads the checkbox rather than agreeChecked, so the forced check from the hidden-policy
        // case counts as agreement. An empty email, an empty password, or a missing code when one
        // is required each ends the method without calling the host.
        if (agreeCheckBox?.isChecked == true) {
            val email = registerForm?.getEmail()
            if (email.isNullOrEmpty()) return
            val password = registerForm?.getPassword()
            if (password.isNullOrEmpty()) return
            val productConfig = UserSessionManager.getInitData().productConfig
            val regMailVerify = productConfig?.regMailVerify == true

            var code: String? = null
            if (LoginSettings.getInstance().emailVerifyEnabled || regMailVerify) {
                code = registerForm?.getCode()
                if (code.isNullOrEmpty()) return
            }
            // Sends an empty string when invites are closed, even if the field holds text.
            val referralCode =
                if (UserSessionManager.getInitData().productConfig?.regInvite?.isOpen == true) {
                    referralCodeInput?.text.toString()
                } else ""
            // code is null when no verification is required, and the entered code otherwise.
            callback?.get()?.register(email, password, code, referralCode)
        } else {
            ToastHelper.showToast(requireActivity(), getString(R.string.sdk_agreement_content3))
        }
    }


    private fun onSendCodeClicked(view: View) {
        val email = registerForm?.getEmail()
        // Uses isNullOrBlank, so a whitespace-only email sends nothing. Registration only rejects
        // an empty one.
        if (!email.isNullOrBlank()) {
            // Passes 1 as the second argument, where both reset screens pass 4 to the same call.
            callback?.get()?.sendCode(email, 1)
        }
    }

    /**
     * Runs on the main thread, so it may touch the form's views. Only the two listed result
     * strings act; any other value is just logged. On success the send button counts down from 60,
     * and on failure it is reset so the user can ask again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendEmailCodeResult(event: InviteCodeEvent) {
        Log.d("QGRegisterFragment", "onSendEmailCodeResult: ${event.result}")
        when (event.result) {
            "send_code.success" -> registerForm?.startCountDown(60)
            "send_code.failed" -> registerForm?.resetSendButton()
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so the fragment is registered once per start/stop
        // cycle.
        EventBus.getDefault().register(this)
        if (refreshOnStart) {
            registerForm?.onStart()
            refreshOnStart = false
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    companion object Factory {
        fun newInstance(): RegisterFragment {
            return RegisterFragment()
        }
    }
}
