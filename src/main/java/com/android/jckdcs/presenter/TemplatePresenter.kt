/*
 * Fetches the default print template from the server with a GET request. On success it saves the
 * template through AppUtils.saveDefaultTemplate and then runs the caller's optional success
 * callback; on failure only the optional error callback runs.
 */
package com.android.jckdcs.presenter

import android.app.Dialog
import com.android.jckdcs.model.Template
import com.android.jckdcs.net.JCCallBack
import com.android.jckdcs.util.Api
import com.android.jckdcs.util.AppUtils
import com.obvavo.watermelon.request.GetRequest

class TemplatePresenter {
    companion object {
        /**
         * 获取默认模板
         */
        fun getDefaultTemplate(
            mLoadDialog: Dialog? = null,
            onSuccess: (() -> Unit)? = null,
            onError: (() -> Unit)? = null
        ) {
            GetRequest()
                .setUrl(Api.getDefaultTemplate)
                .apply {
                    if (null != mLoadDialog) {
                        this.setLoading(mLoadDialog)
                    }
                }
                .request(object : JCCallBack<Template>() {
                    override fun onNext(t: Template) {
                        // Saving comes before onSuccess, so a callback that reads
                        // AppUtils.getDefaultTemplate sees the new template.
                        AppUtils.saveDefaultTemplate(t)
                        onSuccess?.invoke()
                    }

                    override fun onError(code: String, msg: String) {
                        onError?.invoke()
                    }
                })
        }

    }
}
