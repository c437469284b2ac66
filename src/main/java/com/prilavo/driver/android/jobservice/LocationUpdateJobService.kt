/*
 * Job service whose start and stop callbacks only log the current time.
 */
package com.prilavo.driver.android.jobservice

import android.util.Log
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService

class LocationUpdateJobService : JobService() {

    override fun onStopJob(job: JobParameters?): Boolean {
        Log.d("STOP JOB", "onStopJob: " + System.currentTimeMillis())
        return false
    }

    override fun onStartJob(job: JobParameters?): Boolean {
        Log.d("START JOB", "onStopJob: " + System.currentTimeMillis())
        // False reports that no work continues, so the job counts as finished at once.
        return false
    }

}
