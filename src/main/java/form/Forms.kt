package form

import android.app.Activity
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.eldedex.game.R

/** The register page's inputs: email, password, mail code, and the send-code and register buttons. */
class RegisterForm(private val activity: Activity, view: View) {
    private val email: EditText? = view.findViewById(R.id.et_email)
    private val password: EditText? = view.findViewById(R.id.et_password)
    private val code: EditText? = view.findViewById(R.id.et_code)
    private val sendButton: TextView? = view.findViewById(R.id.tv_send_code)
    private val registerButton: View? = view.findViewById(R.id.tv_register)
    private var countDownTimer: CountDownTimer? = null

    fun setOnSendCodeClickListener(listener: (View) -> Unit) {
        sendButton?.setOnClickListener { v ->
            // The button waits for the server's answer, which starts the countdown or frees it.
            sendButton.isEnabled = false
            listener(v)
        }
    }

    fun setOnRegisterClickListener(listener: (View) -> Unit) {
        registerButton?.setOnClickListener(listener)
    }

    fun getEmail(): String = email?.text?.toString()?.trim() ?: ""

    fun getPassword(): String = password?.text?.toString() ?: ""

    fun getCode(): String = code?.text?.toString()?.trim() ?: ""

    /** Puts the cursor in the first empty field. */
    fun onStart() {
        (if (getEmail().isEmpty()) email else password)?.requestFocus()
    }

    fun startCountDown(seconds: Int) {
        countDownTimer?.cancel()
        sendButton?.setBackgroundResource(R.drawable.hw_button_send_bg_unclickable)
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                sendButton?.isEnabled = false
                sendButton?.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() = resetSendButton()
        }.start()
    }

    fun resetSendButton() {
        countDownTimer?.cancel()
        sendButton?.isEnabled = true
        sendButton?.text = activity.getString(R.string.hw_inputBox_resendCode)
        sendButton?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
    }
}

/** The reset page's inputs: the mail code and the new password. */
class ResetPasswordForm(activity: Activity, view: View) {
    private val code: EditText? = view.findViewById(R.id.et_code)
    private val password: EditText? = view.findViewById(R.id.et_password)

    fun getCode(): String = code?.text?.toString()?.trim() ?: ""

    fun getPassword(): String = password?.text?.toString() ?: ""

    /** Puts the cursor in the code field, where the mail's code goes. */
    fun onStart() {
        code?.requestFocus()
    }
}

/** The send-code page's email input, which tells its listener whether the email is valid. */
class SendCodeForm(view: View, activity: Activity) {
    interface OnInputChangeListener {
        fun onInputValid(enable: Boolean)
    }

    private val email: EditText? = view.findViewById(R.id.et_email)
    private var listener: OnInputChangeListener? = null

    init {
        email?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = onStart()
        })
    }

    fun setOnInputChangeListener(listener: OnInputChangeListener) {
        this.listener = listener
    }

    fun getEmail(): String = email?.text?.toString()?.trim() ?: ""

    /** Tells the listener whether the email now typed is valid. */
    fun onStart() {
        listener?.onInputValid(Patterns.EMAIL_ADDRESS.matcher(getEmail()).matches())
    }
}
