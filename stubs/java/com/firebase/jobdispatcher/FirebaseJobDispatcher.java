// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (com.firebase.jobdispatcher).
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Throws IllegalStateException here; the library throws ScheduleFailedException instead.
     */
    public void mustSchedule(Job job) {
        if (!driver.schedule(job)) throw new IllegalStateException("Job not scheduled: " + job.getTag());
    }

    public void cancel(String tag) {
        driver.cancel(tag);
    }
}
