package com.eldedex.game.bean

/** The player's game role, sent with orders and role updates. */
class QGRoleInfo {
    var roleId: String? = null
    var roleLevel: String? = null
    var roleName: String? = null
    var serverName: String? = null
    var serverId: String? = null
    var vipLevel: String? = null
}
