// Stand-in for Firebase JobDispatcher's JobTrigger (com.firebase.jobdispatcher): an execution window in seconds.
package com.firebase.jobdispatcher;

public final class JobTrigger {
    private final int windowStart;
    private final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public int getWindowStart() { return windowStart; }
    public int getWindowEnd() { return windowEnd; }
}
