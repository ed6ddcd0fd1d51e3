package io.github.quatenex.countdown;

import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The countdowns of one CountDownTask, at most one a view.
 */
public class CountDownTimers {

    public interface OnCountDownListener {
        void onTick(View view, long millisUntilFinished);

        void onFinish(View view);
    }

    private final Handler handler;
    private final Map<View, Timer> timers = new WeakHashMap<>();

    CountDownTimers(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts a countdown on the view, dropping the one it had.
     */
    void start(View view, long targetMillis, long intervalMillis, OnCountDownListener listener) {
        Timer timer = new Timer(view, targetMillis, intervalMillis, listener);
        Timer old = timers.put(view, timer);
        if (old != null) {
            handler.removeCallbacks(old);
        }
        handler.post(timer);
    }

    private class Timer implements Runnable {
        final View view;
        final long targetMillis, intervalMillis;
        final OnCountDownListener listener;
        boolean attached;

        Timer(View view, long targetMillis, long intervalMillis, OnCountDownListener listener) {
            this.view = view;
            this.targetMillis = targetMillis;
            this.intervalMillis = intervalMillis;
            this.listener = listener;
        }

        @Override
        public void run() {
            // A view taken off the screen after it was shown (e.g. its list got a new adapter) ends its countdown.
            if (attached && !ViewCompat.isAttachedToWindow(view)) {
                timers.remove(view);
                return;
            }
            attached = ViewCompat.isAttachedToWindow(view);
            long left = targetMillis - CountDownTask.elapsedRealtime();
            if (left <= 0) {
                timers.remove(view);
                listener.onFinish(view);
            } else {
                listener.onTick(view, left);
                handler.postDelayed(this, Math.min(intervalMillis, left));
            }
        }
    }
}
