/*
 * Schedules and cancels a recurring LocationUpdateJobService job through Firebase JobDispatcher
 * backed by Google Play services; the shared tag is what ties a cancel call to the job an earlier
 * start scheduled.
 */
package com.prilavo.driver.android.util

import android.content.Context
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.JobTrigger
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.Trigger
import com.prilavo.driver.android.jobservice.LocationUpdateJobService

class JobDispatcherUtils {

    companion object {

        fun startBackgroundJob(context: Context) {
            val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))
            // Recurring with FOREVER lifetime, the job repeats every window and survives reboots.
            val myJob = dispatcher.newJobBuilder()
                    .setService(LocationUpdateJobService::class.java)
                    .setTag("my-unique-tag")
                    .setRecurring(true)
                    .setLifetime(Lifetime.FOREVER)
                    .setTrigger(periodicTrigger(10, 2))
                    .build()
            dispatcher.mustSchedule(myJob)
        }

        fun stopBackgroundJob(context: Context) {
            val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))
            dispatcher.cancel("my-unique-tag")
        }

        fun periodicTrigger(frequency: Int, tolerance: Int): JobTrigger {
            // Window opens tolerance seconds before the period ends: frequency 10, tolerance 2
            // gives a run between 8 and 10 seconds.
            val start = frequency - tolerance
            return Trigger.executionWindow(start, frequency)
        }

    }
}
