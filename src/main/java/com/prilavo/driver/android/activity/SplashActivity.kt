/*
 * Shows the splash layout for three seconds, then routes by the stored login flag. A logged-out
 * user gets FirebaseInstanceIDService started and the login screen, and a logged-in user goes
 * straight to the dashboard. The splash finishes itself in both cases, and leaving early cancels
 * the pending route.
 */
package com.prilavo.driver.android.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.prilavo.driver.android.R
import com.prilavo.driver.android.base.BaseAppCompatActivity
import com.prilavo.driver.android.fcm.FirebaseInstanceIDService
import com.prilavo.driver.android.util.UserPreference

class SplashActivity : BaseAppCompatActivity() {

    private val TAG = SplashActivity::class.java.simpleName

    /**
     * Delay in milliseconds: 3000 ms is 3 seconds.
     */
    private val TIMER: Long = 3000

    /**
     * Created with the activity on the main thread, so the delayed route runs there.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intializeComponents()
    }

    private fun intializeComponents() {
        handler.postDelayed({
            if (!UserPreference.getInstance(this@SplashActivity).isUserLogin) {
                // The service is started only on the logged-out path, before login is shown.
                startService(Intent(mBaseAppCompatActivity, FirebaseInstanceIDService::class.java))
                startActivity(LoginActivity.getActivityIntent(mBaseAppCompatActivity))
                finish()
            } else {
                startActivity(DashboardActivity.getActivityIntent(mBaseAppCompatActivity))
                finish()
            }
        }, TIMER)
    }

    // Leaving the splash before the delay ends drops the pending screen change.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_splash
    }
}
