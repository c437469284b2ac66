/*
 * Runs the login screen. A tap on the login button checks the form, then posts the email,
 * password, device type and push token to the user service. If no token is stored, it first
 * fetches one through FirebaseUtils, stores it and builds the request again. When the reply's
 * status is SUCCESS, it marks the user as logged in, stores the returned user data in
 * UserPreference, opens the dashboard and closes itself. The other two links open the registration
 * and forgot-password screens.
 */
package com.prilavo.driver.android.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import com.demo.kotlin.util.isNetworkAvailable
import com.example.letsnurture.basemasterkotlinproject.util.LOGD
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prilavo.driver.android.R
import com.prilavo.driver.android.api.APIHelper
import com.prilavo.driver.android.api.RxJava2APICallback
import com.prilavo.driver.android.api.RxJava2ApiCallHelper
import com.prilavo.driver.android.api.request.LoginRequest
import com.prilavo.driver.android.api.response.GeneralResponse
import com.prilavo.driver.android.api.response.LoginResponse
import com.prilavo.driver.android.api.service.UserService
import com.prilavo.driver.android.base.BaseAppCompatActivity
import com.prilavo.driver.android.constant.DEVICE_TYPE
import com.prilavo.driver.android.constant.SUCCESS
import com.prilavo.driver.android.fcm.FirebaseUtils
import com.prilavo.driver.android.util.UserPreference
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseAppCompatActivity(), View.OnClickListener {

    // Log tag used when the login call fails.
    private val TAG = LoginActivity::class.java.simpleName

    override fun getLayoutResId(): Int {
        return R.layout.activity_login
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intializeComponents()
    }

    // All three views share this activity as their listener, so onClick tells them apart by view
    // id.
    private fun intializeComponents() {
        buttonLogin.setOnClickListener(this)
        textCreateAccount.setOnClickListener(this)
        textForgotPassword.setOnClickListener(this)
    }

    // Every branch hides the keyboard first. Login goes ahead only when isUserValidation returns
    // true, and it shows its own toast when it returns false.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonLogin -> {
                hideKeyboard()
                if (isUserValidation()) {
                    callLoginAPI()
                }
            }

            R.id.textCreateAccount -> {
                hideKeyboard()
                startActivity(RegisterActivity.getActivityIntent(mBaseAppCompatActivity))
            }

            R.id.textForgotPassword -> {
                hideKeyboard()
                startActivity(ForgotPasswordActivity.getActivityIntent(mBaseAppCompatActivity))
            }


        }
    }

    // Builds the login request from the form. It runs only after isUserValidation has passed, so
    // the email is non-empty and well formed, and the password length is in range. With no stored
    // token, it is built again once a fresh token has arrived, so the request carries it.
    private fun callLoginAPI(tokenFetched: Boolean = false) {
        val loginRequest = LoginRequest()
        val data = loginRequest.Data()
        data.setEmail(editEmail.text.toString().trim())
        data.setPassword(editPassword.text.toString())
        data.setDeviceType(DEVICE_TYPE)
        // tokenFetched is true only on the call made from the token callback, where the token was
        // just saved. Example: the first tap with no stored token goes to the else branch, and the
        // callback stores the token and calls again with true, which reaches the request below.
        if (tokenFetched || !TextUtils.isEmpty(UserPreference.getInstance(this).deviceToken))
            data.setDeviceToken(UserPreference.getInstance(this).deviceToken)
        else {
            // Covers the wait for the token; the second pass shows the dialog again before
            // sending.
            showProgressDialog()
            FirebaseUtils.generatedToken(object : FirebaseUtils.OnTokenRegeneratedListener {
                override fun onTokenRegenerated(token: String) {
                    UserPreference.getInstance(this@LoginActivity).deviceToken = token
                    callLoginAPI(true)
                }
            })
            // Stops here so no request is sent without a token; the callback's call sends it.
            return
        }
        loginRequest.setData(data)
        val observable = APIHelper.provideService(UserService::class.java).userLogin(loginRequest)
        showProgressDialog()
        // The subscription is kept in the inherited disposable field.
        disposable = RxJava2ApiCallHelper.call(observable, object : RxJava2APICallback<JsonObject> {
            override fun onSuccess(response: JsonObject) {
                hideProgressDialog()
                // The reply is read first as a GeneralResponse to get the status and message, and
                // the message is shown whatever the status is.
                val generalResponse = Gson().fromJson(response, GeneralResponse::class.java)
                showToast(generalResponse.getMessage())
                if (generalResponse.getStatus() == SUCCESS) {
                    // The same JSON is parsed a second time as a LoginResponse, only on SUCCESS,
                    // to get the user data.
                    val loginResponse = Gson().fromJson(response, LoginResponse::class.java)
                    UserPreference.getInstance(this@LoginActivity).isUserLogin = true
                    UserPreference.getInstance(this@LoginActivity).setUserData(loginResponse.getData()!!)
                    openAfterLogin()
                }
            }

            // Network or parsing errors end here. The form keeps its contents and only a generic
            // toast is shown.
            override fun onFailed(throwable: Throwable) {
                hideProgressDialog()
                this@LoginActivity.LOGD(TAG, "onFailed" + throwable.message)
                showToast(R.string.something_went_wrong)
            }
        })
    }


    // Finishing removes login from the back stack, so Back from the dashboard does not return
    // here.
    private fun openAfterLogin() {
        startActivity(DashboardActivity.getActivityIntent(mBaseAppCompatActivity))
        finish()
    }


    // Checks run in order and the first failure wins, focusing the field and showing its toast.
    // Network is checked first. The email is trimmed, but the password is not, so spaces count
    // toward its length, which must be 5 to 16 inclusive. Example: "abcd" fails, "abcde" passes,
    // and a 17-character password fails.
    private fun isUserValidation(): Boolean {
        if (!isNetworkAvailable(this)) {
            showNoNetworkToast()
            return false
        } else if (TextUtils.isEmpty(editEmail.text.trim()) && TextUtils.isEmpty(editPassword.text)) {
            editEmail.requestFocus()
            showToast(R.string.enter_all)
            return false
        } else if (TextUtils.isEmpty(editEmail.text.trim())) {
            editEmail.requestFocus()
            showToast(R.string.email_empty)
            return false
        } else if (!Patterns.EMAIL_ADDRESS.matcher(editEmail.text.trim()).matches()) {
            editEmail.requestFocus()
            showToast(R.string.email_error)
            return false
        } else if (TextUtils.isEmpty(editPassword.text)) {
            editPassword.requestFocus()
            showToast(R.string.password_empty)
            return false
        } else if (editPassword.text.length > 16 || 5 > editPassword.text.length) {
            editPassword.requestFocus()
            showToast(R.string.password_error)
            return false
        }
        return true
    }

    companion object {

        /**
         * Used by SplashActivity to open this screen.
         */
        fun getActivityIntent(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }
    }

}
