package com.android.jckdcs.testing

import android.content.ComponentName
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.android.jckdcs.R
import com.android.jckdcs.bluetooth.BluetoothService
import com.android.jckdcs.view.activity.main.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the replacement server and logs in through the app's own LoginActivity (POST client/Login, then
 * AppUtils.saveLoginData), as the user does. MainActivity binds BluetoothService: Android hands the client the
 * service's binder, which Robolectric does only when told.
 */
fun signIn(account: String = "demo", password: String = "Demo123") {
    TestServer.restart()
    val app = RuntimeEnvironment.getApplication()
    val binder = Robolectric.setupService(BluetoothService::class.java).onBind(null)
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothService::class.java), binder)
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.etUsername).setText(account)
    login.findViewById<EditText>(R.id.etPassword).setText(password)
    login.findViewById<CheckBox>(R.id.login_check_privacy).isChecked = true
    login.findViewById<View>(R.id.tv_login).performClick()
    waitUntil { login.isFinishing }
}
