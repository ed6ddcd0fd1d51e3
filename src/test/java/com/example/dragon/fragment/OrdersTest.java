/*
 * Tests the four order pages of MainActivity's orders tab against the mock server's getList
 * replies. page logs in, opens the tab, moves the ViewPager to a page and waits until its
 * RecyclerView has laid out the expected rows. Each test builds orders with order(), registers
 * them under the page index with reply(), and then checks row texts, countdowns, button actions
 * and the forms the app posts. rebind calls onBindViewHolder directly to simulate a row being
 * recycled onto another order, so the tests can check that old state does not leak into it.
 */
package com.example.dragon.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.dragon.AppTest;
import com.example.dragon.untis.Zuobiao;
import com.example.dragon.xmf.CommentActivity;
import com.example.dragon.xmf.MainActivity;
import com.example.dragon.xmf.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The four order lists under the 订单 tab, as the server's getList fills them. */
@Config(qualifiers = "w400dp-h3000dp")
public class OrdersTest extends AppTest {
    /**
     * Set by page(); fragment() and the tests read it afterwards.
     */
    private MainActivity main;

    /**
     * All times are Unix seconds. For status 0 and 5, put with null removes the "driver" key, so
     * those orders carry no driver object.
     */
    private static JSONObject order(String id, int status) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONObject driver = new JSONObject().put("driver_id", "7").put("name", "李师傅").put("avatar", "")
                .put("phone", "13900000000").put("stars", "4").put("lng", "114.3").put("lat", "30.6");
        return new JSONObject().put("orders_id", id).put("orderno", "NO" + id).put("name", "张三")
                .put("mobile", "13812345678").put("address", "珞喻路" + id + "号").put("fee", "0").put("fare", "50")
                .put("lng", "114.3").put("lat", "30.5").put("type", "1").put("status", "" + status)
                .put("worktime", "" + now).put("ordertime", "" + now).put("addtime", "" + now).put("iscomment", "0")
                .put("driver", status == 0 || status == 5 ? null : driver);
    }

    /**
     * The key ends in the page index, and the dispatcher matches it against the status the app
     * posts. So page n is answered only when the app sends status n.
     */
    private void reply(int list, JSONObject... orders) {
        replies.put("Orders&a=getList" + list, "{\"code\":200,\"message\":\"ok\",\"datas\":{\"num\":" + orders.length
                + ",\"list\":" + new JSONArray(Arrays.asList(orders)) + "}}");
    }

    /** Opens the 订单 tab on the given page and waits for its list to show count rows. */
    private RecyclerView page(int index, final int count) throws Exception {
        login();
        // The token stored by login() must be in place before setup runs onCreate.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the orders tab, whose ViewPager holds the four pages.
        click(main, R.id.rb_seconde);
        ((ViewPager) main.findViewById(R.id.mordersViewpage)).setCurrentItem(index, false);
        return rows(index, count);
    }

    private RecyclerView rows(int index, final int count) throws Exception {
        final Fragment page = fragment(index);
        waitFor(() -> {
            RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.servierRecycle);
            // Advancing the clock 20 ms on each poll lets layout passes and countdown ticks run
            // while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Requires both the adapter count and the laid-out children, so a reply that has
            // arrived but is not yet drawn keeps the wait going.
            return list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count;
        });
        return (RecyclerView) page.getView().findViewById(R.id.servierRecycle);
    }

    private Fragment fragment(int index) {
        return ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.mordersViewpage)).getAdapter()).getItem(index);
    }

    private static View row(RecyclerView list, int position) {
        // Returns null for a position that is not laid out, which would throw here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Binds the row at position again, as when it is recycled, to the order at another position. */
    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder rebind(RecyclerView list, int position, int other) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Binds the order at other onto the existing holder without any layout pass, as
        // RecyclerView does when it reuses a row.
        list.getAdapter().onBindViewHolder(holder, other);
        return holder;
    }

    /** Pulls the list to refresh, as the gesture does. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Reads the private listener field by reflection, because Robolectric cannot perform the
        // swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) only shows the spinner and does not call the listener, so onRefresh
        // is called by hand next.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private long fetches(String status) {
        synchronized (sent) {
            // Counts only getList requests whose posted status equals the given page index.
            return sent.stream().filter(f -> f.get("action").equals("Orders&a=getList") && status.equals(f.get("status"))).count();
        }
    }

    @Test
    public void ordersScreenHasFourTabs() throws Exception {
        page(0, 0);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.mordersTab);
        assertEquals(4, tabs.getTabCount());
        // The four tab labels are joined into a single string, so one assertion checks their
        // order.
        assertEquals("待服务服务中已完成已取消", "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText()
                + tabs.getTabAt(2).getText() + tabs.getTabAt(3).getText());
        assertEquals("订单管理", text(main, R.id.acbTitle));
    }

    @Test
    public void pendingCountdownTicksAndCancelsTheOrderAtZero() throws Exception {
        // Order 1 was placed 100 s ago and order 2 499 s ago. Order 5 has an empty drivers array.
        long NOW = System.currentTimeMillis() / 1000;
        reply(0, order("1", 0).put("ordertime", "" + (NOW - 100)), order("2", 0).put("ordertime", "" + (NOW - 499)),
                order("5", 0).put("drivers", new JSONArray()));
        // The first, automatic cancel is answered with code 400, so its message must appear as a
        // toast.
        replies.put("Orders&a=cancel", "{\"code\":400,\"message\":\"订单状态错误\"}");
        RecyclerView list = page(0, 3);
        // The test expects 230 to 240 s left for the order placed 100 s earlier.
        int left = Integer.parseInt(text(row(list, 0), R.id.timepicker));
        assertTrue(left + "", left >= 230 && left <= 240);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One simulated second later, the row must show exactly one second less.
        assertEquals(left - 1, Integer.parseInt(text(row(list, 0), R.id.timepicker)));
        // The row is rebound to order 5; after another second it must still be blank, so the old
        // countdown must not write into the reused row.
        View recycled = rebind(list, 0, 2).itemView;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", text(recycled, R.id.timepicker));
        rebind(list, 0, 0);
        // Order 2's countdown has already reached zero, so its row shows the waiting text.
        assertEquals("请等待.", text(row(list, 1), R.id.timepicker));
        // Reaching zero makes the app post cancel for order 2 without any tap.
        assertEquals("2", sent("Orders&a=cancel", 1).get("orders_id"));
        waitFor(() -> "订单状态错误".equals(ShadowToast.getTextOfLatestToast()));

        replies.put("Orders&a=cancel", "{\"code\":200,\"message\":\"已取消\"}");
        // A manual cancel of order 1, this time answered with code 200.
        click(row(list, 0), R.id.pdcancle_Btn);
        assertEquals("1", sent("Orders&a=cancel", 2).get("orders_id"));
        waitFor(() -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
        // The successful cancel triggers a second getList, posted with perpage 12.
        assertEquals("12", sent("Orders&a=getList", 2).get("perpage"));
    }

    @Test
    public void pendingOrderWithOffersHasNoCountdownAndChoosingADriverReloadsOnlyOn200() throws Exception {
        // The user stands at 30.5, 114.3 and the driver at 30.6, 114.3. A tenth of a degree of
        // latitude is about 11.1 km, which is the expected distance text.
        Zuobiao.lat = 30.5;
        Zuobiao.lng = 114.3;
        // Wang is a copy of the driver taken from a status-1 order, with id 8 and a different
        // name.
        JSONObject wang = order("4", 1).getJSONObject("driver").put("driver_id", "8").put("name", "王师傅");
        // Type 2 makes the row show the 预约 label.
        JSONObject offered = order("3", 0).put("type", "2")
                .put("drivers", new JSONArray().put(order("3", 1).getJSONObject("driver")).put(wang));
        reply(0, offered, order("4", 0).put("drivers", new JSONArray().put(wang)));
        RecyclerView list = page(0, 2);
        View row = row(list, 0);
        // An order with offered drivers shows no countdown.
        assertEquals("", text(row, R.id.timepicker));
        assertEquals("预约", text(row, R.id.yuyue_text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.siji).getVisibility());
        RecyclerView drivers = (RecyclerView) row.findViewById(R.id.pddriverRecy);
        assertEquals(2, drivers.getAdapter().getItemCount());
        View driver = row(drivers, 0);
        assertEquals("李师傅", text(driver, R.id.dnameText));
        assertEquals("11.1km", text(driver, R.id.ddistanceText));
        RecyclerView others = (RecyclerView) row(list, 1).findViewById(R.id.pddriverRecy);
        // The second order lists only Wang, which checks that the rows do not share one driver
        // list.
        assertEquals("1 王师傅", others.getAdapter().getItemCount() + " " + text(row(others, 0), R.id.dnameText));

        // A code-403 answer to selDriver must show its message and must not reload the list.
        replies.put("Orders&a=selDriver", "{\"code\":403,\"message\":\"司机已离开\"}");
        click(driver, R.id.dchoseBtn);
        // Choosing the first driver posts the order id 3 and that driver's id, 7.
        assertEquals("3|7", sent("Orders&a=selDriver", 1).get("orders_id") + "|" + sent("Orders&a=selDriver", 1).get("driver_id"));
        waitFor(() -> "司机已离开".equals(ShadowToast.getTextOfLatestToast()));
        // Gives any reload the time to reach the server before the check below.
        Thread.sleep(300);
        // Only the initial getList has been sent so far.
        sent("Orders&a=getList", 1);
        synchronized (sent) {
            // substring(9) drops "Orders&a=", so this checks that the last request was still
            // selDriver.
            assertEquals("selDriver", sent.get(sent.size() - 1).get("action").substring(9));
        }
        replies.put("Orders&a=selDriver", "{\"code\":200,\"message\":\"已选择\"}");
        // With a code-200 answer, the same tap must trigger a second getList.
        click(driver, R.id.dchoseBtn);
        waitFor(() -> "已选择".equals(ShadowToast.getTextOfLatestToast()));
        sent("Orders&a=getList", 2);
    }

    @Test
    public void inServiceRowsShowStatusAndRunningCharge() throws Exception {
        long NOW = System.currentTimeMillis() / 1000;
        // Order 1 has fare 30 and fee 12.5. Orders 2 to 4 started 8940 s or 12540 s ago, with fare
        // 50. Order 5 is an appointment started 3600 s ago.
        reply(1, order("1", 1).put("fee", "12.5").put("fare", "30"),
                order("2", 2).put("time2", "" + (NOW - 9000 + 60)),
                order("3", 3).put("time2", "" + (NOW - 12600 + 60)),
                order("4", 3).put("time2", "" + (NOW - 9000 + 60)),
                order("5", 3).put("time2", "" + (NOW - 3600)).put("type", "2"));
        RecyclerView list = page(1, 5);
        // The expected charges: 43 for order 1, 60 after 8940 s, 80 after 12540 s, 60 after 8940
        // s, and 50 for the appointment started an hour ago.
        String[] expected = {"待出发 43￥", "在路上 60￥", "已到达 80￥", "已到达 60￥", "已到达 50￥"};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], text(row(list, i), R.id.isstatusText) + " " + text(row(list, i), R.id.isqibuText));
        }
        // The status-2 row shows the call button and running-charge label; 8 is View.GONE, so its
        // reminder button is hidden.
        assertEquals("联系师傅|计费中|8", text(row(list, 1), R.id.iscancelorderBtn) + "|" + text(row(list, 1), R.id.jifeiText)
                + "|" + row(list, 1).findViewById(R.id.isReminderBtn).getVisibility());
        assertEquals("工作完成|累计费用", text(row(list, 2), R.id.iscancelorderBtn) + "|" + text(row(list, 2), R.id.jifeiText));
        assertEquals("即时|预约", text(row(list, 0), R.id.syuyue_text) + "|" + text(row(list, 4), R.id.syuyue_text));
        // Row 1 is rebound to order 1 (status 1), so the text, label and visibility (0,
        // View.VISIBLE) must all be reset for that status.
        View recycled = rebind(list, 1, 0).itemView;
        assertEquals("待出发 43￥ 取消订单|费用|0", text(recycled, R.id.isstatusText) + " " + text(recycled, R.id.isqibuText) + " "
                + text(recycled, R.id.iscancelorderBtn) + "|" + text(recycled, R.id.jifeiText) + "|" + recycled.findViewById(R.id.isReminderBtn).getVisibility());
    }

    @Test
    public void inServiceButtonsCancelAfterConfirmingFinishCallAndRefresh() throws Exception {
        long NOW = System.currentTimeMillis() / 1000;
        // Statuses 1, 2 and 3 at rows 0, 1 and 2, so the same button id does a different action on
        // each row.
        reply(1, order("1", 1), order("2", 2).put("time2", "" + NOW), order("3", 3).put("time2", "" + NOW));
        replies.put("Orders&a=cancel", "{\"code\":200,\"message\":\"已取消\"}");
        replies.put("Orders&a=finish", "{\"code\":200,\"message\":\"已完成\"}");
        RecyclerView list = page(1, 3);
        click(row(list, 0), R.id.iscancelorderBtn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is fetched again through rows(), since the row views may have been rebuilt.
        click(row(rows(1, 3), 0), R.id.iscancelorderBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("1", sent("Orders&a=cancel", 1).get("orders_id"));
        synchronized (sent) {
            // Exactly one cancel was posted, so the dismissed dialog sent nothing.
            assertEquals(1, sent.stream().filter(f -> f.get("action").equals("Orders&a=cancel")).count());
        }

        // On the status-3 row the button posts finish for order 3.
        click(row(rows(1, 3), 2), R.id.iscancelorderBtn);
        assertEquals("3", sent("Orders&a=finish", 1).get("orders_id"));
        waitFor(() -> "已完成".equals(ShadowToast.getTextOfLatestToast()));

        // With CALL_PHONE granted, the status-2 row's button starts ACTION_CALL straight to the
        // driver's number.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(row(rows(1, 3), 1), R.id.iscancelorderBtn);
        Intent call = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13900000000", call.getAction() + " " + call.getData());

        // The SwipeRefreshLayout is the RecyclerView's direct parent.
        pull((SwipeRefreshLayout) ((View) rows(1, 3).getParent()));
        waitFor(() -> {
            synchronized (sent) {
                // A pull to refresh is expected to post getList with perpage 24.
                return sent.stream().anyMatch(f -> "24".equals(f.get("perpage")));
            }
        });

        // A reply that comes after the screen is gone shows nothing.
        replies.put("Orders&a=cancel", "{\"code\":200,\"message\":\"晚了\"}");
        click(row(rows(1, 3), 0), R.id.iscancelorderBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The orders fragment is removed while the cancel reply is still on its way.
        main.getSupportFragmentManager().beginTransaction().remove(main.getSupportFragmentManager().findFragmentByTag("orders")).commitNow();
        sent("Orders&a=cancel", 2);
        // Gives the late reply time to arrive, and the idle call runs any callback it posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("晚了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inServiceRefreshBeforeAnyReplyStopsTheSpinner() throws Exception {
        // With the server down, every request fails, so no reply can ever stop the spinner.
        server.shutdown();
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_seconde);
        ((ViewPager) main.findViewById(R.id.mordersViewpage)).setCurrentItem(1, false);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment(1).getView().findViewById(R.id.swrefresLayout);
        pull(swipe);
        // The spinner must be off after 1.3 s even though no answer came.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void inServiceStopsFetchingWithItsView() throws Exception {
        page(1, 0);
        ViewPager pager = (ViewPager) main.findViewById(R.id.mordersViewpage);
        // Leaving for page 3 removes page 1's view.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        // The count of status-1 fetches is taken after the first move away has settled.
        long before = fetches("1");
        pager.setCurrentItem(1, false);
        // A single brief return to page 1 must cause exactly one new fetch.
        pager.setCurrentItem(3, false);
        // Waits long enough for any further fetch from page 1 to show up in sent.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertEquals(before + 1, fetches("1"));
    }

    @Test
    public void completedRowsChargeOverTimeAndOfferTheComment() throws Exception {
        // The work lasted 3600, 9000 and 12600 s (time4 - time3). Order 1 also has fee 0.5, and
        // order 3 already has a comment.
        reply(2, order("1", 4).put("fee", "0.5").put("time3", "0").put("time4", "3600"),
                order("2", 4).put("time3", "0").put("time4", "9000"),
                order("3", 4).put("time3", "0").put("time4", "12600").put("iscomment", "1"));
        RecyclerView list = page(2, 3);
        // The expected amounts for those durations are 51, 60 and 80, and order 3 shows the
        // already-commented label.
        String[] expected = {"51￥ 去评价", "60￥ 去评价", "80￥ 已评价"};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], text(row(list, i), R.id.cmfareText) + " " + text(row(list, i), R.id.cmcanrbtn));
        }
        // A row rebound to the already-commented order must not open the comment screen when
        // clicked.
        click(rebind(list, 0, 2).itemView, R.id.cmcanrbtn);
        assertNull(shadowOf(main).getNextStartedActivity());
        click(row(list, 1), R.id.cmcanrbtn);
        Intent comment = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        // The extras are the order id, the driver's name and the avatar, which is empty here.
        assertEquals("2|李师傅|", comment.getStringExtra("orderId") + "|" + comment.getStringExtra("dname") + "|" + comment.getStringExtra("avter"));
    }

    @Test
    public void cancelledRowsListTheDriversThatOffered() throws Exception {
        JSONObject driver = order("1", 1).getJSONObject("driver");
        // The second driver is a copy made through toString, so renaming it leaves the first
        // driver unchanged.
        reply(3, order("1", 5).put("drivers", new JSONArray().put(driver).put(new JSONObject(driver.toString()).put("name", "王师傅"))),
                order("2", 5));
        RecyclerView list = page(3, 2);
        RecyclerView drivers = (RecyclerView) row(list, 0).findViewById(R.id.canrecy);
        assertEquals(2, drivers.getAdapter().getItemCount());
        assertEquals("NO1 珞喻路1号 即时", text(row(list, 0), R.id.canoidText) + " " + text(row(list, 0), R.id.canaddressText)
                + " " + text(row(list, 0), R.id.canyuyue_text));
        // Order 2 has no drivers, so its inner list gets no adapter.
        assertNull(((RecyclerView) row(list, 1).findViewById(R.id.canrecy)).getAdapter());
        // Rebinding the first row to order 2 must clear the adapter it had, not keep the old
        // drivers.
        assertNull(((RecyclerView) rebind(list, 0, 1).itemView.findViewById(R.id.canrecy)).getAdapter());
    }
}
