// Stand-in for Firebase JobDispatcher's Driver (com.firebase.jobdispatcher): the scheduler behind the dispatcher.
package com.firebase.jobdispatcher;

public interface Driver {
    /** Returns false when the job can't be scheduled. */
    boolean schedule(Job job);

    void cancel(String tag);
}
