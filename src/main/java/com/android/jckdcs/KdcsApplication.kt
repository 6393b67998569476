/*
 * Sets up app-wide services at startup. It keeps the application context in a static field for
 * code that has no Context of its own. It points the HTTP client at its base URL and adds an
 * Authorization header if a token was saved before. It then starts crash reporting, creates the
 * PrintManager early, loads font info and turns off the printer SDK's console and file logging.
 */
package com.android.jckdcs

import android.annotation.SuppressLint
import android.content.Context
import com.android.jckdcs.util.FontUtils
import com.android.jckdcs.util.print.PrintManager
import com.melbebex.www.jcprintersdk.log.PrintLog
import com.melbebex.www.jcprintersdk.util.LogFileUtils
import com.obvavo.watermelon.base.BaseQuickApplication
import com.obvavo.watermelon.request.HttpManager
import com.obvavo.watermelon.util.getStringByPreferences
import com.tencent.bugly.crashreport.CrashReport

class KdcsApplication : BaseQuickApplication() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var application: Context
    }

    override fun init() {
        // This is assigned first because PrintLog.init below reads it, and reading a lateinit
        // before assignment throws.
        application = this

        val token = getStringByPreferences("token", "")
        HttpManager.setBaseUrl(" http://api.example:9980/")
        // The stored token defaults to "", so with no saved token no Authorization header is
        // added.
        if (token.isNotEmpty()) HttpManager.addHead("Authorization", token)

        CrashReport.initCrashReport(
            applicationContext,
            "YOUR_BUGLY_APP_ID",
            false
        )

        //提前加载PrintManager
        PrintManager.getInstance(this)
        FontUtils.initFontInfo(
            this,
            "http://print.ixlebex.com/api/content/fontlib/list",
            true
        )

        PrintLog.init(application)
        PrintLog.disableDebug() //关闭输出sdk的log
        LogFileUtils.logWriteToFileSwitch(false) //关闭输出sdk的log到文件
    }
}
