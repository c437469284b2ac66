/*
 * Tests the screens shown before the dashboard: splash, login, register, forgot password and
 * change password. Each test types into fields, clicks a button and reads the latest toast. For
 * checks made on the device, expect needs the toast right after the click and the screen still
 * open. For requests that reach the server, submit idles until the server's message shows as a
 * toast and then reports whether the screen finished. offline hides the active network for one
 * block to reach the no-internet branch. The server is started before every test, and each test
 * registers its own driver under a unique email.
 */
package com.prilavo.driver.android.activity

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import com.prilavo.driver.android.R
import com.prilavo.driver.android.TestServer
import com.prilavo.driver.android.fcm.FirebaseInstanceIDService
import com.prilavo.driver.android.idleUntil
import com.prilavo.driver.android.registerDriver
import com.prilavo.driver.android.signInDriver
import com.prilavo.driver.android.util.UserPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartupScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    private val preference = UserPreference.getInstance(app)

    @Before
    fun startServer() {
        TestServer.start()
    }

    /**
     * Runs the activity through create, start and resume and returns the instance.
     */
    private inline fun <reified T : Activity> open(): T = Robolectric.buildActivity(T::class.java).setup().get()

    /**
     * Each pair is an EditText id and its new text. Fields not named keep their earlier text, and
     * the order-of-checks tests rely on that to change one field per step.
     */
    private fun Activity.type(vararg fields: Pair<Int, String>) =
            fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }

    /** Clicks [button] and checks that the toast shows [message] and the screen stays. */
    private fun Activity.expect(button: Int, message: Int) {
        findViewById<View>(button).performClick()
        assertEquals(getString(message), ShadowToast.getTextOfLatestToast())
        // A failed check must show its toast and leave the screen open.
        assertFalse(isFinishing)
    }

    /** Clicks [button], waits for the server's answer [message] and returns whether the screen closed. */
    private fun Activity.submit(button: Int, message: String): Boolean {
        findViewById<View>(button).performClick()
        // idleUntil keeps idling the main looper and sleeping until the toast equals message,
        // failing after its default ten seconds.
        idleUntil { ShadowToast.getTextOfLatestToast() == message }
        return isFinishing
    }

    private fun offline(run: () -> Unit) {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The current network info is saved and set back after run, so later steps in the same
        // test see a connection again.
        val network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        run()
        shadowOf(manager).setActiveNetworkInfo(network)
    }

    /**
     * Shows the splash waits three seconds from creation before starting its next screen. The
     * clock goes to one millisecond short of 3000 ms, nothing must have started, and one more
     * millisecond must start it. Example: created at 100 with uptime 105 after open gives idleFor
     * 100 + 2999 - 105 = 2994 ms, reaching 3099, and the next millisecond reaches 3100.
     */
    private fun splashLeadsTo(): String? {
        val created = SystemClock.uptimeMillis()
        open<SplashActivity>()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2999 - SystemClock.uptimeMillis()))
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        return shadowOf(app).nextStartedActivity?.component?.className
    }

    @Test
    fun splashSendsSignedOutUserToLoginAndStartsTokenService() {
        assertEquals(LoginActivity::class.java.name, splashLeadsTo())
        // A signed-out start also starts the token service, read from the application's queue of
        // started services.
        assertEquals(FirebaseInstanceIDService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun splashSendsSignedInUserToDashboard() {
        signInDriver()
        assertEquals(DashboardActivity::class.java.name, splashLeadsTo())
        // A signed-in start goes to the dashboard and must not start the token service.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun loginChecksFieldsInOrder() {
        // Each step fixes the field named by the last complaint and breaks the next one, so the
        // messages show the check order: connection, all blank, email blank, email format,
        // password blank, password length.
        val login = open<LoginActivity>()
        login.type(R.id.editEmail to "a@b.example", R.id.editPassword to "secret1")
        // Valid input still gets the no-internet message, so connectivity is checked before any
        // field.
        offline { login.expect(R.id.buttonLogin, R.string.no_internet_message) }
        // A single space counts as blank for the email: with the password empty too, enter_all is
        // shown.
        login.type(R.id.editEmail to " ", R.id.editPassword to "")
        login.expect(R.id.buttonLogin, R.string.enter_all)
        login.type(R.id.editPassword to "secret1")
        login.expect(R.id.buttonLogin, R.string.email_empty)
        login.type(R.id.editEmail to "not-an-email")
        login.expect(R.id.buttonLogin, R.string.email_error)
        // Spaces around a valid email are accepted, since the next complaint is about the
        // password.
        login.type(R.id.editEmail to " a@b.example ", R.id.editPassword to "")
        login.expect(R.id.buttonLogin, R.string.password_empty)
        // Four and seventeen characters both fail the length rule, while the seven-character
        // secret1 passes in other tests.
        login.type(R.id.editPassword to "1234")
        login.expect(R.id.buttonLogin, R.string.password_error)
        login.type(R.id.editPassword to "12345678901234567")
        login.expect(R.id.buttonLogin, R.string.password_error)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun loginSignsInAndOpensDashboard() {
        val user = registerDriver(password = "secret1")
        // A token already in preferences must be the one sent with the login; the server records
        // it for that email.
        preference.deviceToken = "stored-token"
        val login = open<LoginActivity>()
        login.type(R.id.editEmail to user.email, R.id.editPassword to "secret1")
        assertTrue(login.submit(R.id.buttonLogin, "Login successful"))
        assertEquals("stored-token", TestServer.start().deviceToken(user.email))
        assertTrue(preference.isUserLogin)
        assertEquals(user.id, preference.userData.id)
        assertEquals(user.email, preference.userData.email)
        assertEquals(DashboardActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
    }

    @Test
    fun loginWithoutStoredTokenWaitsForFreshOne() {
        val user = registerDriver(password = "secret1")
        val login = open<LoginActivity>()
        login.type(R.id.editEmail to user.email, R.id.editPassword to "secret1")
        // With no token stored, login still succeeds, and afterwards a non-empty token is stored
        // that equals the one the server holds.
        assertTrue(login.submit(R.id.buttonLogin, "Login successful"))
        assertTrue(preference.deviceToken.isNotEmpty())
        assertEquals(preference.deviceToken, TestServer.start().deviceToken(user.email))
    }

    @Test
    fun loginWithWrongPasswordShowsServerMessageAndStays() {
        val user = registerDriver(password = "secret1")
        val login = open<LoginActivity>()
        login.type(R.id.editEmail to user.email, R.id.editPassword to "wrong12")
        // The toast text comes from the server's answer. A refused login leaves isUserLogin false
        // and starts no screen.
        assertFalse(login.submit(R.id.buttonLogin, "Invalid email or password"))
        assertFalse(preference.isUserLogin)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun registerKeepsMobilePrefix() {
        val mobile = open<RegisterActivity>().findViewById<EditText>(R.id.editMobile)
        // The mobile field starts as 91-. Clearing it, or typing ten digits without the prefix,
        // leaves exactly 91-.
        assertEquals("91-", mobile.text.toString())
        mobile.setText("")
        assertEquals("91-", mobile.text.toString())
        mobile.setText("9876543210")
        assertEquals("91-", mobile.text.toString())
    }

    @Test
    fun registerChecksFieldsInOrder() {
        val register = open<RegisterActivity>()
        offline { register.expect(R.id.buttonRegister, R.string.no_internet_message) }
        register.type(R.id.editFullName to "  ")
        register.expect(R.id.buttonRegister, R.string.enter_all)
        register.type(R.id.editPassword to "secret1")
        register.expect(R.id.buttonRegister, R.string.enter_first_name)
        register.type(R.id.editFullName to "Test Driver", R.id.editPassword to "")
        register.expect(R.id.buttonRegister, R.string.enter_mobile_number)
        // The prefix plus nine digits is rejected; the prefix plus ten digits passes on to the
        // email check.
        register.type(R.id.editMobile to "91-987654321")
        register.expect(R.id.buttonRegister, R.string.enter_valid_mobile_number)
        register.type(R.id.editMobile to "91-9876543210")
        register.expect(R.id.buttonRegister, R.string.email_empty)
        register.type(R.id.editEmail to "not-an-email")
        register.expect(R.id.buttonRegister, R.string.email_error)
        register.type(R.id.editEmail to "a@b.example")
        register.expect(R.id.buttonRegister, R.string.password_empty)
        register.type(R.id.editPassword to "12345678901234567")
        register.expect(R.id.buttonRegister, R.string.password_error)
    }

    /**
     * Fills a complete valid form with the given email, then submits it and waits for message.
     */
    private fun registerOnScreen(email: String, message: String): Boolean {
        val register = open<RegisterActivity>()
        register.type(R.id.editFullName to "New Driver", R.id.editMobile to "91-9876543210",
                R.id.editEmail to email, R.id.editPassword to "secret1")
        return register.submit(R.id.buttonRegister, message)
    }

    @Test
    fun registerAddsNewDriverAndCloses() {
        val email = TestServer.uniqueEmail()
        assertTrue(registerOnScreen(email, "Registered successfully"))
        // registerDriver registers this email a second time without checking the answer. Its login
        // returns the account, whose phone must be the ten digits without the 91- prefix.
        assertEquals("9876543210", registerDriver(email, "secret1").phone)
    }

    @Test
    fun registerWithTakenEmailShowsRefusal() {
        assertFalse(registerOnScreen(registerDriver().email, "Email is already registered"))
    }

    @Test
    fun forgotPasswordChecksEmail() {
        val forgot = open<ForgotPasswordActivity>()
        offline { forgot.expect(R.id.buttonSubmit, R.string.no_internet_message) }
        forgot.type(R.id.editEmail to "   ")
        forgot.expect(R.id.buttonSubmit, R.string.email_empty)
        forgot.type(R.id.editEmail to "not-an-email")
        forgot.expect(R.id.buttonSubmit, R.string.email_error)
    }

    private fun forgotOnScreen(email: String, message: String): Boolean {
        val forgot = open<ForgotPasswordActivity>()
        // The email is padded with spaces, and the known account must still be found.
        forgot.type(R.id.editEmail to " $email ")
        return forgot.submit(R.id.buttonSubmit, message)
    }

    @Test
    fun forgotPasswordForKnownEmailCloses() {
        assertTrue(forgotOnScreen(registerDriver().email, "Password reset instructions sent to your email"))
    }

    @Test
    fun forgotPasswordForUnknownEmailStays() {
        assertFalse(forgotOnScreen(TestServer.uniqueEmail(), "Email is not registered"))
    }

    @Test
    fun changePasswordChecksFields() {
        // Both fields are checked for blank before length, and length is checked on each field. A
        // mismatch of two valid passwords gives change_password_error.
        val change = open<ChangePasswordActivity>()
        offline { change.expect(R.id.buttonUpdate, R.string.no_internet_message) }
        change.expect(R.id.buttonUpdate, R.string.password_empty)
        change.type(R.id.editPassword to "newpass1")
        change.expect(R.id.buttonUpdate, R.string.password_empty)
        change.type(R.id.editPassword to "1234", R.id.editConPassword to "newpass1")
        change.expect(R.id.buttonUpdate, R.string.password_error)
        change.type(R.id.editPassword to "newpass1", R.id.editConPassword to "12345678901234567")
        change.expect(R.id.buttonUpdate, R.string.password_error)
        change.type(R.id.editConPassword to "newpass2")
        change.expect(R.id.buttonUpdate, R.string.change_password_error)
    }

    @Test
    fun changePasswordReachesServerForStoredUser() {
        val user = signInDriver()
        val change = open<ChangePasswordActivity>()
        change.type(R.id.editPassword to "newpass1", R.id.editConPassword to "newpass1")
        assertTrue(change.submit(R.id.buttonUpdate, "Password changed successfully"))
        // Logging in with the new password must return the same user id, so the change reached the
        // server for the stored user.
        assertEquals(user.id, registerDriver(user.email, "newpass1").id)
    }
}
