/*
 * Runs the final account-deletion confirmation, where the confirm button stays disabled until the
 * typed text matches a confirmation string from resources. Confirming shows loading and asks the
 * presenter to delete either the full account or only the game data. The result comes back through
 * onTrashSuccess or onTrashFail, and both hide loading and call the FinishListener. Only success
 * shows a toast and logs the user out.
 */
package trashaccount

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.eldedex.game.R
import com.eldedex.game.SDKImpl
import mvp.BaseMvpFragment
import presenters.TrashAccountPresenter
import presenters.TrashAccountPresenter.TrashAccountView
import toast.ToastHelper

/**
 * isFullTrash picks both the presenter call and the success message; finishListener is called on
 * cancel, success and failure alike.
 */
class TrashAccountConfirmFragment(private val isFullTrash:Boolean,
                                  private val finishListener:FinishListener) : BaseMvpFragment<TrashAccountView, TrashAccountPresenter>(), TrashAccountView {

    interface FinishListener {
        fun onFinish()
    }

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_trash_account_confirm
    }

    override fun onViewReady() {
    }

    /**
     * The toast and logout happen only while the fragment is attached to an activity, but onFinish
     * runs in every case.
     */
    override fun onTrashSuccess() {
        hideLoading()
        activity?.let {
            ToastHelper.showToast(it,
                getString(if (isFullTrash){
                    R.string.hw_account_trash_success_content_2
                }else{
                    R.string.hw_account_trash_success_content_1
                })
            )
            //退出登录
            SDKImpl.getInstance().logout(it)
        }
        finishListener.onFinish()
    }

    override fun initView(view: View) {
        Log.d("QGTrashAccountConfirm","initView")
        // Loading is shown before the request; onTrashSuccess and onTrashFail are the only places
        // here that hide it.
        view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.setOnClickListener {
            showLoading()
            Log.d("QGTrashAccountConfirm","请求cUserTrash接口")
            if (isFullTrash){
                presenter.trashFullAccount()
            }else{
                presenter.trashGameData()
            }
        }
        view.findViewById<Button>(R.id.hw_btn_destroy_account_mo)?.setOnClickListener {
            finishListener.onFinish()
        }
        view.findViewById<EditText>(R.id.et_input)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                s?.apply {
                    // The match is exact and case-sensitive against the resource string; added
                    // spaces keep the button disabled.
                    val isMatch = toString() == getString(R.string.hw_account_trash_content_confirm_input)
                    view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.apply {
                        isEnabled = isMatch
                        // This return leaves afterTextChanged itself, so the disabling step below
                        // runs only when the Editable is null or the button is missing.
                        return
                    }
                }
                view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.apply {
                    isEnabled = false
                }
            }
        })
    }

    /**
     * A failure only logs the message and closes; the user sees no error text from this fragment.
     */
    override fun onTrashFail(msg: String) {
        Log.d("QGTrashAccountConfirm","trashFail $msg")
        hideLoading()
        finishListener.onFinish()
    }

    override fun createPresenter(): TrashAccountPresenter {
        return TrashAccountPresenter(this)
    }
}
