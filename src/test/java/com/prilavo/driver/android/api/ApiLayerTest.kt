/*
 * Checks the request path shared by the screens. RxJava2ApiCallHelper.call runs a UserService
 * request against the test server and hands the result to its callback on the main thread. Each of
 * the four form screens shows its progress view while waiting. With the server stopped, each shows
 * the something_went_wrong toast, hides the progress view and stays open.
 */
package com.prilavo.driver.android.api

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.google.gson.JsonObject
import com.prilavo.driver.android.R
import com.prilavo.driver.android.TestServer
import com.prilavo.driver.android.activity.ChangePasswordActivity
import com.prilavo.driver.android.activity.ForgotPasswordActivity
import com.prilavo.driver.android.activity.LoginActivity
import com.prilavo.driver.android.activity.RegisterActivity
import com.prilavo.driver.android.api.request.ForgotPasswordRequest
import com.prilavo.driver.android.api.service.UserService
import com.prilavo.driver.android.idleUntil
import com.prilavo.driver.android.registerDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ApiLayerTest {

    @Test
    fun callReachesServerAndAnswersOnMainThread() {
        val email = registerDriver().email
        val request = ForgotPasswordRequest()
        request.data = request.Data().apply { this.email = email }
        // Both callbacks record their thread and their result, so the thread check holds whichever
        // branch runs. A failure answer then fails the cast to JsonObject.
        var thread: Thread? = null
        var answer: Any? = null
        RxJava2ApiCallHelper.call(APIHelper.provideService(UserService::class.java).forgotPassword(request),
                object : RxJava2APICallback<JsonObject> {
                    override fun onSuccess(t: JsonObject) { thread = Thread.currentThread(); answer = t }
                    override fun onFailed(throwable: Throwable) { thread = Thread.currentThread(); answer = throwable }
                })
        idleUntil { answer != null }
        assertSame(Looper.getMainLooper().thread, thread)
        // A registered email must get status "1" from forgotPassword.
        assertEquals("1", (answer as JsonObject)["status"].asString)
    }

    /**
     * Opens the screen, fills the fields and clicks. The progress view must be visible right after
     * the click and gone once the failure toast arrives, with the screen still open.
     */
    private fun <T : Activity> failsWhenServerDown(type: Class<T>, button: Int, vararg fields: Pair<Int, String>) {
        val screen = Robolectric.buildActivity(type).setup().get()
        fields.forEach { (id, text) -> screen.findViewById<EditText>(id).setText(text) }
        // Clears toasts left by the earlier screen, so the wait below ends only on this screen's
        // own toast.
        ShadowToast.reset()
        screen.findViewById<View>(button).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rl_progress_dialog).visibility)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(screen.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rl_progress_dialog).visibility)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun serverDownGivesSomethingWentWrongOnEachScreen() {
        // The driver is registered while the server is up, so the forms use a real account's
        // email.
        val email = registerDriver().email
        // TestServer keeps one server for the whole run. The finally block starts it again so
        // later tests find it up even if a check here fails.
        TestServer.stop()
        try {
            failsWhenServerDown(LoginActivity::class.java, R.id.buttonLogin,
                    R.id.editEmail to email, R.id.editPassword to "secret1")
            failsWhenServerDown(RegisterActivity::class.java, R.id.buttonRegister, R.id.editFullName to "New Driver",
                    R.id.editMobile to "91-9876543210", R.id.editEmail to email, R.id.editPassword to "secret1")
            failsWhenServerDown(ForgotPasswordActivity::class.java, R.id.buttonSubmit, R.id.editEmail to email)
            failsWhenServerDown(ChangePasswordActivity::class.java, R.id.buttonUpdate,
                    R.id.editPassword to "newpass1", R.id.editConPassword to "newpass1")
        } finally {
            TestServer.start()
        }
    }
}
