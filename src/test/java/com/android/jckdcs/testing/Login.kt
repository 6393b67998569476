package com.android.jckdcs.testing

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.android.jckdcs.R
import com.android.jckdcs.bluetooth.BluetoothService
import com.android.jckdcs.util.AppUtils
import com.android.jckdcs.view.activity.main.LoginActivity
import com.android.jckdcs.view.activity.main.MainActivity
import com.android.jckdcs.view.activity.main.SplashActivity
import com.android.jckdcs.view.activity.setting.SettingsActivity
import com.android.jckdcs.view.fragment.MainMyFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Builds the activity that [from] started last, with its intent, as Android would. */
fun started(from: Activity): Activity {
    val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** The program's start with the consent already given: the splash opens the login screen. */
fun openLogin(): LoginActivity {
    // Android hands a bound service's binder to the client (MainActivity binds BluetoothService); Robolectric passes null unless told.
    val app = RuntimeEnvironment.getApplication()
    val binder = Robolectric.setupService(BluetoothService::class.java).onBind(null)
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothService::class.java), binder)
    AppUtils.setUserLisenceAndPrivacyPolicyConfirmed()
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    waitUntil { splash.isFinishing }
    return started(splash) as LoginActivity
}

/** Fills the login form and presses the login button. */
fun LoginActivity.submit(account: String, password: String, agree: Boolean = true) {
    findViewById<EditText>(R.id.etUsername).setText(account)
    findViewById<EditText>(R.id.etPassword).setText(password)
    findViewById<CheckBox>(R.id.login_check_privacy).isChecked = agree
    findViewById<View>(R.id.tv_login).performClick()
}

/** Logs in through the app's own login screen and returns the main screen it opens. */
fun loginThroughApp(account: String = "demo", password: String = "Demo123"): Activity {
    val login = openLogin()
    login.submit(account, password)
    waitUntil { login.isFinishing }
    return started(login)
}

/** The main screen's "my" tab: switches to it and returns the my page's view. */
fun MainActivity.myPage(): View {
    findViewById<View>(R.id.rbFunMy).performClick()
    ShadowLooper.idleMainLooper()
    return supportFragmentManager.findFragmentByTag(MainMyFragment::class.java.name)!!.requireView()
}

/** Logs in and opens the settings from the my page. */
fun openSettings(): SettingsActivity {
    val main = loginThroughApp() as MainActivity
    main.myPage().findViewById<View>(R.id.cl_settings).performClick()
    return started(main) as SettingsActivity
}

/** Logs in on the login screen as a user does (the server must run); returns the intent it opens the main screen with. */
fun login(account: String = "demo", password: String = "Demo123"): Intent {
    val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    screen.submit(account, password)
    waitUntil { screen.isFinishing }
    return shadowOf(screen).nextStartedActivity
}

/** The server's answer to a GET of [pathAndQuery] (e.g. "client/waitprint/lists?limit=1000") for the logged-in user. */
fun serverList(pathAndQuery: String): List<org.json.JSONObject> {
    val http = java.net.URL("http://api.example:9980/$pathAndQuery").openConnection()
    http.setRequestProperty("Authorization", AppUtils.getLoginData().token)
    val list = org.json.JSONObject(http.getInputStream().bufferedReader().readText()).getJSONObject("data").getJSONArray("list")
    return (0 until list.length()).map { list.getJSONObject(it) }
}

/** How many labels of the product the server has counted for the logged-in user this month (client/statistics/lists). */
fun printedCount(storeGoodsId: Int): Int =
    serverList("client/statistics/lists?limit=1000").firstOrNull { it.getInt("store_goods_id") == storeGoodsId }?.getInt("print_num") ?: 0
