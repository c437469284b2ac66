/*
 * Tests the dashboard's HomeFragment against the test server with a signed-in driver. It covers
 * the location permission panel and the trip start and end buttons, which follow the server's trip
 * status. It also covers a repeating job during a trip, the map marker and camera following GPS
 * fixes, and uploads that happen only during a trip with a connection. Each test builds the
 * dashboard through home, granting fine location first if asked. It then waits with idleUntil
 * until the buttons match the expected trip state. trips calls TripService directly to set or read
 * the status without going through the screen.
 */
package com.prilavo.driver.android.fragment

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.prilavo.driver.android.R
import com.prilavo.driver.android.TestServer
import com.prilavo.driver.android.activity.DashboardActivity
import com.prilavo.driver.android.api.APIHelper
import com.prilavo.driver.android.api.request.TripStartEndRequest
import com.prilavo.driver.android.api.request.TripStatusRequest
import com.prilavo.driver.android.api.service.TripService
import com.prilavo.driver.android.base.BaseMapFragment.Companion.REQUEST_CODE_LOCATION_PERMISSION
import com.prilavo.driver.android.idleUntil
import com.prilavo.driver.android.signInDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = TestServer.start()
    private val driver = signInDriver()
    private val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private lateinit var dashboard: ActivityController<DashboardActivity>

    /**
     * The grant comes before the activity is built, so the fragment has the permission from its
     * first start. Calling home again in one test builds a new dashboard, and only the latest
     * controller is kept.
     */
    private fun home(permitted: Boolean = true): HomeFragment {
        if (permitted) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return dashboard.get().supportFragmentManager.findFragmentById(R.id.container) as HomeFragment
    }

    private fun HomeFragment.shown(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE
    private fun HomeFragment.click(id: Int) = requireView().findViewById<View>(id).performClick()
    /**
     * True only when exactly one of the two trip buttons is visible and it is the one that matches
     * started.
     */
    private fun HomeFragment.tripShown(started: Boolean) = shown(R.id.buttonEndTrip) == started && shown(R.id.buttonStartTrip) != started
    private val trips = APIHelper.provideService(TripService::class.java)
    /**
     * Reads the trip status string the server holds for this driver.
     */
    private fun serverTrip() = trips.tripStatusRequest(TripStatusRequest().apply {
        data = Data().apply { driverId = driver.id }
    }).blockingFirst().getAsJsonObject("data")["tripStatus"].asString
    /**
     * Counts the START JOB log entries made while the clock moves forward. The log is cleared
     * first so earlier entries are not counted.
     */
    private fun jobRuns(afterSeconds: Long): Int {
        ShadowLog.clear()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(afterSeconds))
        return ShadowLog.getLogsForTag("START JOB").size
    }
    /**
     * getMapAsync answers through the looper, so the main looper is idled until the map arrives.
     */
    private fun HomeFragment.map(): GoogleMap {
        var map: GoogleMap? = null
        requireView().findViewById<MapView>(R.id.mapViewHome).getMapAsync { map = it }
        idleUntil { map != null }
        return map!!
    }
    private fun locate(lat: Double, lng: Double) {
        // The clock moves ten seconds before every fix. Each fix is stamped with the current
        // elapsed realtime, so successive fixes carry distinct, current times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        shadowOf(locations).simulateLocation(Location(GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * On a grant, the shadow application holds the permission before the fragment's result
     * callback runs, as after a real system dialog.
     */
    private fun grant(home: HomeFragment, result: Int) {
        if (result == PERMISSION_GRANTED) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        home.onRequestPermissionsResult(REQUEST_CODE_LOCATION_PERMISSION, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(result))
    }

    @Test
    fun permissionPanelAsksCancelsAndGoesOnceGranted() {
        // Without permission the panel shows. Its button requests only fine location, and cancel
        // hides the panel.
        val asked = home(permitted = false)
        assertTrue(asked.shown(R.id.llPermission))
        asked.click(R.id.btnCameraPermission)
        assertEquals(listOf(ACCESS_FINE_LOCATION), shadowOf(asked.activity).lastRequestedPermission.requestedPermissions.toList())
        asked.click(R.id.tvCancel)
        assertFalse(asked.shown(R.id.llPermission))

        // A second dashboard that gets the grant through the callback hides the panel and goes on
        // to the stopped-trip buttons.
        val granted = home(permitted = false)
        grant(granted, PERMISSION_GRANTED)
        assertFalse(granted.shown(R.id.llPermission))
        idleUntil { granted.tripShown(started = false) }
    }

    @Test
    fun tripStatusComesFromServer() {
        val stopped = home()
        idleUntil { stopped.tripShown(started = false) }
        // Sets the trip to status "1" on the server without using the screen. A newly built
        // dashboard must then show the started state.
        trips.tripStartEndRequest(TripStartEndRequest().apply {
            data = Data().apply { userId = driver.id; status = "1" }
        }).blockingFirst()
        val fresh = home()
        idleUntil { fresh.tripShown(started = true) }
    }

    @Test
    fun startAndEndTripScheduleAndCancelTheJob() {
        val home = home()
        idleUntil { home.tripShown(started = false) }
        home.click(R.id.buttonStartTrip)
        idleUntil { home.tripShown(started = true) }
        // Starting sets the server status to "1", and the job must log at least once within nine
        // seconds.
        assertEquals("1", serverTrip())
        assertTrue(jobRuns(afterSeconds = 9) >= 1)

        home.click(R.id.buttonEndTrip)
        idleUntil { home.tripShown(started = false) }
        assertEquals("2", serverTrip())
        // After ending, the status is "2" and thirty seconds pass with no job log.
        assertEquals(0, jobRuns(afterSeconds = 30))
    }

    @Test
    fun locationMovesMarkerAndIsUploadedOnlyDuringTrip() {
        val home = home()
        idleUntil { home.tripShown(started = false) }
        val map = home.map()
        locate(23.0, 72.5)
        // The first fix places a single marker there and centers the camera on it.
        assertEquals(listOf(LatLng(23.0, 72.5)), map.markers.map { it.position })
        assertEquals(LatLng(23.0, 72.5), map.cameraPosition.target)
        home.click(R.id.buttonStartTrip)
        idleUntil { home.tripShown(started = true) }
        // Starting the trip by itself uploads nothing; only the next fix is sent.
        assertNull(server.lastLocation(driver.id))

        locate(23.1, 72.6)
        assertEquals(listOf(LatLng(23.1, 72.6)), map.markers.map { it.position })
        // The upload finishes asynchronously, so the test waits until the server records the new
        // latitude and longitude as strings.
        idleUntil { server.lastLocation(driver.id)?.toList() == listOf("23.1", "72.6") }
    }

    @Test
    fun deniedPermissionLocationOffOfflineAndDestroyed() {
        val home = home(permitted = false)
        grant(home, PERMISSION_DENIED)
        // A denied grant keeps the panel showing and the start button hidden.
        assertTrue(home.shown(R.id.llPermission) && !home.shown(R.id.buttonStartTrip))

        // With the permission granted but GPS off, the fragment opens location settings for a
        // result. Coming back with GPS on gives Location Enabled, even with RESULT_CANCELED.
        shadowOf(locations).setProviderEnabled(GPS_PROVIDER, false)
        grant(home, PERMISSION_GRANTED)
        val settings = shadowOf(home.activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        shadowOf(locations).setProviderEnabled(GPS_PROVIDER, true)
        shadowOf(home.activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Location Enabled", ShadowToast.getTextOfLatestToast())

        idleUntil { home.tripShown(started = false) }
        home.click(R.id.buttonStartTrip)
        idleUntil { home.tripShown(started = true) }
        // With no network during a trip, a fix gives the no-internet toast and nothing reaches the
        // server.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        locate(23.2, 72.7)
        assertEquals(app.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast())
        assertNull(server.lastLocation(driver.id))

        // Once the dashboard is destroyed, a new fix must add no toast.
        dashboard.destroy()
        val toasts = ShadowToast.shownToastCount()
        locate(23.3, 72.8)
        assertEquals(toasts, ShadowToast.shownToastCount())
    }
}
