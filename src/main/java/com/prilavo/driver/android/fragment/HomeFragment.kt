/*
 * Shows the driver's current position on a map and lets the driver start or end a trip through
 * server calls. When the map is ready and location permission is held, the fragment shows the
 * buttons from the cached trip status, then asks the server for the real status and starts
 * continuous location updates. Each location fix redraws the driver marker and moves the camera.
 * While the stored status equals TRIP_START_FLAG, it also posts the coordinates to the server. The
 * TRIP_STATUS shared preference is the state these paths share: the status and start/end calls
 * write it, and the button logic and location handler read it. Location updates are stopped in
 * onDestroy.
 */
package com.prilavo.driver.android.fragment

import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.view.animation.BounceInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.demo.kotlin.util.isNetworkAvailable
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prilavo.driver.android.R
import com.prilavo.driver.android.api.APIHelper
import com.prilavo.driver.android.api.RxJava2APICallback
import com.prilavo.driver.android.api.RxJava2ApiCallHelper
import com.prilavo.driver.android.api.request.TripStartEndRequest
import com.prilavo.driver.android.api.request.TripStatusRequest
import com.prilavo.driver.android.api.request.UserLocationRequest
import com.prilavo.driver.android.api.response.GeneralResponse
import com.prilavo.driver.android.api.response.TripStartEndResponse
import com.prilavo.driver.android.api.response.TripStatusResponse
import com.prilavo.driver.android.api.service.TripService
import com.prilavo.driver.android.api.service.UserService
import com.prilavo.driver.android.base.BaseMapFragment
import com.prilavo.driver.android.constant.SUCCESS
import com.prilavo.driver.android.constant.TRIP_START_FLAG
import com.prilavo.driver.android.constant.TRIP_STATUS
import com.prilavo.driver.android.constant.TRIP_STOP_FLAG
import com.prilavo.driver.android.constant.ZOOM_LEVEL
import com.prilavo.driver.android.util.FusedLocationHelper
import com.prilavo.driver.android.util.JobDispatcherUtils
import com.prilavo.driver.android.util.SharedPreferenceUtils
import com.prilavo.driver.android.util.UserPreference

class HomeFragment : BaseMapFragment(), FusedLocationHelper.LocationUpdateListener {
     /**
      * Set only inside the getMapAsync callback, so reading it before the map is ready throws
      * UninitializedPropertyAccessException.
      */
     private lateinit var mGoogleMap: GoogleMap
    private val START_LOCATION_UPDATE_SERVICE = "START_LOCATION_UPDATE_SERVICE"
    private val STOP_LOCATION_UPDATE_SERVICE = "STOP_LOCATION_UPDATE_SERVICE"

    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * Shows the buttons from the cached status first so the screen is usable at once, then
     * refreshes that status from the server. requireView() needs the view to exist when this runs.
     */
    override fun onPermissionGranted() {
        requireView().findViewById<LinearLayout>(R.id.llPermission).visibility = View.GONE
        setButtonBasedOnTripStatus()
        callApiToGetTripStatus()
    }

    override fun getLayoutResource(): Int {
       return R.layout.fragment_home
    }

    override fun onLocationEnable() {
        showToast("Location Enabled")
    }

    /**
     * Holds the most recent driver marker; it is replaced on every location fix.
     */
    private var mMarker: Marker? = null

    /**
     * Configures the map once it loads. Without location permission it reveals the permission
     * panel, whose button requests permission; with permission it continues straight into
     * onPermissionGranted.
     */
    override fun setUpGoogleMap(mapView: MapView) {
       mapView.getMapAsync {
           mGoogleMap = it
           mGoogleMap.uiSettings.isZoomControlsEnabled = true
           mGoogleMap.uiSettings.isZoomGesturesEnabled = true
           mGoogleMap.uiSettings.isMapToolbarEnabled = false

           if (!hasLocationPermission()) {
               requireView().findViewById<LinearLayout>(R.id.llPermission).visibility = View.VISIBLE
           } else {
               onPermissionGranted()
           }
       }
    }

    override fun getMapViewId(): Int {
        return  R.id.mapViewHome
    }

    /**
     * 10 * 1000 = 10000 ms between requested location fixes.
     */
    private val UPDATE_INTERVAL = (10 * 1000  /* 10 secs */).toLong()
    /**
     * Built without synchronization on first access, so it must only be touched from one thread.
     * The helper reports fixes back to onLocationUpdate.
     */
    private val mFusedLocationHelper by lazy(LazyThreadSafetyMode.NONE) {
        FusedLocationHelper(mBaseAppCompatActivity)
                .setLocationUpdateListener(this)
                .setInterval(UPDATE_INTERVAL)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      initView()
    }

    /**
     * Location updates are stopped before the base class tears down.
     */
    override fun onDestroy() {
        stopLocationUpdate()
        super.onDestroy()
    }

