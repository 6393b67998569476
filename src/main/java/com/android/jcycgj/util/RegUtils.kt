/*
 * Checks strings against account, phone, barcode, password, digit and Chinese-character rules;
 * each check returns a Boolean and keeps no state.
 */
package com.android.jcycgj.util

import java.util.regex.Pattern

/**
 *正则验证工具类
 */

object RegUtils {
    /**
     * 验证是否是用户帐号
     */
    fun isUserAccount(account: String): Boolean {
        val len = account.length
        return 11 <= len && len <= 20
    }

    /**
     * 验证手机号
     */
    fun isPhone(phoneNumber: String): Boolean {
        // Pattern.matches must match the whole string, so only exactly 11 digits starting with 1
        // pass.
        val regex = "1\\d{10}"
        return Pattern.matches(regex, phoneNumber)
    }

    /**
     * 验证是否是条形码
     */
    fun isBarCode(code: String): Boolean {
        val regex = "\\d{13}"
        return Pattern.matches(regex, code)
    }

    /**
     * 密码必须要包含1个或1个以上的字母和数字，长度至少8位
     */
    fun isContainLetterAndDigital(password: String): Boolean {
        val len = password.length
        var existDigital = false
        var existLetter = false
        // This guard stops the do-while from reading index 0 of an empty string.
        if (len > 0) {
            var i = 0
            do {
                val chd = password[i]
                if (Character.isDigit(chd)) {
                    existDigital = true
                }
                if (Character.isLetter(chd)) {
                    existLetter = true
                }
                i++
            } while (i < len)
        }
        val existLen = (password.length >= 8)
        return if (!existDigital || !existLetter || !existLen) {
            false
        } else {
            true
        }
    }

    /**
     * 判断是否是数字
     */
    fun isNum(source: String): Boolean {
        // The * lets an empty string count as a number.
        return Pattern.matches("\\d*", source)
    }

    /**
     * 利用正则验证是否包含中文
     */
    fun hasChinese(str: String): Boolean {
        // find() succeeds if any single character in this range appears anywhere in the string.
        val p: Pattern = Pattern.compile("[\u4e00-\u9fa5]")
        val m = p.matcher(str)
        return m.find()
    }
}
