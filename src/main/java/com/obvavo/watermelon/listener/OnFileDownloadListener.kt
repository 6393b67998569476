/*
 * Download listener with empty defaults that keeps the Disposable from onStart so cancel can flag
 * it.
 */
package com.obvavo.watermelon.listener

import com.obvavo.watermelon.util.Disposable

abstract class OnFileDownloadListener : IFileDownloadListener {
    var mDisposable: Disposable? = null
    override fun onStart(disposable: Disposable) {
        this.mDisposable = disposable
    }

    /**
     * Before onStart no Disposable is held, so this does nothing.
     */
    fun cancel() {
        this.mDisposable?.isCancel = true
    }

    override fun onEnd() {}
    override fun onProgress(progress: Long) {}
    override fun onException(e: Exception) {}
}
