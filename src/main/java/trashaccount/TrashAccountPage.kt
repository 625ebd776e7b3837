/*
 * Shows the first account-deletion prompt and passes its yes and no buttons to the ActionListener
 * given at construction, with no other behaviour of its own.
 */
package trashaccount

import android.view.View
import android.widget.Button
import com.eldedex.game.R
import com.eldedex.game.base.LoadingFragment

// 请确认账号注销的界面
class TrashAccountPage(private val listener: ActionListener) : LoadingFragment() {

    interface ActionListener {
        fun onConfirm()
        fun onCancel()
    }

    override fun getLayoutId(): Int = R.layout.qg_fragment_trash_account

    override fun onViewReady() {
    }

    override fun initView(view: View) {
        view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.setOnClickListener {
            listener.onConfirm()
        }
        view.findViewById<Button>(R.id.hw_btn_destroy_account_mo)?.setOnClickListener {
            listener.onCancel()
        }
    }

    /**
     * Returning false leaves the back press unconsumed, so the host handles it.
     */
    override fun onBackPressed(): Boolean = false
}
