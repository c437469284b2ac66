/*
 * Wraps LocationManager GPS updates behind a small builder. The caller sets a listener and an
 * interval in milliseconds, then calls requestContinuousLocation, and stop ends the updates. One
 * LocationListener object is made per helper, so stop removes exactly what was registered. The
 * listener field is read on each fix, so replacing it takes effect at the next update without
 * registering again.
 */
package com.prilavo.driver.android.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.support.v4.content.ContextCompat

/**
 * GPS location updates through the platform LocationManager (no Play services here), delivered
 * on the main thread.
 */
class FusedLocationHelper(private val activity: Activity) {

    interface LocationUpdateListener {
        fun onLocationUpdate(location: Location)
    }

    private val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var listener: LocationUpdateListener? = null
    /**
     * Minimum time between fixes in milliseconds; 0 by default, which asks for fixes as often as
     * GPS gives them. It is read only by requestContinuousLocation, so a change afterwards needs
     * another request.
     */
    private var interval = 0L

    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // A fix arriving before any listener is set is dropped.
            listener?.onLocationUpdate(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    fun setLocationUpdateListener(listener: LocationUpdateListener): FusedLocationHelper {
        this.listener = listener
        return this
    }

    fun setInterval(ms: Long): FusedLocationHelper {
        interval = ms
        return this
    }

    /**
     * Does nothing without the fine location permission.
     */
    @SuppressLint("MissingPermission")
    fun requestContinuousLocation() {
        // Checked at call time; without the permission the call returns silently, giving neither
        // updates nor an error. Distance is 0f, so only the interval limits updates, and the main
        // looper delivers them on the main thread.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0f, locationListener, Looper.getMainLooper())
    }

    fun stop() {
        // Unregisters the helper's one listener; the helper can be started again later with
        // requestContinuousLocation.
        locationManager.removeUpdates(locationListener)
    }
}
