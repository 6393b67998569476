/*
 * Generic response wrapper: code stays at the failure default "-1" until it is set, success means
 * exactly "0", and the message is read from either "msg" or "message".
 */
package com.android.jcycgj.net

import com.alibaba.fastjson.annotation.JSONField
import com.android.jcycgj.util.ErrorCode

class BaseModule<T>{
    var code:String = ErrorCode.defaultCode
    var data: T? = null
    @JSONField(name = "msg", alternateNames = ["message"])
    var message:String = ""

    fun isSuccess():Boolean{
        return code == ErrorCode.baseSuccess
    }
    fun getError():String{
        if (message.isEmpty()){
            return ErrorCode.defaultError
        }else{
            return message
        }
    }
}
