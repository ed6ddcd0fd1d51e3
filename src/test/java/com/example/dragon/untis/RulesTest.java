/*
 * Checks under Robolectric that CountDownTask keeps one countdown per view and stops ticking a
 * view while it is detached. It also pins the results of the date parsing and formatting helpers,
 * the two time calculations in Utils and the distance string from Zuobiao.
 */
package com.example.dragon.untis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.github.quatenex.countdown.CountDownTask;
import io.github.quatenex.countdown.CountDownTimers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The countdown library and the time and distance conversions. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void aViewGivenANewCountdownDropsItsOldOne() {
        final List<String> events = new ArrayList<>();
        CountDownTimers.OnCountDownListener listener = new CountDownTimers.OnCountDownListener() {
            @Override
            public void onTick(View view, long millisUntilFinished) {
                // Ticks are logged as tag and whole seconds left; integer division makes 1500 ms
                // read as 1.
                events.add(view.getTag() + ":" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish(View view) {
                events.add(view.getTag() + ":done");
            }
        };
        ViewGroup screen = (ViewGroup) Robolectric.setupActivity(Activity.class).getWindow().getDecorView();
        View a = new View(screen.getContext()), b = new View(screen.getContext()), never = new View(screen.getContext());
        a.setTag("a");
        b.setTag("b");
        never.setTag("never");
        screen.addView(a);
        screen.addView(b);
        CountDownTask task = CountDownTask.create();
        long now = CountDownTask.elapsedRealtime();
        // The later 2000 ms call on a replaces its 5000 ms one. The view never is not attached to
        // the window, so it logs nothing.
        task.until(a, now + 5000, 1000, listener).until(b, now + 1500, 1000, listener).until(a, now + 2000, 1000, listener)
                .until(never, now + 1000, 1000, listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // b starts with 1500 ms and a with 2000 ms, so they tick 1 and 2. A second later they tick
        // 0 (500 ms) and 1 (1000 ms), then b finishes before a.
        assertEquals("[b:1, a:2, b:0, a:1, b:done, a:done]", events.toString());

        // Detached, a countdown pauses; attached again, it goes on from the time left.
        events.clear();
        // Starts with 6500 ms left: a:6 at once and a:5 after one second, when a is removed. No
        // ticks come while it is off the window. Re-attached two seconds later it ticks a:3, which
        // counts against the first deadline, then runs on to done.
        task.until(a, CountDownTask.elapsedRealtime() + 6500, 1000, listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.removeView(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.addView(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[a:6, a:5, a:3, a:2, a:1, a:0, a:done]", events.toString());
    }

    @Test
    public void timeAndDistanceConversions() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 14, 7, 9);
        // Both parsers must give epoch millis in the default time zone, with milliseconds zero, as
        // the cleared Calendar does.
        assertEquals(c.getTimeInMillis(), DateUtils.getStringToDate("2024-03-05 14:07:09"));
        assertEquals(c.getTimeInMillis(), DateUtils.getStringToDate2("2024-03-05 14:07:09"));
        // getStrTime takes whole seconds as a string, and its output drops the seconds field.
        assertEquals("2024-03-05 14:07", DateUtils.getStrTime(c.getTimeInMillis() / 1000 + ""));
        assertEquals(2.5, Utils.getoverTIme("12600", "3600"), 1e-9);
        // The expected 100 is 1700000100900 ms cut to 1700000100 s, minus 1700000000 s; the 900 ms
        // are lost.
        assertEquals(100, Utils.jishi(1700000100900L, 1700000000L));
        // zhuanhuan measures from these static fields, so they must be set first.
        Zuobiao.lat = 30.5;
        Zuobiao.lng = 114.3;
        assertEquals("0.0km", Zuobiao.zhuanhuan("30.5", "114.3"));
        // 0.1 degree of longitude at latitude 30.5 is about 111.3 km × cos 30.5° × 0.1 ≈ 9.59 km,
        // shown with one decimal.
        assertEquals("9.6km", Zuobiao.zhuanhuan("30.5", "114.4"));
    }
}
