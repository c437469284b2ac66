// Stand-in for Firebase JobDispatcher's GooglePlayDriver (com.firebase.jobdispatcher): runs jobs on the
// main looper in this process instead of through Google Play services.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayDriver implements Driver {
    /** Scheduled jobs by tag, shared by all drivers; touched on the main thread only. */
    private static final Map<String, Runnable> JOBS = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GooglePlayDriver(Context context) {}

    @Override
    public boolean schedule(Job job) {
        if (job.getTag() == null || job.getService() == null) return false;
        long delayMs = job.getTrigger().getWindowStart() * 1000L;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (JOBS.get(job.getTag()) != this) return;
                if (!job.isRecurring()) JOBS.remove(job.getTag());
                try {
                    job.getService().getDeclaredConstructor().newInstance().onStartJob(job);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                if (JOBS.get(job.getTag()) == this) handler.postDelayed(this, delayMs);
            }
        };
        JOBS.put(job.getTag(), run);
        handler.postDelayed(run, delayMs);
        return true;
    }

    @Override
    public void cancel(String tag) {
        JOBS.remove(tag);
    }
}
