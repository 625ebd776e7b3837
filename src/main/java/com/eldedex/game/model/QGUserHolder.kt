package com.eldedex.game.model

/** The outcome of a login: state code 1 is success, any other a failure described by msg. */
class QGUserHolder(val stateCode: Int, val msg: String? = null)
