/*
 * Wraps a server reply: code "0" means success, the message may arrive as "msg" or "message", and
 * error falls back to a fixed text when it is empty.
 */
package com.android.jckdcs.net

import com.alibaba.fastjson.annotation.JSONField

class BaseModule<T> {
    var code: String = "-1"
    @JSONField(name = "msg", alternateNames = ["message"])
    var message: String = ""
    var data: T? = null

    val isSuccess : Boolean
        get() = code == "0"

    val isSuccess1 : Boolean
        get() = code == "1"

    val error: String
        get() = message.ifEmpty { "服务器无数据返回" }

}
