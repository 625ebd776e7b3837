package presenters

import base.MvpBasePresenter
import http.HttpClient
import org.json.JSONObject

/** Asks the server to delete the logged-in user's whole account, or only this game's data. */
class TrashAccountPresenter(view: TrashAccountView) : MvpBasePresenter<TrashAccountPresenter.TrashAccountView>(view) {
    interface TrashAccountView {
        fun onTrashSuccess()
        fun onTrashFail(msg: String)
    }

    fun trashFullAccount() = trash(true)

    fun trashGameData() = trash(false)

    private fun trash(full: Boolean) {
        HttpClient.post("user/trash", JSONObject().put("full", full),
            { getView()?.onTrashSuccess() }, { getView()?.onTrashFail(it) })
    }
}
