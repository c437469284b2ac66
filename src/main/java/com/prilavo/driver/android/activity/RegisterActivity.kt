/*
 * Runs the driver registration form. The mobile field is kept starting with "91-", and the text
 * after the dash is checked and sent as the number. A push token is requested as the screen opens
 * and stored in UserPreference. The register request reads whatever token is stored when the
 * button is tapped. The request carries the driver user type and device type, and a SUCCESS status
 * closes the screen with onBackPressed, as does the "already have an account" link.
 */
package com.prilavo.driver.android.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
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
import com.prilavo.driver.android.api.request.RegisterUserRequest
import com.prilavo.driver.android.api.response.GeneralResponse
import com.prilavo.driver.android.api.service.UserService
import com.prilavo.driver.android.base.BaseAppCompatActivity
import com.prilavo.driver.android.constant.DEVICE_TYPE
import com.prilavo.driver.android.constant.SUCCESS
import com.prilavo.driver.android.constant.USER_TYPE_DRIVER
import com.prilavo.driver.android.fcm.FirebaseUtils
import com.prilavo.driver.android.util.UserPreference
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseAppCompatActivity(), View.OnClickListener {

    private val TAG = RegisterActivity::class.java.simpleName;

    override fun getLayoutResId(): Int {
        return R.layout.activity_register
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Points the base class's context field at this screen before anything uses it.
        mBaseAppCompatActivity = this
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setTitle(R.string.title_activity_register)
        // The toolbar's icon and title are set before it becomes the action bar, and the up arrow
        // is enabled only when the bar is present.
        setSupportActionBar(toolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The mobile number always keeps its "91-" country code prefix
        editMobile.setText("91-")
        // Moves the cursor after the prefix, so typing appends the number.
        Selection.setSelection(editMobile.text, editMobile.text.length)
        editMobile.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit that breaks the prefix resets the whole field to "91-", dropping the
                // digits typed. The reset fires this watcher again, but the new text starts with
                // "91-", so there is no further reset. Example: deleting the dash from "91-98765"
                // leaves "9198765", which becomes "91-".
                if (!s.toString().startsWith("91-")) {
                    editMobile.setText("91-")
                    Selection.setSelection(editMobile.text, editMobile.text.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })

        // The token is fetched early and only stored. callRegisterAPI reads it from UserPreference
        // later and does not wait for this callback.
        FirebaseUtils.generatedToken(object : FirebaseUtils.OnTokenRegeneratedListener {
            override fun onTokenRegenerated(token: String) {
                UserPreference.getInstance(this@RegisterActivity).deviceToken = token

            }
        })

        intializeComponents()
    }

    private fun intializeComponents() {
        buttonRegister.setOnClickListener(this)
        textAlreadyAccount.setOnClickListener(this)
    }

    // Both branches hide the keyboard. Register sends only after validation passes.
    override fun onClick(v: View) {
        when (v.id) {

            R.id.textAlreadyAccount -> {
                hideKeyboard()
                onBackPressed()
            }

            R.id.buttonRegister -> {
                hideKeyboard()
                if (isUserValidation()) {
                    callRegisterAPI()
                }
            }

        }
    }

    // Checks run in order and the first failure wins. The number is the part after the first dash:
    // "91-9876543210" splits into "91" and "9876543210", whose 10 characters pass. "91-98765"
    // fails the length check, and "91-" alone gives an empty number. An all-empty form shows one
    // combined toast without moving focus.
    private fun isUserValidation(): Boolean {
        if (!isNetworkAvailable(this)) {
            showNoNetworkToast()
            return false
        } else if (TextUtils.isEmpty(editFullName.text.trim()) && TextUtils.isEmpty(editMobile.text.trim().split("-")[1]) &&
                TextUtils.isEmpty(editEmail.text) && TextUtils.isEmpty(editPassword.text)) {
            showToast(R.string.enter_all)
            return false
        } else if (TextUtils.isEmpty(editFullName.text.trim())) {
            editFullName.requestFocus()
            showToast(R.string.enter_first_name)
            return false
        } else if (TextUtils.isEmpty(editMobile.text.trim().split("-")[1])) {
            editMobile.requestFocus()
            showToast(R.string.enter_mobile_number)
            return false
        } else if (editMobile.text.trim().split("-")[1].length != 10) {
            editMobile.requestFocus()
            showToast(R.string.enter_valid_mobile_number)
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

    private fun callRegisterAPI() {
        val registerUserRequest = RegisterUserRequest()
        val data = registerUserRequest.Data()
        // The name is sent as typed, while the email is trimmed.
        data.setName(editFullName.text.toString())
        data.setEmail(editEmail.text.toString().trim())
        data.setPassword(editPassword.text.toString())
        data.setDeviceToken(UserPreference.getInstance(this).deviceToken)
        data.setDeviceType(DEVICE_TYPE)
        data.setUsertype(USER_TYPE_DRIVER)
        // The field is split at the dash: the code is "91", and the phone is the text after the
        // dash, which validation has already checked.
        data.setPhoneCode(editMobile.text.toString().split("-")[0])
        data.setPhone(editMobile.text.toString().split("-")[1])
        registerUserRequest.setData(data)
        val observable = APIHelper.provideService(UserService::class.java).registerUser(registerUserRequest)
        showProgressDialog()
        disposable = RxJava2ApiCallHelper.call(observable, object : RxJava2APICallback<JsonObject> {
            override fun onSuccess(jsonObject: JsonObject) {
                hideProgressDialog()
                // The server's message is shown for both success and failure statuses.
                val generalResponse = Gson().fromJson(jsonObject, GeneralResponse::class.java)
                showToast(generalResponse.getMessage())
                if (generalResponse.getStatus() == SUCCESS) {
                    // On success this returns to the screen that opened registration, such as
                    // login.
                    onBackPressed()
                }
            }

            // Network or parsing failure: logs, shows a generic toast, and leaves the form as
            // filled.
            override fun onFailed(throwable: Throwable) {
                hideProgressDialog()
                this@RegisterActivity.LOGD(TAG, throwable.message!!)
                showToast(R.string.something_went_wrong)
            }
        })

    }

    companion object {
        fun getActivityIntent(context: Context): Intent {
            return Intent(context, RegisterActivity::class.java)
        }
    }
}
