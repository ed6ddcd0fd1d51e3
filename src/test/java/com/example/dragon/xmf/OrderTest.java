/*
 * Exercises the order flow through MainActivity, MapActivity and ConfirmOrderActivity under
 * Robolectric. Location fixes come from the system property amap.location; without it the screen
 * shows a failed fix and refuses to submit. The helpers log in and build the main screen, find a
 * fragment by type, fill in name and phone and press submit, and fetch the newest dialog after
 * draining the main looper. The tests cover tab switching, including after recreation, the extras
 * handed to the confirm screen, field checks, fee and map-address rules, and the form posted on
 * confirm.
 */
package com.example.dragon.xmf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.example.dragon.AppTest;
import com.example.dragon.fragment.OrderFragment;
import com.example.dragon.fragment.OrdersFragment;
import com.example.dragon.untis.Zuobiao;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main screen, placing an order, choosing the address and confirming the order. */
public class OrderTest extends AppTest {
    /**
     * One fix is latitude, longitude, then four address parts that the screen joins into a single
     * label.
     */
    private static final String FIX = "30.5,114.3,武汉市,洪山区,珞喻路,1号";

    private MainActivity main() {
        // Without a token MainActivity hands off to login and finishes, so the login must come
        // before building it.
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during setup run before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Fragment fragment(MainActivity main, Class<?> type) {
        // Returns the first fragment of the type and fails with an AssertionError naming it if
        // none is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError(type);
    }

    private static void fill(MainActivity main, String name, String tel) {
        ((EditText) main.findViewById(R.id.nameEdit)).setText(name);
        ((EditText) main.findViewById(R.id.telEdit)).setText(tel);
        click(main, R.id.submitBtn);
    }

    private static Dialog dialog() {
        // Draining first makes a dialog opened by the preceding click the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void mainOpensLoginWithoutTokenAndItsTabsSwitchFragments() {
        // Built before login(), so it goes to LoginActivity and finishes.
        MainActivity noToken = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), started(noToken).getComponent().getClassName());
        assertTrue(noToken.isFinishing());

        MainActivity main = main();
        assertEquals("tok", MainActivity.TOKEN);
        assertTrue(fragment(main, OrderFragment.class).isVisible());
        assertFalse(fragment(main, OrdersFragment.class).isVisible());
        click(main, R.id.rb_seconde);
        assertTrue(fragment(main, OrdersFragment.class).isVisible());
        assertFalse(fragment(main, OrderFragment.class).isVisible());
        click(main, R.id.rb_first);
        assertTrue(fragment(main, OrderFragment.class).isVisible());
        click(main, R.id.helpText);
        assertEquals(ProblemActivity.class.getName(), started(main).getComponent().getClassName());

