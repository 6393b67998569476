/*
 * Shared result codes with matching Chinese messages: two success codes, plus negative codes for
 * missing data, empty data, unknown exceptions and network failures.
 */
package com.android.jckdcs.util

object  ErrorCode {
    /**业务成功数据*/
    const val baseSuccess = "0"
    const val baseSuccess1 = "1"
    /**缺省错误 服务器没有返回数据*/
    const val defaultCode = "-1"
    const val defaultError = "服务器无数据返回"
    /**业务数据为空*/
    const val emptyCode = "-2"
    const val emptyError = "业务数据为空"
    /**未知异常*/
    const val exceptionCode = "-3"
    const val exceptionError = "未知异常"
    /**网络错误*/
    const val netErrorCode = "-4"
    const val netError = "网络不太给力"

}
