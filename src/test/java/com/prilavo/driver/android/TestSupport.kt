package com.prilavo.driver.android

import android.os.Looper
import com.prilavo.driver.android.api.APIHelper
import com.prilavo.driver.android.api.request.LoginRequest
import com.prilavo.driver.android.api.request.RegisterUserRequest
import com.prilavo.driver.android.api.response.LoginResponse
import com.prilavo.driver.android.api.service.UserService
import com.google.gson.Gson
import com.prilavo.driver.android.activity.DashboardActivity
import com.prilavo.driver.android.util.UserPreference
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.android.synthetic.main.activity_dashboard.*

/** The stand-in API server on the port that R.string.base_url names, kept for the whole run. */
object TestServer {
    private var running: ApiServer? = null
    fun start(): ApiServer = running ?: ApiServer.start(8089).also { running = it }
    fun stop() {
        running?.stop()
        running = null
    }
    private val count = AtomicInteger()
    fun uniqueEmail() = "driver${System.nanoTime()}-${count.incrementAndGet()}@test.example"
}

/** Runs the main looper until [done] holds, failing after [timeoutMs]. */
fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** Picks a drawer [item] on the dashboard, as a tap on it does, and lets the screen settle. */
fun DashboardActivity.select(item: Int) {
    nav_view.menu.performIdentifierAction(item, 0)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Registers a driver at the stand-in server and returns its user as the login answers it. */
fun registerDriver(email: String = TestServer.uniqueEmail(), password: String = "secret1"): LoginResponse.Data {
    TestServer.start()
    val service = APIHelper.provideService(UserService::class.java)
    val register = RegisterUserRequest()
    register.data = register.Data().apply {
        name = "Test Driver"; this.email = email; this.password = password; phoneCode = "91"; phone = "9876543210"
        deviceType = "1"; usertype = "3"; deviceToken = ""
    }
    service.registerUser(register).blockingFirst()
    val login = LoginRequest()
    login.data = login.Data().apply { this.email = email; this.password = password; deviceType = "1"; deviceToken = "" }
    return Gson().fromJson(service.userLogin(login).blockingFirst(), LoginResponse::class.java).data!!
}

/** Registers a driver and stores it as the signed-in user, as LoginActivity does. */
fun signInDriver(): LoginResponse.Data {
    val user = registerDriver()
    val preference = UserPreference.getInstance(RuntimeEnvironment.getApplication())
    preference.setUserData(user)
    preference.isUserLogin = true
    return user
}
