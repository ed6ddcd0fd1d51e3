/*
 * Keeps at most one countdown per view. Each countdown posts itself on the handler and reschedules
 * after every tick until its target time passes. It listens to its view's attach state, so it is
 * rescheduled when the view is attached and its pending posts are removed when the view is
 * detached. The timers map links a view to its running Timer, so that cancel and start can stop
 * the old one.
 */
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

    /**
     * onTick receives a positive number of milliseconds left; onFinish is called once, after the
     * view's timer has been removed and stopped.
     */
    public interface OnCountDownListener {
        void onTick(View view, long millisUntilFinished);

        void onFinish(View view);
    }

    /**
     * Every post, reschedule and removal goes through this handler; CountDownTask supplies one on
     * the main looper.
     */
    private final Handler handler;
    private final Map<View, Timer> timers = new WeakHashMap<>();

    CountDownTimers(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts a countdown on the view, dropping the one it had. It runs only while the view is attached to a
     * window: it pauses when the view is detached and goes on when it is attached again.
     */
    void start(View view, long targetMillis, long intervalMillis, OnCountDownListener listener) {
        Timer timer = new Timer(view, targetMillis, intervalMillis, listener);
        // Stopping the old timer before storing the new one removes its pending posts and its
        // attach listener, so two chains never tick the same view.
        cancel(view);
        timers.put(view, timer);
        view.addOnAttachStateChangeListener(timer);
        // A detached view gets its first run from onViewAttachedToWindow instead.
        if (ViewCompat.isAttachedToWindow(view)) {
            handler.post(timer);
        }
    }

    void cancel(View view) {
        Timer old = timers.remove(view);
        if (old != null) {
            old.stop();
        }
    }

    private class Timer implements Runnable, View.OnAttachStateChangeListener {
        final View view;
        final long targetMillis, intervalMillis;
        final OnCountDownListener listener;

        Timer(View view, long targetMillis, long intervalMillis, OnCountDownListener listener) {
            this.view = view;
            this.targetMillis = targetMillis;
            this.intervalMillis = intervalMillis;
            this.listener = listener;
        }

        void stop() {
            handler.removeCallbacks(this);
            view.removeOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // The pending post is removed first, so a view that is attached again does not end up
            // with two scheduling chains.
            handler.removeCallbacks(this);
            handler.post(this);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Guards against a post that was already queued when the view was detached.
            if (!ViewCompat.isAttachedToWindow(view)) {
                return;
            }
            long left = targetMillis - CountDownTask.elapsedRealtime();
            if (left <= 0) {
                // The map entry and the listener are cleared before onFinish, so a listener that
                // starts a new countdown on the same view from onFinish is not removed afterwards.
                timers.remove(view);
                stop();
                listener.onFinish(view);
            } else {
                listener.onTick(view, left);
                // The delay is capped at the time left, so the last run lands on the target: with
                // 2500 ms left and a 1000 ms interval, ticks show 2500, 1500 and 500, then a 500
                // ms delay leads to onFinish.
                handler.postDelayed(this, Math.min(intervalMillis, left));
            }
        }
    }
}
