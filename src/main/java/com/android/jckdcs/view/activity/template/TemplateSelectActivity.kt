/*
 * Shows a paged list of templates and lets the user make one of them the default on the server.
 * The base list activity drives loading: it takes the endpoint from getUrl, the adapter from
 * getAdapter and the row divider from getDecorationDrawable, and it hands each GET to
 * performRequest, which passes the page or the error back through its callback. When the adapter
 * reports a check change, selectDefaultTemplate posts the chosen id. Only a successful reply runs
 * the adapter's success block, saves the template through AppUtils and calls
 * TemplatePresenter.getDefaultTemplate again.
 */
package com.android.jckdcs.view.activity.template

import android.graphics.drawable.Drawable
import com.android.jckdcs.R
import com.android.jckdcs.model.BasePageList
import com.android.jckdcs.model.Template
import com.android.jckdcs.net.JCNoTCallBack
import com.android.jckdcs.net.JCPageListCallBack
import com.android.jckdcs.presenter.TemplatePresenter
import com.android.jckdcs.util.AppUtils
import com.android.jckdcs.view.adapter.TemplateSelectAdapter
import com.android.jckdcs.view.base.BaseAdapter
import com.android.jckdcs.view.base.BaseListActivity
import com.obvavo.watermelon.request.GetRequest
import com.obvavo.watermelon.request.PostRequest
import com.obvavo.watermelon.util.showToast

class TemplateSelectActivity : BaseListActivity<Template, TemplateSelectAdapter.TemplateSelectVH>() {
    override fun getUrl(): String {
        return " http://api.example:9980/client/template/lists"
    }

    /**
     * Assigned in getAdapter and read in initEvent, so getAdapter must run before initEvent or the
     * lateinit read throws.
     */
    lateinit var mAdapter: TemplateSelectAdapter

    override fun initData() {
        super.initData()
        // Calls TemplatePresenter.getDefaultTemplate after the base setup, the same call that
        // follows a successful default change.
        TemplatePresenter.getDefaultTemplate()
    }

    override fun initEvent() {
        super.initEvent()
        mAdapter.itemCheckeStatusListener = object : TemplateSelectAdapter.ItemCheckChangedListener {
            override fun onCheckStatusChanged(template: Template, onSelectTemplateSuccess: () -> Unit) {
                // The adapter's success block and the local save both wait for the server reply,
                // so a failed request leaves the adapter with no success signal and nothing saved.
                selectDefaultTemplate(template) {
                    onSelectTemplateSuccess()
                    AppUtils.saveDefaultTemplate(template)
                }

            }

        }
    }

    fun selectDefaultTemplate(template: Template, onSelectDefaultTemplateSuccess: () -> Unit) {
        // Sends the template id as a string under store_template_id and passes mLoadDialog so the
        // request can show loading while it runs.
        PostRequest()
            .setUrl(" http://api.example:9980/client/template/setDefault")
            .addParameter("store_template_id", template.id.toString())
            .setLoading(mLoadDialog)
            .request(object : JCNoTCallBack() {
                override fun onNext(msg: String) {
                    onSelectDefaultTemplateSuccess()
                    TemplatePresenter.getDefaultTemplate()
                }

                override fun onError(code: String, msg: String) {
                    // On failure the user only sees a toast with the server message, and no
                    // callback runs.
                    showToast(mActivity, msg)
                }
            })
    }

    override fun getDecorationDrawable(): Drawable {
        // The !! throws if the divider drawable can't be resolved.
        return mActivity.getDrawable(R.drawable.shape_item_divider_line)!!
    }

    override fun getAdapter(): BaseAdapter<Template, TemplateSelectAdapter.TemplateSelectVH> {
        // Builds a fresh adapter with an empty list on every call and replaces mAdapter. The
        // listener from initEvent stays on whichever adapter existed at that time.
        mAdapter = TemplateSelectAdapter(ArrayList())
        return mAdapter
    }

    override fun performRequest(request: GetRequest, callback: BaseListActivity.GetListCallback<Template>) {
        // Adapts the page-list callback to the base class callback, so paging and error display
        // stay in BaseListActivity.
        request.request(object : JCPageListCallBack<Template>() {
            override fun onNext(t: BasePageList<Template>) {
                callback.onSuccess(t)
            }

            override fun onError(code: String, msg: String) {
                callback.onError(code, msg)
            }
        })
    }

    override fun getTitleText(): String {
        return getString(R.string.default_template)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_template_list
    }

}
