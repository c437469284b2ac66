/*
 * Shows the settings screen and sends its four tappable texts through one click handler. Change
 * password opens an activity, privacy and terms open fixed web pages through ACTION_VIEW, and
 * logout asks for confirmation first. Confirming sends a logout request for the stored user id
 * through RxJava2ApiCallHelper and parses the reply with Gson into GeneralResponse. On a SUCCESS
 * status it clears the stored user details, opens the login screen and finishes the host activity.
 */
package com.prilavo.android.fragment

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView

import com.demo.kotlin.util.isNetworkAvailable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prilavo.driver.android.R
import com.prilavo.driver.android.activity.ChangePasswordActivity
import com.prilavo.driver.android.activity.LoginActivity
import com.prilavo.driver.android.api.APIHelper
import com.prilavo.driver.android.api.RxJava2APICallback
import com.prilavo.driver.android.api.RxJava2ApiCallHelper
import com.prilavo.driver.android.api.request.LogoutRequest
import com.prilavo.driver.android.api.response.GeneralResponse
import com.prilavo.driver.android.api.service.UserService
import com.prilavo.driver.android.base.BaseFragment
import com.prilavo.driver.android.constant.SUCCESS
import com.prilavo.driver.android.util.UserPreference

class SettingFragment : BaseFragment(),View.OnClickListener {

    companion object {
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initView() {
        // initView runs from onViewCreated, so view is set at this point. All four texts share
        // this fragment as their listener, and onClick tells them apart by id.
        view!!.findViewById<TextView>(R.id.textChangePassword).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.textPrivacy).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.textTerms).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.textLogout).setOnClickListener(this)
    }

    /**
     * An id with no matching branch passes through the when and nothing happens.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.textChangePassword ->{
                startActivity(ChangePasswordActivity.getActivityIntent(mBaseAppCompatActivity))
            }
            R.id.textTerms ->{
                // ACTION_VIEW with a web Uri lets the system choose an app to open it. If no app
                // can handle it, startActivity throws ActivityNotFoundException.
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/terms-and-conditions.html"))
                startActivity(browserIntent)
            }
            R.id.textPrivacy ->{
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/privacy-policy.html"))
                startActivity(browserIntent)
            }
            R.id.textLogout ->{
                showLogout()
            }
        }
    }

    private fun showLogout() {
        // create() builds the dialog first, so the button listeners below can refer to alertDialog
        // to cancel it.
        val alertDialog = AlertDialog.Builder(mBaseAppCompatActivity).create()
        alertDialog.setTitle(R.string.app_name)
        alertDialog.setMessage("Are you sure want to quit?")
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Logout",
                DialogInterface.OnClickListener { dialog, which ->
                    alertDialog.cancel()
                    // The dialog is cancelled before the request starts, so it is already gone
                    // when the progress dialog appears.
                    callLogoutAPI()
                })
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                DialogInterface.OnClickListener { dialog, which -> alertDialog.cancel() })
        alertDialog.show()
    }



    private fun callLogoutAPI() {
        // The network check comes before showProgressDialog, so a failed check leaves no dialog
        // behind to hide.
        if (!isNetworkAvailable(this)) {
            showNoNetworkToast()
            return
        }
        showProgressDialog()
        val logoutRequest = LogoutRequest().apply {
            data = Data().apply {

                // As in ChildFragment, missing user data turns the id into the text "null" through
                // the safe call and toString().
                userId = UserPreference.getInstance(mBaseAppCompatActivity).userData?.id.toString()

            }
        }
        // The returned Disposable is stored in the inherited field, the same way ChildFragment
        // stores it.
        disposable = RxJava2ApiCallHelper.call(
                APIHelper.provideService(UserService::class.java).userLogout(logoutRequest),
                object : RxJava2APICallback<JsonObject> {
                    override fun onSuccess(t: JsonObject) {
                        val logoutResponse = Gson().fromJson(t, GeneralResponse::class.java)
                        hideProgressDialog()
                        // The server's message is shown whatever the status, so the user sees the
                        // returned text on both outcomes.
                        showToast(logoutResponse.message)
                        // Only a SUCCESS status clears the stored user. Any other status leaves the
                        // user signed in on this screen.
                        if(logoutResponse.status.equals(SUCCESS)) {
                            UserPreference.getInstance(mBaseAppCompatActivity).clearUserDetails()
                            // Finishing the host activity after starting LoginActivity removes the
                            // settings screen from the back stack, so Back does not return to it.
                            startActivity(LoginActivity.getActivityIntent(mBaseAppCompatActivity))
                            mBaseAppCompatActivity.finish()
                        }
                    }

                    // A failed call keeps the stored user details and leaves the user on this
                    // screen.
                    override fun onFailed(throwable: Throwable) {
                        hideProgressDialog()
                        showToast(R.string.something_went_wrong)
                    }
                }
        )
    }

}
