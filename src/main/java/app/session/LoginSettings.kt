package app.session

/** Local login settings; emailVerifyEnabled asks for a mail code on register even when the server does not. */
object LoginSettings {
    var emailVerifyEnabled = false

    @JvmStatic
    fun getInstance() = this
}
