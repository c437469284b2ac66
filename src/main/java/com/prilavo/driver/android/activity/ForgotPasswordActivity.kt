/*
 * Asks the server to start a password reset for an email address. The submit button hides the
 * keyboard, isUserValidation checks the network and the email format, and callForgotPasswordAPI
 * posts the trimmed email through UserService. The progress dialog is shown before the call and
 * hidden in either callback, and the screen closes only on a SUCCESS status.
 */
package com.prilavo.driver.android.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.MenuItem
import android.view.View

import com.demo.kotlin.util.isNetworkAvailable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prilavo.driver.android.R
import com.prilavo.driver.android.api.APIHelper
import com.prilavo.driver.android.api.RxJava2APICallback
import com.prilavo.driver.android.api.RxJava2ApiCallHelper
import com.prilavo.driver.android.api.request.ForgotPasswordRequest
import com.prilavo.driver.android.api.response.GeneralResponse
import com.prilavo.driver.android.api.service.UserService
import com.prilavo.driver.android.base.BaseAppCompatActivity
import com.prilavo.driver.android.constant.SUCCESS

import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity : BaseAppCompatActivity(), View.OnClickListener {

    private val TAG = ForgotPasswordActivity::class.java.simpleName

    override fun getLayoutResId(): Int {
        return R.layout.activity_forgot_password
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setTitle(R.string.forgot_password)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        intializeComponents()
    }

    private fun intializeComponents() {
        buttonSubmit.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonSubmit -> {
                // The keyboard is hidden before validation, so it is gone even when a check fails
                // and a toast appears.
                hideKeyboard()
                if (isUserValidation()) {
                    callForgotPasswordAPI()
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Any menu item returns true; only the home arrow closes the screen.
        val id = item?.itemId
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    private fun callForgotPasswordAPI() {
        val request = ForgotPasswordRequest()
        val data = request.Data()
        // The same trim used in validation is applied here, so leading and trailing spaces are
        // left out of the request.
        data.email = editEmail.text.trim().toString()
        request.data = data
        val forgotPassword = APIHelper.provideService(UserService::class.java).forgotPassword(request)
        showProgressDialog()
        disposable = RxJava2ApiCallHelper.call(forgotPassword, object : RxJava2APICallback<JsonObject> {

            override fun onSuccess(jsonObject: JsonObject) {
                hideProgressDialog()
                val response = Gson().fromJson(jsonObject, GeneralResponse::class.java)
                // The message is shown for any status; only SUCCESS closes the screen.
                showToast(response.message)
                if (response.status == SUCCESS) {
                    onBackPressed()
                }
            }

            override fun onFailed(throwable: Throwable) {
                hideProgressDialog()
                showToast(R.string.something_went_wrong)
            }
        })
    }

    private fun isUserValidation(): Boolean {
        if (!isNetworkAvailable(this)) {
            showNoNetworkToast()
            return false
        }
        // Both checks use the trimmed text, so input made only of spaces is reported as empty
        // rather than as a bad format.
        if (TextUtils.isEmpty(editEmail.text.trim())) {
            editEmail.requestFocus()
            showToast(R.string.email_empty)
            return false
        }
        // Patterns.EMAIL_ADDRESS is Android's built-in address pattern, and matches() requires it
        // to cover the whole trimmed text.
        if (!Patterns.EMAIL_ADDRESS.matcher(editEmail.text.trim()).matches()) {
            editEmail.requestFocus()
            showToast(R.string.email_error)
            return false
        }
        return true
    }

    override fun onBackPressed() {
        // Hiding the keyboard here means it is dismissed whenever the screen is left, whether by
        // back, the home arrow or a successful request.
        hideKeyboard()
        finish()
    }

    companion object {
        fun getActivityIntent(context: Context): Intent {
            return Intent(context, ForgotPasswordActivity::class.java)
        }
    }
}
