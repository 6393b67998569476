/*
 * Holds a user's account, role, group, token, login flag and district list in one mutable data
 * class.
 */
package com.android.jcycgj.bean

import com.android.jckdcs.model.DistrictIdBean

/**
 * Every parameter has a default, so an instance can be built with no arguments.
 */
data class LoginBean(
    var user_id: Long = -1,
    var account  : String = "",
    var mobile    : String = "",
    var username  : String = "",
    var realname  : String = "",
    var role_id  : Int  = -1,
    var role_name: String = "",
    var group_id   : Int = -1,
    var group_level: Int = -1,
    var token: String = "",
    var isLogin : Boolean = false,
    var district: List<DistrictIdBean> = ArrayList()
)
