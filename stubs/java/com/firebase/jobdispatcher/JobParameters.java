// Stand-in for Firebase JobDispatcher's JobParameters (com.firebase.jobdispatcher).
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getTag();
}
