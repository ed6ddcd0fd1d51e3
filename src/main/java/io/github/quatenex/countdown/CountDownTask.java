package io.github.quatenex.countdown;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

/**
 * Drives countdowns of many views on the main thread. Targets are on the elapsedRealtime() clock.
 */
public class CountDownTask {
    private final CountDownTimers timers = new CountDownTimers(new Handler(Looper.getMainLooper()));

    public static CountDownTask create() {
        return new CountDownTask();
    }

    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Counts down on the view until targetMillis, calling onTick every intervalMillis and onFinish at the end.
     * A view given a new countdown drops its old one; a countdown pauses while its view is detached.
     */
    public CountDownTask until(View view, long targetMillis, long intervalMillis, CountDownTimers.OnCountDownListener listener) {
        timers.start(view, targetMillis, intervalMillis, listener);
        return this;
    }

    /** Drops the view's countdown, if it has one. */
    public void cancel(View view) {
        timers.cancel(view);
    }
}
