/*
 * Keeps one app-wide language setting and a list of listeners told when it changes. Setting
 * languageName also derives locale, while languageCode and the private is-checks read the device's
 * system locale instead, so the two can disagree. setLanguageAndPost stores a LanguageResult and
 * then runs postChange, which calls each registered listener once and empties the list, so a
 * listener must register again to hear the next change.
 */
package com.android.jckdcs.util

import android.os.Build
import android.os.LocaleList
import java.util.Locale

/**
 * The private constructor leaves Holder.instance, created when Holder is first used, as the only
 * instance; reach it through getInstance.
 */
class TextHookUtil private constructor() {

    /**
     * Listeners in call order; registerContextChange puts an entry at the front so it is called
     * first.
     */
    val array: ArrayList<TextChangeListener> by lazy { ArrayList<TextChangeListener>() }
    var locale = Locale("zh")
        private set
        get() = field

    /**
     * 监听接口
     */
    interface TextChangeListener {
        fun languageUpdate()
    }

    companion object {
        /**是否为繁体字*/
        const val IS_ZH_TW = "is_zh_tw"

        /**中文*/
        const val LANGUAGE_ZH_CN = "zh-cn"

        /**繁体字*/
        const val LANGUAGE_ZH_TW = "zh-cn-t"
        const val LANGUAGE_EN = "en"
        const val LANGUAGE_JA = "ja"
        const val LANGUAGE_RU = "ru"
        const val LANGUAGE_KO = "ko"
        const val LANGUAGE_FR = "fr"
        const val LANGUAGE_IT = "it"

        /**德语*/
        const val LANGUAGE_GE = "de"
        const val LANGUAGE_ES = "es"

        fun getInstance(): TextHookUtil {
            return Holder.instance
        }

        fun isSupportLanguages(lang: String) = (lang == LANGUAGE_ZH_CN
                || lang == LANGUAGE_ZH_TW
                || lang == LANGUAGE_EN || lang == LANGUAGE_JA || lang == LANGUAGE_RU
                || lang == LANGUAGE_KO
                || lang == LANGUAGE_FR || lang == LANGUAGE_IT || lang == LANGUAGE_GE
                || lang == LANGUAGE_ES)
    }

    var language: LanguageResult? = null
    var languageName = LANGUAGE_ZH_CN
        set(value) {
            // The test is whether "zh-cn" contains the value, so "zh" or "zh-cn" give
            // Locale.SIMPLIFIED_CHINESE, while "zh-cn-t" falls through to Locale("zh"), and "en"
            // gives Locale("en") from the part before the first dash.
            locale = when {
                LANGUAGE_ZH_CN.contains(value) -> Locale.SIMPLIFIED_CHINESE
                else -> Locale(value.split("-")[0])
            }
            field = value
        }

    private var chTw = false
    fun isSimpleChinese() = languageName == LANGUAGE_ZH_CN

    fun setChTw(isChTw: Boolean) {
        chTw = isChTw
    }

    /**
     * True when the system locale carries the Hant script or languageName equals "zh-cn-t"
     * ignoring case.
     */
    fun isChTw() = isTaiwan() || languageName.equals(LANGUAGE_ZH_TW, true)
    /**
     * Any languageName containing "zh" counts, so both Chinese codes qualify.
     */
    fun isChina() = languageName == LANGUAGE_ZH_CN || isChTw() || languageName.contains("zh")
    private fun isFrance() = isThisCountry("fr")
    private fun isItaly() = isThisCountry("it")
    private fun isGerman() = isThisCountry("de")
    private fun isSpanish() = isThisCountry("es")
    private fun isKorea() = isThisCountry("ko")
    private fun isRussian() = isThisCountry("ru")
    private fun isJapanese() = isThisCountry("ja")
    private fun isMainland(): Boolean {
        var isCH = false
        if (isChinese()) {
            val loc = langLocale
            // Matches on the lower-cased locale string, so zh_CN (as "zh_cn") or a Hans script tag
            // both count as mainland.
            val s = loc.toString().toLowerCase()
            if (s.contains("cn") || s.contains("hans")) {
                isCH = true
            }
        }
        return isCH
    }

    private fun isTaiwan(): Boolean {
        var isTW = false
        if (isChinese()) {
            val loc = langLocale
            val s = loc.toString().toLowerCase()
            if (s.contains("hant")) {
                isTW = true
            }
        }
        return isTW
    }

    private fun isChinese(): Boolean {
        val loc = langLocale
        return loc.language.equals("zh", true)
    }

    /*此处默认转换为繁体中文*/
    val languageCode: String
        get() {
            // Mainland is tested first, so a Chinese locale without "cn" or "hans", such as zh_HK,
            // falls to the traditional code "zh-cn-t"; a language not in the list below yields
            // "en".
            if (isMainland()) {
                return LANGUAGE_ZH_CN
            } else if (isTaiwan() || isChinese()) {
                return LANGUAGE_ZH_TW
            } else {

                return if (isKorea()) {
                    LANGUAGE_KO
                } else if (isFrance()) {
                    LANGUAGE_FR
                } else if (isRussian()) {
                    LANGUAGE_RU
                } else if (isItaly()) {
                    LANGUAGE_IT
                } else if (isGerman()) {
                    LANGUAGE_GE
                } else if (isSpanish()) {
                    LANGUAGE_ES
                } else if (isJapanese()) {
                    LANGUAGE_JA
                } else {
                    LANGUAGE_EN
                }
            }
        }

    private val langLocale: Locale
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later the first entry of the user's preferred locale list is used.
            LocaleList.getDefault()[0]
        } else {
            Locale.getDefault()
        }

    private fun isThisCountry(countryCode: String): Boolean {
        val loc = langLocale
        return loc.language.equals(countryCode, true)
    }

    fun init(languageResult: LanguageResult?) {
        this.language = languageResult
    }

    fun setLanguageAndPost(languageResult: LanguageResult) {
        init(languageResult)
        postChange()
    }

    fun postChange() {
        // Listeners are copied and the list cleared before the calls, so one that re-registers
        // inside languageUpdate lands in the new list and is not called again this round.
        val copyList = ArrayList<TextChangeListener>()
        copyList.addAll(array)
        array.clear()
        for (item in copyList) {
            item.languageUpdate()
        }
        copyList.clear()
    }

    fun registerChange(textChangeListener: TextChangeListener) {
        if (!array.contains(textChangeListener))
            array.add(textChangeListener)
    }

    /**添加到列表头部，优先收到回调*/
    fun registerContextChange(textChangeListener: TextChangeListener) {
        if (!array.contains(textChangeListener))
            array.add(0, textChangeListener)
    }

    fun unregisterChange(textChangeListener: TextChangeListener) {
        array.remove(textChangeListener)
    }

    private object Holder {
        val instance = TextHookUtil()
    }

}
