/*
 * A subclass names its MapView by id; onViewCreated finds it, calls its onCreate and hands it to
 * setUpGoogleMap, and each later lifecycle callback is forwarded to it. For location, the subclass
 * calls hasLocationPermission and requestLocationPermission. A grant runs onPermissionGranted,
 * then opens the system location settings if GPS is off. Returning from those settings runs
 * onLocationEnable only if GPS is on by then.
 */
package com.prilavo.driver.android.base

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.view.View
import com.google.android.gms.maps.MapView

/**
 * A fragment holding a MapView: drives the map's lifecycle, asks for fine location and, once
 * granted, for the device's location setting to be switched on.
 */
abstract class BaseMapFragment : BaseFragment() {

    /**
     * The two codes tell the permission result from the settings result; a subclass must not reuse
     * 101 or 102 for its own requests.
     */
    companion object {
        const val REQUEST_CODE_LOCATION_PERMISSION = 101
        const val REQUEST_CODE_LOCATION_SETTINGS = 102
    }

    /**
     * Null before onViewCreated and after onDestroyView, so the forwarding calls below do nothing
     * outside the view's life.
     */
    private var mapView: MapView? = null

    /**
     * Must name a MapView in this fragment's layout, or the !! in onViewCreated throws.
     */
    abstract fun getMapViewId(): Int

    /**
     * Called once per view creation, after the map's onCreate, so the map can be set up at once.
     */
    abstract fun setUpGoogleMap(mapView: MapView)

    abstract fun onPermissionGranted()

    abstract fun onLocationEnable()

    /**
     * The support Fragment 28 has no requireView().
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mapView = view.findViewById<MapView>(getMapViewId())!!
        this.mapView = mapView
        // onCreate must reach the MapView before any other lifecycle call; the bundle restores
        // what onSaveInstanceState saved.
        mapView.onCreate(savedInstanceState)
        setUpGoogleMap(mapView)
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    /**
     * Pause and stop reach the map before super, the reverse of start and resume, so the map winds
     * down while the fragment is still active.
     */
    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView?.onStop()
        super.onStop()
    }

    /**
     * The map is destroyed with the view and the reference dropped, so a recreated view gets its
     * own MapView and no stale one is driven.
     */
    override fun onDestroyView() {
        mapView?.onDestroy()
        mapView = null
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    /**
     * Checks fine location only; coarse location alone counts as not granted.
     */
    fun hasLocationPermission(): Boolean =
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun requestLocationPermission() {
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CODE_LOCATION_PERMISSION)
    }

    private fun isLocationEnabled(): Boolean =
            (requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults is empty when the request is interrupted, so firstOrNull gives null and
        // nothing runs; a denial likewise does nothing.
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted()
            // Only the GPS provider counts: with network location on but GPS off, the settings
            // screen still opens.
            if (!isLocationEnabled())
                startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION_SETTINGS)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored; what counts is whether GPS is on now, so backing out without
        // switching it on calls nothing.
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS && isLocationEnabled())
            onLocationEnable()
    }
}
