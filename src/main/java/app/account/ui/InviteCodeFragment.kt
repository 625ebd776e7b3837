/*
 * Collects an invite code from the user and hands it to the host activity when the host implements
 * InviteCodeCallback. The callback is captured weakly in onAttach, and the views are wired in
 * onCreateView through initView. The outcome of the activation comes back later as an
 * InviteCodeEvent on the default EventBus and is shown as a toast. The fragment is registered with
 * the bus only between onStart and onStop, so results posted while it is stopped are not shown
 * here.
 */
package app.account.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import callbacks.InviteCodeCallback
import com.eldedex.game.R
import com.eldedex.game.base.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import events.InviteCodeEvent
import filters.InviteCodeFilter
import toast.ToastHelper
import java.lang.ref.WeakReference

/**
 * 输入邀请码fragment
 *
 */
class InviteCodeFragment : BaseFragment(){

    private var codeEditText:EditText? = null //邀请码输入框

    private var mClearView:ImageView? = null //清除按钮

    /**
     * Set only in onAttach, and only if the host implements InviteCodeCallback; while it is null
     * or cleared, submit and back reach no one.
     */
    private var callbackRef: WeakReference<InviteCodeCallback>? = null

    private fun initView(view: View){
        codeEditText = view.findViewById(R.id.et_code)
        mClearView = view.findViewById(R.id.iv_clear)
        val submitText = view.findViewById<TextView>(R.id.tv_submit)
        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener { onBackPressed() }
        submitText?.setOnClickListener {
            val code = codeEditText?.text.toString()
            // The submit button's enabled state changes only in the text watcher, so a tap before
            // any typing can still arrive here; this check drops empty input.
            if (TextUtils.isEmpty(code)) {
                return@setOnClickListener
            } else {
                callbackRef?.get()?.onInviteCodeSubmit(code)
            }
        }

        // setFilters replaces the whole filter list, so these two are the only filters; input is
        // capped at 50 characters after InviteCodeFilter runs.
        codeEditText?.setFilters(arrayOf(InviteCodeFilter.create(), InputFilter.LengthFilter(50)))
        mClearView?.setOnClickListener {
            codeEditText?.setText("")
        }
        codeEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The clear icon shows only for non-empty text, and submit is enabled from four
            // characters: "ABC" leaves it disabled, while "ABCD" enables it.
            override fun afterTextChanged(s: Editable?) {
                if ("" == s?.toString()) {
                    mClearView?.visibility = View.GONE
                } else {
                    mClearView?.visibility = View.VISIBLE
                }
                val isMoreFour = (s?.length ?: 0) >= 4
                submitText?.isEnabled = isMoreFour
            }
        })
    }

    override fun onBackPressed(): Boolean {
        callbackRef?.get()?.onInviteCodeBack()
        // Returning true keeps the back press from going further, so the callback alone decides
        // what happens on back.
        return true//消费掉返回事件
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InviteCodeCallback) {
            callbackRef = WeakReference(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.hw_fragment_invite_code, container, false)
        initView(view)
        return view
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InviteCodeEvent?) {
        event?.let {
            // Only the activation action is handled and other actions are ignored; on failure the
            // event's own message is shown instead of the success string.
            if ("action.active_invite_code" == it.action) {
                if (it.isSuccess) {
                    ToastHelper.showToast(requireActivity(), R.string.qg_str_success)
                } else {
                    ToastHelper.showToast(requireActivity(), it.message)
                }
            }
        }
    }
}
