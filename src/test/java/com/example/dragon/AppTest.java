/*
 * Base for the app's Robolectric tests. Before each test it starts a MockWebServer and points
 * Common.MIFENG_URL at it. The dispatcher decodes each posted form, records it in sent, and
 * answers from replies. Tests fill replies, drive the UI with find, click and text, and then use
 * waitFor or sent to poll the main looper until the server thread has seen the expected requests.
 */
package com.example.dragon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.dragon.common.Common;
import com.example.dragon.xmf.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Points the app at a MockWebServer that answers each action ("Orders&a=getList", with the list's status
 * appended when sent) from replies, and records every form the app posts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Runs on its own threads, so dispatch is called off the main thread.
     */
    protected final MockWebServer server = new MockWebServer();
    /**
     * The key is an action such as "Orders&a=getList", optionally followed by a status value. A
     * key with the status is tried before the bare action.
     */
    protected final Map<String, String> replies = new HashMap<>();
    /**
     * Appended from the server thread and read from the test thread; every access is guarded by
     * synchronized (sent).
     */
    protected final List<Map<String, String>> sent = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Map<String, String> form = new HashMap<>();
                try {
                // Splits the url-encoded body on & and then on the first =, decoding only the
                // value. A pair without = is skipped.
                for (String pair : request.getBody().readUtf8().split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
                }
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported, so this path only turns the checked exception
                    // into a test failure.
                    throw new AssertionError(e);
                }
                // Rebuilds the action from the c and a query parameters. This matches how the app
                // appends "Orders&a=getList" to a base that ends in "?c=".
                String action = request.getRequestUrl().queryParameter("c") + "&a=" + request.getRequestUrl().queryParameter("a");
                form.put("action", action);
                synchronized (sent) {
                    sent.add(form);
                }
                // A form without status looks up action + "null", which normally misses, so the
                // lookup falls back to the bare action.
                String reply = replies.get(action + form.get("status"));
                reply = reply != null ? reply : replies.get(action);
                // An unknown action gets a code-500 reply, so the app still receives a JSON body.
                return new MockResponse().setBody(reply != null ? reply : "{\"code\":500,\"message\":\"no reply\"}");
            }
        });
        server.start();
        // Any request the app builds from MIFENG_URL after this line goes to the mock server.
        Common.MIFENG_URL = server.url("/index.php").toString() + "?c=";
        System.setProperty("smssdk.url", Common.MIFENG_URL + "Sms&a=send");
        System.clearProperty("amap.location");
        // Matches the token that login() stores, so requests carry the same value either way.
        MainActivity.TOKEN = "tok";
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Call this before building an activity that reads the stored token.
     */
    protected void login() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("token", "tok").commit();
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass idles the main looper, so callbacks posted by network threads run before the
        // condition is checked again.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        // Throws an AssertionError, which ends the test.
        fail("timed out");
    }

    /** The last form posted for the action, waiting for it; count is how many such forms there must be. */
    protected Map<String, String> sent(final String action, final int count) throws Exception {
        // Cleared on each poll, so it holds only the matches from the latest scan.
        final List<Map<String, String>> found = new ArrayList<>();
        waitFor(() -> {
            found.clear();
            synchronized (sent) {
                for (Map<String, String> form : sent) if (form.get("action").equals(action)) found.add(form);
            }
            return found.size() >= count;
        });
        // Returns the newest match, even when more than count forms were posted.
        return found.get(found.size() - 1);
    }

    /** The view with that id in root, an Activity, a Dialog or a View. */
    protected static View find(Object root, int id) {
        // Any root that is neither an Activity nor a Dialog is cast to View, so other types throw
        // ClassCastException.
        if (root instanceof Activity) return ((Activity) root).findViewById(id);
        return root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
    }

    protected static String text(Object root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    protected static void click(Object root, int id) {
        find(root, id).performClick();
        // Idling the looper after the click lets the handlers that the click posted run before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent started(Activity activity) {
        // Pops the intent, so a second call returns the next one or null.
        return shadowOf(activity).getNextStartedActivity();
    }
}
