/*
 * Drives the login screen against the test server. One test sends a wrong password and then the
 * right one. The first attempt must show the server's error toast and leave the stored login data
 * logged out. The second must store a logged-in user, install its token as the HTTP Authorization
 * header and start the main screen. The other test checks the rules that reject a submission on
 * the client: each case must show its toast and start no activity.
 */
package com.android.jckdcs.view.activity.main

import com.android.jckdcs.R
import com.android.jckdcs.testing.AppTestRunner
import com.android.jckdcs.testing.TestServer
import com.android.jckdcs.testing.openLogin
import com.android.jckdcs.testing.started
import com.android.jckdcs.testing.submit
import com.android.jckdcs.testing.waitUntil
import com.android.jckdcs.util.AppUtils
import com.obvavo.watermelon.request.HttpManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class LoginActivityTest {

    @Test
    fun wrongPasswordShowsServerMessageThenLoginOpensMain() {
        TestServer.restart()
        val login = openLogin()

        login.submit("demo", "Wrong123")
        waitUntil { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        // The failed attempt must leave the stored login data marked as not logged in.
        assertFalse(AppUtils.getLoginData().isLogin)

        login.submit("demo", "Demo123")
        // Finishing the login screen marks the success path; only after that are the stored user
        // and the started activity checked.
        waitUntil { login.isFinishing }
        val user = AppUtils.getLoginData()
        assertTrue(user.isLogin)
        assertEquals("演示店员", user.username)
        // The token the server issues is 32 characters long, and the same value must be set as
        // HttpManager's Authorization header so that later requests carry it.
        assertEquals(32, user.token.length)
        assertEquals(user.token, HttpManager.head["Authorization"])
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast())
        assertTrue(started(login) is MainActivity)
    }

    @Test
    fun loginRules() {
        val login = openLogin()
        // Each rejected submission idles the main looper so the toast is posted, then checks the
        // toast and confirms that no activity was started.
        fun rejects(account: String, password: String, agree: Boolean, toast: String) {
            login.submit(account, password, agree)
            ShadowLooper.idleMainLooper()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(login).nextStartedActivity)
        }
        // Valid credentials with the agreement unchecked prove that the agreement rule alone
        // blocks the login.
        rejects("demo", "Demo123", false, "! 登录前请阅读并同意相关协议")
        rejects("", "Demo123", true, login.getString(R.string.please_input_user_name))
        rejects("demo", "", true, login.getString(R.string.please_input_password))
        // A five-character password is refused as invalid, while the seven-character one used
        // above is accepted.
        rejects("demo", "Demo1", true, login.getString(R.string.please_input_valid_password))
        assertFalse(login.isFinishing)
    }
}
