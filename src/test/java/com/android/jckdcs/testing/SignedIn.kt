package com.android.jckdcs.testing

/** Starts the replacement server and logs in through the app's own start and login screen, as the user does. */
fun signIn(account: String = "demo", password: String = "Demo123") {
    TestServer.restart()
    val login = openLogin()
    login.submit(account, password)
    waitUntil { login.isFinishing }
}
