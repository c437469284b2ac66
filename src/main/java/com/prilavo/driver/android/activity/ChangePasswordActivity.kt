/*
 * Lets a signed-in user set a new password. A click on the update button runs the local checks in
 * isUserValidation, and only when they all pass does callChangePasswordAPI send the stored email
 * with the new password through UserService. The progress dialog opened before the call is hidden
 * in both callbacks. The screen closes only when the server reports success.
 */
package com.prilavo.driver.android.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View

import com.demo.kotlin.util.isNetworkAvailable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prilavo.driver.android.R
import com.prilavo.driver.android.api.APIHelper
import com.prilavo.driver.android.api.RxJava2APICallback
import com.prilavo.driver.android.api.RxJava2ApiCallHelper
import com.prilavo.driver.android.api.request.ChangePasswordRequest
import com.prilavo.driver.android.api.response.GeneralResponse
import com.prilavo.driver.android.api.service.UserService
import com.prilavo.driver.android.base.BaseAppCompatActivity
import com.prilavo.driver.android.constant.SUCCESS
import com.prilavo.driver.android.util.UserPreference

import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseAppCompatActivity(), View.OnClickListener {

    private val TAG = ChangePasswordActivity::class.java.simpleName

    override fun getLayoutResId(): Int {
        return R.layout.activity_change_password
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setTitle(R.string.change_password)
        // Enabling home-as-up after setSupportActionBar routes taps on the back arrow to
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        intializeComponents()
    }

    private fun intializeComponents() {
        buttonUpdate.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonUpdate -> {
                if (isUserValidation()) {
                    callChangePasswordAPI()
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id == android.R.id.home) {
            onBackPressed()
        }
        // Every menu item is reported as handled, not only the home arrow.
        return true
    }

    private fun callChangePasswordAPI() {
        val request = ChangePasswordRequest()
        val data = request.Data()
        // The email comes from the stored user; with no stored user it stays null and the request
        // is still sent.
        data.email = UserPreference.getInstance(this).getUserData()?.email
        data.password = editPassword.text.toString()
        request.data = data
        val changePassword = APIHelper.provideService(UserService::class.java).changePassword(request)
        showProgressDialog()
        // The subscription is kept in the inherited disposable field, and each callback below
        // hides the progress dialog before doing anything else.
        disposable = RxJava2ApiCallHelper.call(changePassword, object : RxJava2APICallback<JsonObject> {

            override fun onSuccess(jsonObject: JsonObject) {
                hideProgressDialog()
                val response = Gson().fromJson(jsonObject, GeneralResponse::class.java)
                // The server's message is shown whatever the status, so a rejected change still
                // shows its message.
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
        // Checks run in a fixed order and stop at the first failure, which focuses the field
        // concerned where there is one and shows a toast; for example, an empty confirm field is
        // reported before a too-short password.
        if (!isNetworkAvailable(this)) {
            showNoNetworkToast()
            return false
        }
        if (TextUtils.isEmpty(editPassword.text)) {
            editPassword.requestFocus()
            showToast(R.string.password_empty)
            return false
        }
        if (TextUtils.isEmpty(editConPassword.text)) {
            editConPassword.requestFocus()
            showToast(R.string.password_empty)
            return false
        }
        // Both passwords must be 5 to 16 characters long
        if (editPassword.text.length > 16 || 5 > editPassword.text.length) {
            editPassword.requestFocus()
            showToast(R.string.password_error)
            return false
        }
        if (editConPassword.text.length > 16 || 5 > editConPassword.text.length) {
            editConPassword.requestFocus()
            showToast(R.string.password_error)
            return false
        }
        // The fields are compared as strings because they hold Editable text; this check comes
        // last, so both values are already known to be 5 to 16 characters.
        if (editPassword.text.toString() != editConPassword.text.toString()) {
            showToast(R.string.change_password_error)
            return false
        }
        return true
    }

    override fun onBackPressed() {
        finish()
    }

    companion object {
        fun getActivityIntent(context: Context): Intent {
            return Intent(context, ChangePasswordActivity::class.java)
        }
    }
}
