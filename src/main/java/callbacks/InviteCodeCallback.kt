package callbacks

/** What the invite-code page asks of its host. */
interface InviteCodeCallback {
    fun onInviteCodeSubmit(code: String)
    fun onInviteCodeBack()
}
