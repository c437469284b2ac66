package com.prilavo.driver.android.api.service

import com.google.gson.JsonObject
import com.prilavo.driver.android.api.request.ChangePasswordRequest
import com.prilavo.driver.android.api.request.ForgotPasswordRequest
import com.prilavo.driver.android.api.request.GetChildListRequest
import com.prilavo.driver.android.api.request.LoginRequest
import com.prilavo.driver.android.api.request.LogoutRequest
import com.prilavo.driver.android.api.request.RegisterUserRequest
import com.prilavo.driver.android.api.request.UpdateUserProfileRequest
import com.prilavo.driver.android.api.request.UserLocationRequest

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Every endpoint returns a raw JsonObject for the caller to parse. The Observable return type
 * needs an RxJava 2 call adapter registered with Retrofit.
 */
interface UserService {

    // region Change Password Request
    @POST("changepassword")
    fun changePassword(@Body request: ChangePasswordRequest): Observable<JsonObject>
    // endregion Change Password Request

    // region Forgot Password Request
    @POST("forgotpassword")
    fun forgotPassword(@Body request: ForgotPasswordRequest): Observable<JsonObject>
    // endregion Forgot Password Request

    // region Get Child List Request
    @POST("childlistbydriver")
    fun getChildList(@Body request: GetChildListRequest): Observable<JsonObject>
    // endregion Get Child List Request

    // region Register Request
    @POST("registeruser")
    fun registerUser(@Body request: RegisterUserRequest): Observable<JsonObject>
    // endregion Register Request

    // region Update User Profile Request
    @Multipart
    @POST("userupdate")
    fun updateUserProfile(@Part partFile: MultipartBody.Part?, @Part("data") request: UpdateUserProfileRequest): Observable<JsonObject>
    // endregion Update User Profile Request

    // region Login Request
    @POST("login")
    fun userLogin(@Body request: LoginRequest): Observable<JsonObject>
    // endregion Login Request

    // region Logout Request
    @POST("logout")
    fun userLogout(@Body request: LogoutRequest): Observable<JsonObject>
    // endregion Logout Request

    // region User Location Update Request
    @POST("addlocation")
    fun userLocationUpdate(@Body request: UserLocationRequest): Observable<JsonObject>
    // endregion User Location Update Request

}
