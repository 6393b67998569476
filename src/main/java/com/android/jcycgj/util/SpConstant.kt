/*
 * Shared-preference key names used by AppUtils; printConfig and template get "_" plus the user id
 * appended, so they serve as per-user prefixes rather than full keys.
 */
package com.android.jcycgj.util

object SpConstant {
    const val userLoginFirstStartAppFlag = "isUserFirstLogin_"
    const val isUserLisenceAndPrivacyPolicyConfirmed = "isUserLisenceAndPrivacyPolicyConfirmed"
    const val userId = "userId"
    const val account = "account"
    const val phone = "phone"
    const val username = "username"
    const val realname = "realname"
    const val roleName = "roleName"
    const val token = "token"
    const val isLogin = "isLogin"
    const val district = "districtId"
    const val districtname = "districtName"
    const val printConfig = "printConfig"
    const val template = "template"
    const val demandKeyWords = "kw_demand"
    const val priceDownloadUrl = "priceDownloadUrl"
}