    /**
     * Reading the lazy property here constructs the helper if it was never used, then stops it.
     */
    private fun stopLocationUpdate() {
       if(mFusedLocationHelper != null){
           mFusedLocationHelper.stop()
       }
    }

    /**
     * The permission panel can be dismissed without granting permission. The two trip buttons
     * differ only in the flag they send.
     */
    private fun initView() {
        requireView().findViewById<Button>(R.id.btnCameraPermission).setOnClickListener {
            requestLocationPermission()
        }

        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.llPermission).visibility = View.GONE
        }

        requireView().findViewById<Button>(R.id.buttonStartTrip).setOnClickListener {
            callApiToStartEndTrip(TRIP_START_FLAG)
        }

        requireView().findViewById<Button>(R.id.buttonEndTrip).setOnClickListener {
            callApiToStartEndTrip(TRIP_STOP_FLAG)
        }
    }

    /**
     * If userData is null, `?.id.toString()` yields the string "null", which is sent as the driver
     * id.
     */
    private fun callApiToGetTripStatus() {
        val tripStatusRequest = TripStatusRequest()
        val data = tripStatusRequest.Data()
        data.driverId = UserPreference.getInstance(mBaseAppCompatActivity).userData?.id.toString()
        tripStatusRequest.data = data
        val call = APIHelper.provideService(TripService::class.java).tripStatusRequest(tripStatusRequest)

        showProgressDialog()
        // Every API call in this class stores its subscription in the same disposable field,
        // replacing the previous one.
        disposable = RxJava2ApiCallHelper.call(call, object : RxJava2APICallback<JsonObject> {
            override fun onSuccess(response: JsonObject) {
                hideProgressDialog()
                val generalResponse: GeneralResponse = Gson().fromJson(response, GeneralResponse::class.java)
                // Any response whose status is not SUCCESS is recorded as a stopped trip. In that
                // case setButtonBasedOnTripStatus shows Start and hides End.
                if(generalResponse.status == SUCCESS){
                    val tripStatusResponse = Gson().fromJson(response, TripStatusResponse::class.java)
                    SharedPreferenceUtils(mBaseAppCompatActivity).setValue(TRIP_STATUS, tripStatusResponse.data?.tripStatus.toString())
                }else{
                    SharedPreferenceUtils(mBaseAppCompatActivity).setValue(TRIP_STATUS, TRIP_STOP_FLAG)
                }

                // set button state based on trip status
                setButtonBasedOnTripStatus()
                // Continuous updates begin after any successful response, whether the trip is
                // running or stopped. Fixes always move the marker but are only uploaded while the
                // trip is started.
                startLocationUpdate()
            }

            // On failure, the preference is left unchanged, the buttons keep their cached state
            // and location updates are not started.
            override fun onFailed(throwable: Throwable) {
                hideProgressDialog()
            }
        })
    }

    /**
     * A missing key defaults to TRIP_STOP_FLAG. Every other stored value, not just
     * TRIP_START_FLAG, shows End and hides Start.
     */
    private fun setButtonBasedOnTripStatus() {
        val tripStatus = SharedPreferenceUtils(mBaseAppCompatActivity).getStringValue(TRIP_STATUS,TRIP_STOP_FLAG)
        if(tripStatus == TRIP_STOP_FLAG){
            requireView().findViewById<Button>(R.id.buttonStartTrip).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.buttonEndTrip).visibility = View.GONE
        }else{
            requireView().findViewById<Button>(R.id.buttonStartTrip).visibility = View.GONE
            requireView().findViewById<Button>(R.id.buttonEndTrip).visibility = View.VISIBLE
        }
    }

    /**
     * No progress dialog is shown, and failures are ignored. The buttons and the stored status
     * change only after a successful server reply.
     */
    private fun callApiToStartEndTrip(tripStatus: String) {
        val tripStartEndRequest = TripStartEndRequest()
        val data = tripStartEndRequest.Data()
        data.userId = UserPreference.getInstance(mBaseAppCompatActivity).userData?.id.toString()
        data.status = tripStatus
        tripStartEndRequest.data = data
        val call = APIHelper.provideService(TripService::class.java).tripStartEndRequest(tripStartEndRequest)

        disposable = RxJava2ApiCallHelper.call(call, object : RxJava2APICallback<JsonObject> {
            override fun onSuccess(response: JsonObject) {
                val generalResponse: GeneralResponse = Gson().fromJson(response, GeneralResponse::class.java)
                if(generalResponse.status == SUCCESS){
                    val tripStartEndResponse = Gson().fromJson(response, TripStartEndResponse::class.java)
                    setStateBasedOnTripStatus(tripStartEndResponse)
                }
            }

            override fun onFailed(throwable: Throwable) {}
        })
    }

    /**
     * The status echoed in the response decides the new state, not the flag that was requested.
     * Anything other than TRIP_START_FLAG, including null data, is treated as a stop.
     */
    private fun setStateBasedOnTripStatus(tripStartEndResponse: TripStartEndResponse) {
        if(tripStartEndResponse.status == SUCCESS){
            if(tripStartEndResponse.data?.status == TRIP_START_FLAG){
                SharedPreferenceUtils(mBaseAppCompatActivity).setValue(TRIP_STATUS, TRIP_START_FLAG)
                requireView().findViewById<Button>(R.id.buttonStartTrip).visibility = View.GONE
                requireView().findViewById<Button>(R.id.buttonEndTrip).visibility = View.VISIBLE
                // start schedule job
                JobDispatcherUtils.startBackgroundJob(mBaseAppCompatActivity)
            }else{
                SharedPreferenceUtils(mBaseAppCompatActivity).setValue(TRIP_STATUS, TRIP_STOP_FLAG)
                requireView().findViewById<Button>(R.id.buttonStartTrip).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.buttonEndTrip).visibility = View.GONE
                // Stopping the job mirrors the start branch above.
                JobDispatcherUtils.stopBackgroundJob(mBaseAppCompatActivity)
            }
        }
    }

    private fun startLocationUpdate() {
        mFusedLocationHelper.requestContinuousLocation()
    }

    /**
     * Runs for each fix delivered by mFusedLocationHelper, roughly every UPDATE_INTERVAL.
     */
    override fun onLocationUpdate(location: Location) {
        showToast("Location update")
        //Place current location marker
        // Clearing removes every marker, so only the latest position is shown.
        mGoogleMap.clear()
        // Anchor (0.5, 0.5) centres the icon on the coordinate.
        mMarker = mGoogleMap.addMarker(MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_driver))
                .anchor(0.5f, 0.5f)
                .position(LatLng(location.latitude, location.longitude)))

        // set camera
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), ZOOM_LEVEL))

        // The preference is reread on every fix, so starting or ending a trip affects uploads from
        // the next fix onward without restarting location updates.
        val tripStatus = SharedPreferenceUtils(mBaseAppCompatActivity).getStringValue(TRIP_STATUS,TRIP_STOP_FLAG)
        if(tripStatus.equals(TRIP_START_FLAG)){
            callLocationAPI(location)
        }
    }

    /**
     * A fix that arrives while offline is dropped, not queued; only a toast is shown.
     */
    private fun callLocationAPI(location: Location) {
        // check network available or not
        if (!isNetworkAvailable(this)) {
            showNoNetworkToast()
            return
        }

        val userLocationRequest = UserLocationRequest()
        val data = userLocationRequest.Data()
        data.driver_id = UserPreference.getInstance(mBaseAppCompatActivity).userData?.id.toString()
        data.latitude = location.latitude.toString()
        data.longitude = location.longitude.toString()
        userLocationRequest.data = data
        val call = APIHelper.provideService(UserService::class.java).userLocationUpdate(userLocationRequest)

        // Each failed upload shows its own toast, so repeated failures can produce one toast per
        // fix.
        disposable = RxJava2ApiCallHelper.call(call, object : RxJava2APICallback<JsonObject> {
            override fun onSuccess(response: JsonObject) {
                hideProgressDialog()
                val generalResponse: GeneralResponse = Gson().fromJson(response, GeneralResponse::class.java)
                if(generalResponse.status == SUCCESS){
                }
            }

            override fun onFailed(throwable: Throwable) {
                hideProgressDialog()
                showToast(R.string.something_went_wrong)
            }
        })

    }

    /**
     * Animates the marker by moving its vertical anchor on each frame. Handler() binds to the
     * calling thread's looper, so this must run on a looper thread such as the main thread.
     */
    private fun setMarkerBounce(marker: Marker?) {
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val interpolator = BounceInterpolator()

        //Animator duration in ms
        val duration = 2000.toLong()

        //Start animation to move marker
        handler.post(object : Runnable {
            override fun run() {
                // Progress is measured from `start`, so frame timing jitter does not change the
                // curve.
                val elapsed = SystemClock.uptimeMillis() - start
                // t goes from 0 at the start to 1 after 2000 ms. For example, 1000 ms elapsed
                // gives t = 0.5.
                val t = elapsed.toFloat() / duration
                // At t = 0 the interpolation is 0, so v = 1 and the anchor y is 2.0, lifting the
                // icon one full height above its point. As the interpolation approaches 1, v falls
                // toward 0 and the icon settles onto the point. The max keeps v from going
                // negative.
                val v = Math.max(1 - interpolator.getInterpolation(t), 0f)

                marker?.setAnchor(0.5f, 1.0f + v)

                // Frames are posted about every 16 ms. Once v reaches 0, a fresh animation starts
                // with a new start time, so the bounce repeats with no stop condition in this
                // method.
                if (v > 0.0) handler.postDelayed(this, 16)
                else setMarkerBounce(marker)
            }
        })
    }
}
