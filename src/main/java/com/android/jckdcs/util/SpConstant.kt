/*
 * String keys for stored values, grouped by login session, demand keywords, print settings,
 * first-login flag and agreement confirmation.
 */
package com.android.jckdcs.util

object SpConstant {
    const val priceDownloadUrl: String = "priceDownloadUrl"

    const val isLogin = "isLogin"
    const val userId = "userId"
    const val account = "account"
    const val username = "username"
    const val realname = "realname"
    const val roleName = "roleName"
    const val phone = "phone"
    /**
     * The constant is named district, but the stored key is "districtId", so stored data uses that
     * string.
     */
    const val district = "districtId"
    const val districtname = "districtName"
    const val token = "token"

    const val demandKeyWords = "kw_demand"

    const val template = "template"
    const val printConfig = "printConfig"


    const val userLoginFirstStartAppFlag = "isUserFirstLogin_"

    const val isUserLisenceAndPrivacyPolicyConfirmed = "isUserLisenceAndPrivacyPolicyConfirmed"
}
