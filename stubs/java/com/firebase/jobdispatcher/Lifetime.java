// Stand-in for Firebase JobDispatcher's Lifetime (com.firebase.jobdispatcher). This stand-in keeps
// jobs only while the process lives, whichever is chosen.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int UNTIL_NEXT_BOOT = 1;
    public static final int FOREVER = 2;

    private Lifetime() {}
}
