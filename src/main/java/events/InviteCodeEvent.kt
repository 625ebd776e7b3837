package events

/**
 * The SDK's bus event: an action ("action.logout", "action.active_invite_code") with its outcome, or
 * a send-code result ("send_code.success", "send_code.failed").
 */
class InviteCodeEvent(
    val action: String? = null,
    val isSuccess: Boolean = false,
    val message: String? = null,
    val result: String? = null,
)
