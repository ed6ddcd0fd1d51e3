package com.example.dragon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.dragon.xmf.ShanActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, with Robolectric as its host: ShanActivity, then every activity that
 * is started, printing each one's class and the texts it shows. Runs for -Dseconds=N (default 5) seconds;
 * -Dtoken=T starts it as after the guide and a login that kept the token T.
 * Run with: mvn -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), ShanActivity.class);
        if (System.getProperty("token") != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putBoolean("isFirstIn", false)
                    .putString("token", System.getProperty("token")).commit();
        }
        Activity activity = show(intent);
        for (long second = 0; second < Long.getLong("seconds", 5); second++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                activity = show(next);
            }
        }
        System.out.println("still showing: " + texts(activity.getWindow().getDecorView(), new StringBuilder()));
    }

    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(type.getSimpleName() + ": " + texts(activity.getWindow().getDecorView(), new StringBuilder()));
        return activity;
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
