package com.eldedex.game.http.bean

/** The server's answer to init, filled by Gson. */
class InitData {
    var productConfig: ProductConfig? = null
    var platformUrl: String = ""
    var announcement: String = ""
    var channel: String = ""
    var country: String = ""
    var notices: List<NoticeBean> = listOf()
}

class ProductConfig {
    var regMailVerify = false
    var regInvite: RegInvite? = null
    var isFullTrash = false
    var showServicesAndPrivacyPolicy = false
    var showLoginServicesAndPrivacyPolicy = false
}

class RegInvite {
    var isOpen = false
}

class NoticeBean {
    var title: String = ""
    var content: String = ""
}

/** The server's answer for the user center: the address of its page. */
class UserCenterData {
    var url: String = ""
}
