/*
 * Loads the signed-in user's child list from the server and shows it in a vertical RecyclerView.
 * The request starts from onViewCreated, so the view lookups in it and in its callbacks depend on
 * the fragment's view being present. The request carries the stored user id and runs through
 * RxJava2ApiCallHelper. The returned JsonObject is parsed with Gson into ChildResponse. A progress
 * dialog is shown while the call runs, and the returned Disposable is kept in the inherited
 * disposable field.
 */
package com.prilavo.android.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.demo.kotlin.util.isNetworkAvailable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prilavo.driver.android.R
import com.prilavo.driver.android.adapter.ChildAdapter
import com.prilavo.driver.android.api.APIHelper
import com.prilavo.driver.android.api.RxJava2APICallback
import com.prilavo.driver.android.api.RxJava2ApiCallHelper
import com.prilavo.driver.android.api.request.GetChildListRequest
import com.prilavo.driver.android.api.response.ChildResponse
import com.prilavo.driver.android.api.service.UserService
import com.prilavo.driver.android.base.BaseFragment
import com.prilavo.driver.android.util.UserPreference

class ChildFragment : BaseFragment() {

    companion object {
        fun newInstance(): ChildFragment {
            return ChildFragment()
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_my_child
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
        callChildAPI()
    }

    private fun callChildAPI() {
        // With no network, the method returns after the toast, before any progress dialog is shown
        // and before the list is touched.
        if (!isNetworkAvailable(this)) {
            showNoNetworkToast()
            return
        }
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.VISIBLE
        val getChildListRequest = GetChildListRequest().apply {
            data = Data().apply {
                // If no user data is stored, the safe call makes id null, and toString() turns it
                // into the text "null", which is sent as the user id.
                userId = UserPreference.getInstance(mBaseAppCompatActivity).userData?.id.toString()
            }
        }
        val childList = APIHelper.provideService(UserService::class.java).getChildList(getChildListRequest)
        showProgressDialog()
        // The callbacks reach the list through view!!, so they assume the fragment still has its
        // view when the response arrives.
        disposable = RxJava2ApiCallHelper.call(
                childList,
                object : RxJava2APICallback<JsonObject> {
                    override fun onSuccess(t: JsonObject) {
                        hideProgressDialog()
                        val response = Gson().fromJson(t, ChildResponse::class.java)
                        // The !! throws if the parsed response has no data field. An absent list
                        // is not handled the same way as an empty one.
                        val responseData: List<ChildResponse.Child> = response.data!!
                        if (responseData.isNotEmpty()) {
                            view!!.findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.VISIBLE
                            val childData = response.data
                            // Each successful call builds a new LinearLayoutManager and
                            // ChildAdapter, replacing whatever the RecyclerView held before.
                            view!!.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(mBaseAppCompatActivity, LinearLayoutManager.VERTICAL, false)
                            val mChildAdapter = ChildAdapter(
                                    mBaseAppCompatActivity,
                                    childData!!)
                            view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mChildAdapter
                        } else {
                            // An empty list hides the RecyclerView that was made visible before
                            // the request started.
                            view!!.findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.GONE
                        }
                    }

                    // On any error from the call, the dialog is hidden and a generic message is
                    // shown, and the list keeps its previous state.
                    override fun onFailed(throwable: Throwable) {
                        hideProgressDialog()
                        showToast(R.string.something_went_wrong)
                    }
                }
        )
    }
}
