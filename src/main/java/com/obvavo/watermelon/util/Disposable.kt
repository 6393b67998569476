/*
 * Holds mutable download state: content length, target file and a cancel flag.
 */
package com.obvavo.watermelon.util

import java.io.File

data class Disposable(
    // 文件大小
    var mContentLength: Long = 0,
    // 文件路径
    var mFile: File? = null,
    // 是否取消下载
    var isCancel: Boolean = false
)
