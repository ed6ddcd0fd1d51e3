/*
 * Covers the entry screens. The splash waits two seconds, then opens the guide or the main screen
 * by the isFirstIn flag in the userInfo preferences. The guide's last page clears that flag and
 * opens login. Login and password reset post their forms and act only on a code 200 reply. The web
 * page loads the agreement and steps back through WebView history before it finishes.
 */
package com.example.dragon.xmf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.example.dragon.AppTest;
import com.example.dragon.common.Common;
import com.example.dragon.untis.TimeButton;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Splash, guide, login, password reset and the web page. */
public class StartTest extends AppTest {
    /**
     * The same preferences file, in private mode, that the app reads the flag from and writes the
     * token to.
     */
    private final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);

    @Test
    public void splashOpensGuideOnFirstLaunchAndMainAfter() {
        for (boolean first : new boolean[]{true, false}) {
            // commit() writes at once, so the flag is stored before the splash reads it.
            sp.edit().putBoolean("isFirstIn", first).commit();
            ShanActivity splash = Robolectric.buildActivity(ShanActivity.class).setup().get();
            // Nothing is started at 1900 ms, and the target is started by 2000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
            assertNull(started(splash));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(first ? YindaoActivity.class.getName() : MainActivity.class.getName(), started(splash).getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void guideShowsThreePagesAndItsButtonClearsTheFirstRunFlag() {
        YindaoActivity guide = Robolectric.buildActivity(YindaoActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.in_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last page without animation and lays it out, so its button can be found
        // inside the pager.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        click(pager, R.id.bb);
        assertFalse(sp.getBoolean("isFirstIn", true));
        assertEquals(LoginActivity.class.getName(), started(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void loginKeepsTheTokenAndOpensMainOnlyOn200() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_phone)).setText("13812345678");
        ((EditText) login.findViewById(R.id.user_pass)).setText("secret");
        // A 400 reply must toast its message and start nothing; the form carries mob and pass.
        replies.put("User&a=login", "{\"code\":400,\"message\":\"密码错误\"}");
        click(login, R.id.login);
        Map<String, String> form = sent("User&a=login", 1);
        assertEquals("13812345678", form.get("mob"));
        assertEquals("secret", form.get("pass"));
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(login));

        replies.put("User&a=login", "{\"code\":200,\"message\":\"ok\",\"datas\":{\"token\":\"abc\"}}");
        click(login, R.id.login);
        waitFor(login::isFinishing);
        // On 200 the token is kept both in preferences and in the static MainActivity.TOKEN.
        assertEquals("abc", sp.getString("token", ""));
        assertEquals("abc", MainActivity.TOKEN);
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());

        click(login, R.id.forget);
        assertEquals(ResetPasswordActivity.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void resetPasswordSendsTheCodeThenResetsOnlyOn200() throws Exception {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.user_phone)).setText("13812345678");
        TimeButton timeButton = (TimeButton) reset.findViewById(R.id.timeButton);
        // The code request posts mob. The button then disables itself and counts down from 60s.
        click(reset, R.id.timeButton);
        assertEquals("13812345678", sent("Sms&a=send", 1).get("mob"));
        assertFalse(timeButton.isEnabled());
        assertEquals("60s", timeButton.getText().toString());
        // A second past the countdown, the button is enabled again with its first label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(timeButton.isEnabled());
        assertEquals("获取验证码", timeButton.getText().toString());

        ((EditText) reset.findViewById(R.id.user_code)).setText("1234");
        ((EditText) reset.findViewById(R.id.user_pass)).setText("new");
        replies.put("User&a=resetPassword", "{\"code\":400,\"message\":\"验证码错误\"}");
        click(reset, R.id.zhuce);
        // The reset form carries the code as sms and the new password as pass.
        Map<String, String> form = sent("User&a=resetPassword", 1);
        assertEquals("1234", form.get("sms"));
        assertEquals("new", form.get("pass"));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());

        replies.put("User&a=resetPassword", "{\"code\":200,\"message\":\"重置成功\"}");
        click(reset, R.id.zhuce);
        waitFor(reset::isFinishing);
        // A successful reset goes back to LoginActivity.
        assertEquals(LoginActivity.class.getName(), started(reset).getComponent().getClassName());
        // A fresh screen is built because the previous one has finished.
        ResetPasswordActivity back = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        click(back, R.id.rback);
        assertTrue(back.isFinishing());
    }

    @Test
    public void loginOpensTheAgreementPageAndBackWalksItsHistory() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.agreement);
        // Built from the very intent login started, so whatever that intent carries reaches the
        // page.
        UserWebActivity web = Robolectric.buildActivity(UserWebActivity.class, started(login)).setup().get();
        WebView view = (WebView) web.findViewById(R.id.userweb);
        assertEquals("用户协议", text(web, R.id.titleTV));
        assertEquals(Common.MIFENG_URL + "User&a=agreement", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).setCanGoBack(true);
        // The back key calls goBack once while history remains, and the page stays open.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(view).setCanGoBack(false);
        // The on-screen back control closes the page.
        click(web, R.id.backLayout);
        assertTrue(web.isFinishing());
    }
}
