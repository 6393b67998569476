package com.android.jckdcs.testing

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.android.jckdcs.R
import com.android.jckdcs.view.activity.main.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Logs in on the login screen as a user does (the server must run); returns the intent it opens the main screen with. */
fun login(account: String = "demo", password: String = "Demo123"): Intent {
    val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    screen.findViewById<EditText>(R.id.etUsername).setText(account)
    screen.findViewById<EditText>(R.id.etPassword).setText(password)
    screen.findViewById<CheckBox>(R.id.login_check_privacy).isChecked = true
    screen.findViewById<View>(R.id.tv_login).performClick()
    waitUntil { screen.isFinishing }
    return shadowOf(screen).nextStartedActivity
}

/** How many labels of the product the server has counted for the logged-in user this month (client/statistics/lists). */
fun printedCount(storeGoodsId: Int): Int {
    val http = java.net.URL("http://api.example:9980/client/statistics/lists?limit=1000").openConnection()
    http.setRequestProperty("Authorization", com.android.jckdcs.util.AppUtils.getLoginData().token)
    val list = org.json.JSONObject(http.getInputStream().bufferedReader().readText()).getJSONObject("data").getJSONArray("list")
    return (0 until list.length()).map { list.getJSONObject(it) }.firstOrNull { it.getInt("store_goods_id") == storeGoodsId }?.getInt("print_num") ?: 0
}
