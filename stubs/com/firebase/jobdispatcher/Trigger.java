// Replacement for Firebase JobDispatcher (Google Play scheduling, not served here): a window, in
// seconds from now (for a recurring job, from each run), in which the job runs.
package com.firebase.jobdispatcher;

public class Trigger {

    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    /**
     * Bounds are not checked here; the library throws on bad ones.
     */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd);
    }
}