        // After switching to orders and recreating, there must still be exactly two fragments with
        // the orders tab shown. This shows that the restored fragments are reused and not added
        // again.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.rb_seconde);
        MainActivity recreated = controller.recreate().get();
        assertEquals(2, recreated.getSupportFragmentManager().getFragments().size());
        assertTrue(fragment(recreated, OrdersFragment.class).isVisible());
        assertFalse(fragment(recreated, OrderFragment.class).isVisible());
        click(recreated, R.id.rb_first);
        assertTrue(fragment(recreated, OrderFragment.class).isVisible());
        assertFalse(fragment(recreated, OrdersFragment.class).isVisible());
    }

    @Test
    public void placingAnOrderSendsTheFormToConfirm() {
        // Set before main() so the fix is there when the screen starts.
        System.setProperty("amap.location", FIX);
        MainActivity main = main();
        // The label joins city, district, street and number, and the latitude also lands in the
        // static Zuobiao.lat.
        assertEquals("武汉市洪山区珞喻路1号", text(main, R.id.oradressText));
        assertEquals(30.5, Zuobiao.lat, 0);

        click(main, R.id.fee_linear);
        Dialog fee = dialog();
        // The second fee option gives 20.
        click(fee, R.id.two_rb);
        click(fee, R.id.succText);
        assertEquals("20", text(main, R.id.fee_text));

        // The notice dialog is confirmed unchanged; the matter extra asserted below holds the
        // fee-rule text.
        click(main, R.id.attention_text);
        click(dialog(), R.id.osuccText);
        click(main, R.id.remind_relat);
        Dialog remark = dialog();
        // The remark typed here is sent twice, as both remind and message.
        assertEquals("订单备注", text(remark, R.id.att_Text));
        ((EditText) remark.findViewById(R.id.att_Edit)).setText("带伞");
        click(remark, R.id.osuccText);

        click(main, R.id.timeRat);
        AlertDialog pick = (AlertDialog) dialog();
        // Goes custom frame → the picker's vertical layout → its second child, the row after the
        // top line → its first picker, the year.
        NumberPicker years = (NumberPicker) ((ViewGroup) ((ViewGroup) ((ViewGroup) pick.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(1)).getChildAt(0);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + 1, years.getMaxValue());
        // With no wheel moved, each NumberPicker sits at its range minimum. The expected text
        // therefore shows that the app's range starts today at 09:00.
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String picked = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 09:00";
        assertEquals(picked, text(main, R.id.date_text));

        fill(main, "张三", "13812345678");
        IntentForResult confirm = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.intent.getComponent().getClassName());
        Intent i = confirm.intent;
        // Extras in order: name, mobile, worktime, fee, matter, remind, message, lng, lat, and
        // address, which is read as a CharSequence.
        assertEquals("张三|13812345678|" + picked + "|20|起步价50元/2小时,超出加收20元/小时|带伞|带伞|114.3|30.5|武汉市洪山区珞喻路1号",
                i.getStringExtra("name") + "|" + i.getStringExtra("mobile") + "|" + i.getStringExtra("worktime") + "|"
                        + i.getStringExtra("fee") + "|" + i.getStringExtra("matter") + "|" + i.getStringExtra("remind") + "|"
                        + i.getStringExtra("message") + "|"
                        + i.getStringExtra("lng") + "|" + i.getStringExtra("lat") + "|" + i.getCharSequenceExtra("address"));
    }

    @Test
    public void submitIsRefusedWithoutLocationOrWithIncompleteOrMalformedFields() {
        MainActivity main = main();
        // With no fix the label reads 定位失败, and submit only toasts a request to restart.
        assertEquals("定位失败", text(main, R.id.oradressText));
        fill(main, "张三", "13812345678");
        assertEquals("请重新启动app", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        System.setProperty("amap.location", FIX);
        main = main();
        // An empty name or phone is caught first. The phone pattern then rejects a 160 prefix but
        // accepts 138.
        fill(main, "", "13812345678");
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        fill(main, "张三", "");
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        fill(main, "张三", "16012345678");
        assertEquals("手机号各式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        fill(main, "张三", "13812345678");
        Intent confirm = shadowOf(main).getNextStartedActivityForResult().intent;
        // With no time or fee chosen, worktime defaults to "1" and fee to "0".
        assertEquals("1", confirm.getStringExtra("worktime"));
        assertEquals("0", confirm.getStringExtra("fee"));
    }

    @Test
    public void sentFeeIsTheConfirmedOneAndAnEmptyMapAddressKeepsTheLabel() {
        System.setProperty("amap.location", FIX);
        MainActivity main = main();
        click(main, R.id.fee_linear);
        Dialog fee = dialog();
        // The third option takes the fee from the text field.
        click(fee, R.id.three_rb);
        ((EditText) fee.findViewById(R.id.fee_Edit)).setText("35");
        click(fee, R.id.succText);
        assertEquals("35", text(main, R.id.fee_text));
        click(main, R.id.fee_linear);
        fee = dialog();
        click(fee, R.id.three_rb);
        // Cancelling after picking another option keeps the confirmed 35.
        click(fee, R.id.canleText);
        assertEquals("35", text(main, R.id.fee_text));

        click(main, R.id.orderAdressRelat);
        Intent map = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // An empty Mapaddress leaves the label as it was, yet the returned coordinates are still
        // taken, as the sent 1.5 and 2.5 show.
        shadowOf(main).receiveResult(map, 0, new Intent().putExtra("Mapaddress", "").putExtra("lng", "1.5").putExtra("lat", "2.5"));
        assertEquals("武汉市洪山区珞喻路1号", text(main, R.id.oradressText));
        click(main, R.id.orderAdressRelat);
        map = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(map, 0, new Intent().putExtra("Mapaddress", "中山路8号").putExtra("lng", "1.5").putExtra("lat", "2.5"));
        assertEquals("中山路8号", text(main, R.id.oradressText));
        fill(main, "张三", "13812345678");
        Intent confirm = shadowOf(main).getNextStartedActivityForResult().intent;
        // The fee sent is the confirmed 35, not the choice that was cancelled.
        assertEquals("35|1.5|2.5", confirm.getStringExtra("fee") + "|" + confirm.getStringExtra("lng") + "|" + confirm.getStringExtra("lat"));
    }

    @Test
    public void mapListsEachNewStreetAndReturnsTheTappedOne() {
        // Three fixes. The second shares its street with the first, so only two rows are listed.
        System.setProperty("amap.location", FIX + ";30.6,114.4,武汉市,洪山区,珞喻路,3号;30.7,114.5,武汉市,武昌区,中山路,8号");
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Runs the looper long enough for all the fixes to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        RecyclerView list = (RecyclerView) map.findViewById(R.id.addressRecycle);
        assertEquals(2, list.getAdapter().getItemCount());
        // The tapped row returns street and number only, its own coordinates, and result code 0.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(map.isFinishing());
        assertEquals(0, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals("中山路8号|114.5|30.7", result.getStringExtra("Mapaddress") + "|" + result.getStringExtra("lng") + "|" + result.getStringExtra("lat"));
    }

    @Test
    public void confirmPostsTheOrderAndResultOneShowsTheOrdersTab() throws Exception {
        // Mirrors what MainActivity sends; the address goes in as a CharSequence because that is
        // how it is read.
        Intent intent = new Intent().putExtra("name", "张三").putExtra("worktime", "1").putExtra("mobile", "13812345678")
                .putExtra("address", (CharSequence) "珞喻路1号").putExtra("fee", "20").putExtra("matter", "")
                .putExtra("remind", "带伞").putExtra("message", "带伞").putExtra("lng", "114.3").putExtra("lat", "30.5");
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        // worktime "1" is shown as departing now.
        assertTrue(text(confirm, R.id.confirmText).contains("出发时间：现在"));
        replies.put("Orders&a=add", "{\"code\":401,\"message\":\"请登录\"}");
        click(confirm, R.id.confirmBtn);
        Map<String, String> form = sent("Orders&a=add", 1);
        // The TreeMap sorts the keys so the check does not depend on form order; the endpoint
        // shows up under the action key.
        assertEquals("{action=Orders&a=add, address=珞喻路1号, fee=20, lat=30.5, lng=114.3, matter=, message=带伞, mobile=13812345678, "
                + "name=张三, remind=带伞, token=tok, worktime=1}", new java.util.TreeMap<>(form).toString());
        // A non-200 reply only toasts its message, and the screen stays open.
        waitFor(() -> "请登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
        replies.put("Orders&a=add", "{\"code\":200,\"message\":\"下单成功\"}");
        click(confirm, R.id.confirmBtn);
        waitFor(confirm::isFinishing);
        // On 200 the screen finishes with result code 1.
        assertEquals(1, shadowOf(confirm).getResultCode());

        System.setProperty("amap.location", FIX);
        MainActivity main = main();
        fill(main, "张三", "13812345678");
        // Result code 1 from the confirm screen makes main show the orders tab.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(main, OrdersFragment.class).isVisible());
    }
}
