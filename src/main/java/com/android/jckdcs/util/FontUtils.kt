/*
 * Sets up the app's private font directories and starts the image SDK's font library. initFontInfo
 * saves the font list request settings, then starts an IO coroutine. That coroutine copies the
 * bundled default font, the system font config and every listed system font from assets into those
 * directories when they are missing. Only after all copies does it call JCAPI's
 * initImageProcessingDefault with both directory paths. The paths and File fields are built once,
 * when the object is first used, from the application's filesDir, so KdcsApplication.application
 * must already be set before any member of this object is touched.
 */
package com.android.jckdcs.util

import android.content.Context
import com.android.jckdcs.KdcsApplication
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ResourceUtils
import com.melbebex.www.jcprintersdk.JCAPI
import com.obvavo.watermelon.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object FontUtils {

    private const val TAG = "FontUtils"

    // 默认字体编号、名称、key
    const val DEFAULT_FONT_CODE = "ZT001"
    /**
     * Evaluates to "ZT001.ttf"; defaultFontFile uses this name, so the bundled asset is stored on
     * disk as ZT001.ttf rather than under its asset name.
     */
    const val DEFAULT_FONT_FILE_NAME = "$DEFAULT_FONT_CODE.ttf"
    const val DEFAULT_FONT_KEY = "fontDefault"
    /**
     * getFontFileName appends only this suffix, while systemFontFileList also holds .otf and .ttc
     * names, so codes built with it match only .ttf files.
     */
    const val FONT_FILE_SUFFIX = ".ttf"

    // 默认字体文件assets名称
    private const val ASSETS_DEFAULT_NAME = "noto_sans_cjk.ttf"

    /**
     * The same name is used for the asset and for the copy in the system font directory.
     */
    private const val SYSTEM_FONT_CONFIG_FILE_NAME = "language.json"

    /**
     * Ends with "/"; initFontInfo strips the trailing slash before logging the path and passing it
     * to the SDK.
     */
    private var customFontFilePath: String = KdcsApplication.application.filesDir.absolutePath +
            "/font_manager/custom/"
    /**
     * Also ends with "/"; the copy loop still adds another "/", and java.io.File collapses the
     * doubled separator when it builds systemFontFile.
     */
    internal val systemFontFilePath = KdcsApplication.application.filesDir.absolutePath +
            "/font_manager/system/"

    /**
     * the customFont file dir
     */
    var customFontFile = File(customFontFilePath)

    /**
     * the customFont default zt001 file
     */
    var defaultFontFile = File(customFontFilePath, DEFAULT_FONT_FILE_NAME)

    /**
     * the system font config file
     */
    var systemConfigFile = File(systemFontFilePath, SYSTEM_FONT_CONFIG_FILE_NAME)

    /**
     * 字体库参数信息
     */
    private val fontLibListHttpRequestInfo = FontLibListHttpRequestInfo()

    /**
     * 系统字体文件列表
     */
    internal val systemFontFileList = arrayOf(
        "DancingScript-Regular.ttf",
        "NotoNaskhArabic-Regular.ttf",
        "NotoSansAdlam-Regular.ttf",
        "NotoSansAhom-Regular.otf",
        "NotoSansAnatolianHieroglyphs-Regular.otf",
        "NotoSansArmenian-Regular.otf",
        "NotoSansAvestan-Regular.ttf",
        "NotoSansBalinese-Regular.ttf",
        "NotoSansBamum-Regular.ttf",
        "NotoSansBassaVah-Regular.otf",
        "NotoSansBatak-Regular.ttf",
        "NotoSansBengali-Regular.otf",
        "NotoSansBhaiksuki-Regular.otf",
        "NotoSansBrahmi-Regular.ttf",
        "NotoSansBuginese-Regular.ttf",
        "NotoSansBuhid-Regular.ttf",
        "NotoSansCanadianAboriginal-Regular.ttf",
        "NotoSansCarian-Regular.ttf",
        "NotoSansChakma-Regular.otf",
        "NotoSansCham-Regular.ttf",
        "NotoSansCherokee-Regular.ttf",
        "NotoSansCJK-Regular.ttc",
        "NotoSansCoptic-Regular.ttf",
        "NotoSansCuneiform-Regular.ttf",
        "NotoSansCypriot-Regular.ttf",
        "NotoSansDeseret-Regular.ttf",
        "NotoSansDevanagari-Regular.otf",
        "NotoSansEgyptianHieroglyphs-Regular.ttf",
        "NotoSansElbasan-Regular.otf",
        "NotoSansEthiopic-Regular.ttf",
        "NotoSansGeorgian-Regular.otf",
        "NotoSansGlagolitic-Regular.ttf",
        "NotoSansGothic-Regular.ttf",
        "NotoSansGujarati-Regular.ttf",
        "NotoSansGurmukhi-Regular.ttf",
        "NotoSansHanunoo-Regular.ttf",
        "NotoSansHatran-Regular.otf",
        "NotoSansHebrew-Regular.ttf",
        "NotoSansImperialAramaic-Regular.ttf",
        "NotoSansInscriptionalPahlavi-Regular.ttf",
        "NotoSansInscriptionalParthian-Regular.ttf",
        "NotoSansJavanese-Regular.ttf",
        "NotoSansKaithi-Regular.ttf",
        "NotoSansKannada-Regular.ttf",
        "NotoSansKayahLi-Regular.ttf",
        "NotoSansKharoshthi-Regular.ttf",
        "NotoSansKhmer-VF.ttf",
        "NotoSansLao-Regular.ttf",
        "NotoSansLepcha-Regular.ttf",
        "NotoSansLimbu-Regular.ttf",
        "NotoSansLinearA-Regular.otf",
        "NotoSansLisu-Regular.ttf",
        "NotoSansLycian-Regular.ttf",
        "NotoSansLydian-Regular.ttf",
        "NotoSansMalayalam-Regular.otf",
        "NotoSansMandaic-Regular.ttf",
        "NotoSansManichaean-Regular.otf",
        "NotoSansMarchen-Regular.otf",
        "NotoSansMeeteiMayek-Regular.ttf",
        "NotoSansMeroitic-Regular.otf",
        "NotoSansMiao-Regular.otf",
        "NotoSansMongolian-Regular.ttf",
        "NotoSansMro-Regular.otf",
        "NotoSansMultani-Regular.otf",
        "NotoSansMyanmar-Regular-ZawDecode.ttf",
        "NotoSansNabataean-Regular.otf",
        "NotoSansNewa-Regular.otf",
        "NotoSansNewTaiLue-Regular.ttf",
        "NotoSansNKo-Regular.ttf",
        "NotoSansOgham-Regular.ttf",
        "NotoSansOlChiki-Regular.ttf",
        "NotoSansOldItalic-Regular.ttf",
        "NotoSansOldNorthArabian-Regular.otf",
        "NotoSansOldPermic-Regular.otf",
        "NotoSansOldPersian-Regular.ttf",
        "NotoSansOldSouthArabian-Regular.ttf",
        "NotoSansOldTurkic-Regular.ttf",
        "NotoSansOriya-Regular.ttf",
        "NotoSansOsage-Regular.ttf",
        "NotoSansOsmanya-Regular.ttf",
        "NotoSansPahawhHmong-Regular.otf",
        "NotoSansPalmyrene-Regular.otf",
        "NotoSansPauCinHau-Regular.otf",
        "NotoSansPhagsPa-Regular.ttf",
        "NotoSansPhoenician-Regular.ttf",
        "NotoSansRejang-Regular.ttf",
        "NotoSansRunic-Regular.ttf",
        "NotoSansSamaritan-Regular.ttf",
        "NotoSansSaurashtra-Regular.ttf",
        "NotoSansSharada-Regular.otf",
        "NotoSansShavian-Regular.ttf",
        "NotoSansSinhala-Regular.otf",
        "NotoSansSoraSompeng-Regular.otf",
        "NotoSansSundanese-Regular.ttf",
        "NotoSansSylotiNagri-Regular.ttf",
        "NotoSansSyriacEastern-Regular.ttf",
        "NotoSansSyriacEstrangela-Regular.ttf",
        "NotoSansSyriacWestern-Regular.ttf",
        "NotoSansTagalog-Regular.ttf",
        "NotoSansTagbanwa-Regular.ttf",
        "NotoSansTaiLe-Regular.ttf",
        "NotoSansTaiTham-Regular.ttf",
        "NotoSansTaiViet-Regular.ttf",
        "NotoSansTamil-Regular.otf",
        "NotoSansTelugu-Regular.ttf",
        "NotoSansThaana-Regular.ttf",
        "NotoSansThai-Regular.ttf",
        "NotoSansTibetan-Regular.ttf",
        "NotoSansTifinagh-Regular.ttf",
        "NotoSansUgaritic-Regular.ttf",
        "NotoSansVai-Regular.ttf",
        "NotoSansYi-Regular.ttf",
        "SmartZawgyi.ttf",
        "SourceSansPro-Regular.ttf",
        "NotoSansLatin-Regular.ttf",
        "Tinos-Regular.ttf",
        "NotoSerif_Cyri-Regular.ttf",
        "HindVadodara-Regular.ttf",
        "FreeSerif-4aeK.ttf"
    )

    /**
     * Appends the suffix without checks, for example "ZT001" gives "ZT001.ttf", an empty code
     * gives ".ttf", and "a.ttf" gives "a.ttf.ttf".
     */
    fun getFontFileName(fontCode: String): String {
        return "$fontCode$FONT_FILE_SUFFIX"
    }

    /**
     * 请求字体列表接口参数配置
     */
    fun initFontInfo(
        context: Context,
        fontLibListUrl: String,
        fontLibListIsPostRequest: Boolean
    ) {
        // Runs on the caller's thread before the coroutine starts, so the request settings are in
        // place as soon as initFontInfo returns, even while the copying is still going on.
        fontLibListHttpRequestInfo.run {
            this.fontLibListUrl = fontLibListUrl
            isPostMethod = fontLibListIsPostRequest
        }
        // The SDK and the logs get directory paths without the trailing slash, for example
        // ".../font_manager/custom" instead of ".../font_manager/custom/".
        val customPath = customFontFilePath.removeSuffix("/")
        val systemPath = systemFontFilePath.removeSuffix("/")
        Log.d("JNILOG", "initFontInfo: customFontPath = $customPath, " +
                "systemFontPath = $systemPath")
        // 初始化文件夹
        GlobalScope.launch(Dispatchers.IO) {
            // init default customFont
            if (!defaultFontFile.exists()) {
                // Copies only when the file is absent, so a file left by an earlier launch is kept
                // unchanged; the Boolean result of the copy is ignored.
                ResourceUtils.copyFileFromAssets(ASSETS_DEFAULT_NAME, defaultFontFile.path)
            }
            // Checked on its own, so a missing config is restored even when the default font
            // already exists.
            if (!systemConfigFile.exists()) {
                ResourceUtils.copyFileFromAssets(SYSTEM_FONT_CONFIG_FILE_NAME, systemConfigFile.path)
            }
            // init system font
            systemFontFileList.forEach { fontFileName ->
                val systemFontFile = File(systemFontFilePath + "/" + fontFileName)
                // Checked one file at a time, so on later launches only the fonts that are still
                // missing are copied again.
                if (!systemFontFile.exists()) {
                    ResourceUtils.copyFileFromAssets(fontFileName, systemFontFilePath + "/" + fontFileName)
                }
            }

            // copy完成再init
            try {
                // 初始化字体库
                LogUtils.e("默认字体是否存在: ${defaultFontFile.exists()}, 路径：${defaultFontFile.absolutePath}")
                // Runs only after every copy in this coroutine has returned, so the library is
                // started against directories that hold the copied fonts. The init result is only
                // logged and is not returned to initFontInfo's caller.
                val _init = JCAPI.getInstance(null).initImageProcessingDefault(customPath, systemPath)
                LogUtils.e("字体库初始化结果：$_init")
            } catch (e: Exception) {
                // A failure of the SDK call is printed and swallowed, so the coroutine goes on to
                // the final log line.
                e.printStackTrace()
            }

            // This line is logged whether or not the initialization succeeded.
            LogUtils.e("JNILOG", "initImageProcessingDefault: customFontPath = $customPath, " +
                    "systemFontPath = $systemPath")
        }
    }

}
