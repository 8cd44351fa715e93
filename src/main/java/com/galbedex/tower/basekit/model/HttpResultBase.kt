package com.galbedex.tower.basekit.model

/**
 * The common head of every server answer: success flag, result code and message.
 */
open class HttpResultBase {
    var success: Boolean = false
    var code: String? = null
    var msg: String? = null
}
