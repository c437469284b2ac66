package com.prilavo.driver.android.api.service

import com.google.gson.JsonObject
import com.prilavo.driver.android.api.request.TripStartEndRequest
import com.prilavo.driver.android.api.request.TripStatusRequest

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Paths have no leading slash, so Retrofit resolves them against the base URL's path. Responses
 * stay raw JSON for callers to parse.
 */
interface TripService {

    // region Trip Start End Request
    @POST("tripstartend")
    fun tripStartEndRequest(@Body request: TripStartEndRequest): Observable<JsonObject>
    // endregion Trip Start End Request

    // region Trip Status Request
    @POST("tripstatus")
    fun tripStatusRequest(@Body request: TripStatusRequest): Observable<JsonObject>
    // endregion Trip Status Request

}
