/*
 * Shows a page in a WebView: init takes the title and URL from intent extras, titles the page
 * reports replace the toolbar title, and Back walks the page history before the activity closes.
 */
package com.android.jckdcs.view.activity

import android.text.TextUtils

import com.android.jckdcs.R
import com.android.jckdcs.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

open class WebActivity : BaseActivity() {
    lateinit var url: String
    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun init() {
        super.init()
        val title = intent.getStringExtra("title")
        val url = intent.getStringExtra("url")
        // The default title stays unless the "title" extra is non-blank after trimming.
        tbTitle.setText(getString(R.string.artical_detail))

        if (title != null && !TextUtils.isEmpty(title.trim())) {
            tbTitle.setText(title)
        }

        webView.loadUrl(url)
    }

    override fun initEvent() {
        webView.onPageTitleListener = {
            if (it != null && !TextUtils.isEmpty(it.trim())) {
                tbTitle.setText(it)
            }
        }
    }

    override fun onBackPressed() {
        //Web网页返回
        if (!webView.back()) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        if (webView != null) {
            webView.stopLoading()
            webView.settings.javaScriptEnabled = false
            webView.clearHistory()
            webView.loadUrl("about:blank")
            webView.removeAllViews()
            // An exception from destroy is only printed, so super.onDestroy still runs.
            try {
                webView.destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        super.onDestroy()
    }
}
