/*
 * Builds the login form inside AccountActivity and turns each tap into a LoginFlow call or a page
 * switch on that host. onCreate reports the view as shown before any view exists. Back on this
 * fragment reports the cancel through LoginFlow and then finishes the host activity, so the game
 * hears of the cancelled login.
 */
package app.account.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.eldedex.game.LoginFlow
import com.eldedex.game.R
import com.eldedex.game.activity.AccountActivity
import com.eldedex.game.base.BaseFragment
import toast.ToastHelper

/** The SDK's login view: email and password, guest, Google, Facebook, register and forgot password. */
class LoginFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoginFlow.onViewShown(requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_login, container, false)
        // The cast throws ClassCastException if the fragment sits in another activity; the host's
        // show and onBackPressed serve the buttons below.
        val host = requireActivity() as AccountActivity
        val email = view.findViewById<EditText>(R.id.et_email)
        val password = view.findViewById<EditText>(R.id.et_password)
        view.findViewById<View>(R.id.tv_login).setOnClickListener {
            // A blank email or an empty password stops here with a toast, but a password of spaces
            // passes; the email is trimmed before sending and the password is not.
            if (email.text.isBlank() || password.text.isEmpty()) {
                ToastHelper.showToast(host, "Enter your email and password")
            } else {
                LoginFlow.email(host, email.text.toString().trim(), password.text.toString())
            }
        }
        view.findViewById<View>(R.id.tv_guest).setOnClickListener { LoginFlow.guest(host) }
        view.findViewById<View>(R.id.tv_google).setOnClickListener { LoginFlow.third(host, LoginFlow.Kind.GOOGLE) }
        view.findViewById<View>(R.id.tv_facebook).setOnClickListener { LoginFlow.third(host, LoginFlow.Kind.FACEBOOK) }
        view.findViewById<View>(R.id.tv_register).setOnClickListener { host.show(RegisterFragment.newInstance()) }
        view.findViewById<View>(R.id.tv_forgot).setOnClickListener {
            LoginFlow.onResetPasswordStart(host)
            host.show(ResetSendCodeFragment())
        }
        view.findViewById<View>(R.id.ib_exit).setOnClickListener { host.onBackPressed() }
        return view
    }

    override fun onBackPressed(): Boolean {
        LoginFlow.onViewBack(requireActivity())
        requireActivity().finish()
        return true
    }
}
