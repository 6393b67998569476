package com.android.jckdcs.util

/**
 * Holds the font library list request settings: platform code, list URL and a POST flag.
 */
class FontLibListHttpRequestInfo {
    var platformCodes = "CP001Mobile"//字体包平台
    var fontLibListUrl = ""
    var isPostMethod = false
}
