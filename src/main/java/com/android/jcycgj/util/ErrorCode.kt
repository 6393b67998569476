/*
 * Response codes with matching default messages; only "0" counts as success in BaseModule, and
 * "-1" is its unset default.
 */
package com.android.jcycgj.util

object ErrorCode {
    const val baseSuccess = "0"
    const val defaultCode = "-1"
    const val defaultError = "服务器无数据返回"
    const val emptyCode = "-2"
    const val emptyError = "业务数据为空"
    const val exceptionCode = "-3"
    const val exceptionError = "未知异常"
    const val netErrorCode = "-4"
    const val netError = "网络不太给力"
}
