/*
 * Callbacks for a file download; only progress and exception must be implemented.
 */
package com.obvavo.watermelon.listener

import com.obvavo.watermelon.util.Disposable

interface IFileDownloadListener {
    fun onStart(disposable: Disposable) {}
    fun onProgress(progress: Long)
    fun onEnd() {}
    fun onException(e: Exception)
}
