/*
 * Shows the in-service orders (group 1, status 1) in a pull-to-refresh list. The list is fetched
 * from the Orders getList endpoint when the page becomes visible, on a 13-second timer that goes
 * through mHandler, and on each pull. Each reply clears the shared morderList, refills it through
 * order, and binds a fresh ServiceAdpter over it to the RecyclerView. A pull also raises perpage
 * by 12, so later fetches ask for a larger first page, and about a second later it sends message 1
 * to stop the spinner.
 */
package com.example.dragon.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.dragon.adpter.ServiceAdpter;
import com.example.dragon.bean.OrderBean;
import com.example.dragon.common.Common;
import com.example.dragon.untis.DateUtils;
import com.example.dragon.xmf.MainActivity;
import com.example.dragon.xmf.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InServiceFragment extends Fragment {
    private RecyclerView mrecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<OrderBean> morderList = new ArrayList<>();
    private ServiceAdpter serviceAdpter;
    /**
     * Page size sent as perpage. It starts at 12 and only grows, by 12 per pull (12, 24, 36 and so
     * on), for the life of this instance.
     */
    int perpage = 12;
    /**
     * Made again in each initControls and cancelled in onDestroyView, so one timer runs per live
     * view.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is sent only by the refresh thread, after its one-second wait.
            switch (msg.what) {
                case 1:
                    swipeRefreshLayout.setRefreshing(false);
                    // No adapter yet when no reply has come since the view was made.
                    if (serviceAdpter != null) {
                        serviceAdpter.notifyDataSetChanged();
                    }
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_in, null);
        initControls(view);
        return view;
    }

    private void initControls(View view) {
        mrecyclerView = (RecyclerView) view.findViewById(R.id.servierRecycle);
        mrecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mrecyclerView.setItemAnimator(new DefaultItemAnimator());
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swrefresLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.styleColor));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The shown list is cleared here, on the main thread, and its adapter told.
                morderList.clear();
                if (serviceAdpter != null) {
                    serviceAdpter.notifyDataSetChanged();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Set on the worker thread and read by every later timer and visibility
                        // fetch, so after one pull those fetches ask for 24 orders.
                        perpage = perpage + 12;
                        getOrder(perpage);
                        try {
                            // The spinner stops after this fixed wait, not after the reply, which
                            // may land before or after message 1.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mHandler.sendEmptyMessage(1);

                    }
                }).start();
            }
        });

        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {// 通过Handler.post方法将要执行的内容,追加到消息循环(MessageQueue)当中
                    @Override
                    public void run() {
                        getOrder(perpage);
                    }
                });
            }
        };
        // First fetch one second after the view is made, then every 13 seconds until the timer is
        // cancelled.
        mTimer.schedule(mTimerTask, 1000, 13000);
    }

    @Override
    public void onDestroyView() {
        // Each view makes its own timer, so it ends with the view.
        mTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fetches each time the pager makes this page visible, using the current perpage.
        if (isVisibleToUser) {
            getOrder(perpage);
        }
    }

    /**
     * Fetches the first page of orders with group 1 and status 1, sized by perpage, and replaces
     * morderList with the result.
     */
    public void getOrder(int perpage) {

        // nowpage is always 1, so more orders are shown only by asking for a larger first page.
        OkHttpUtils.post()
                .url(Common.MIFENG_URL+"Orders&a=getList")
                .addParams("token", MainActivity.TOKEN)
                .addParams("group", "1")
                .addParams("status", "1")
                .addParams("nowpage", "1")
                .addParams("perpage", perpage+"")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("res", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("res", response);
                // Cleared before parsing, so a code other than 200, an unparseable reply or an
                // empty list leaves the list empty.
                morderList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        JSONObject datas = jsonObject.getJSONObject("datas");
                        String num = datas.getString("num");
                        JSONArray list = datas.getJSONArray("list");
                        if (list.length() != 0) {
                            morderList.clear();
                        for (int i = 0; i <list.length(); i++) {
                            morderList.add(order(list.getJSONObject(i)));
                            }
                        }
                        Log.i("dates", num + datas);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter is bound after every reply, failed ones included, always over the
                // same morderList object. onError leaves both the list and the adapter as they
                // were.
                serviceAdpter = new ServiceAdpter(InServiceFragment.this, morderList);
                mrecyclerView.setAdapter(serviceAdpter);

            }
        });
    }

    /**
     * The order in one entry of getList's list; OrderListFragment reads its lists with it too.
     */
    static OrderBean order(JSONObject json) throws JSONException {
        // isNull is true both for an absent key and for JSON null, so either case takes the
        // no-driver branch.
        boolean isDriver = !json.isNull("driver");
        JSONObject driver=null;
        if(isDriver){
            driver = json.getJSONObject("driver");
        }
        // Driver fields are null when "driver" is null or absent, and phone is
        // also null when the driver has none. time4 and time2 may be null.
        // Every other getString throws on a missing key, which ends the caller's
        // loop and keeps the orders already added.
        OrderBean bean = new OrderBean(
                json.getString("orders_id"),
                DateUtils.getStrTime(json.getString("worktime")),
                json.getString("name"),
                json.getString("mobile"),
                json.getString("address"),
                json.getString("fee"),
                json.getString("lng"),
                json.getString("lat"),
                json.getString("fare"),
                isDriver?driver.getString("driver_id"):null,//司机ID
                isDriver?driver.getString("avatar"):null,
                isDriver?driver.getString("name"):null,
                isDriver?driver.getString("lng"):null,
                isDriver?driver.getString("lat"):null,
                json.getString("status"),
                isDriver?driver.getString("stars"):null,
                json.getString("type"),
                json.getString("orderno"),
                json.isNull("time4")?null:json.getString("time4"),
                json.getString("addtime"),
                json.getString("ordertime"),
                json.isNull("time2")?null:json.getString("time2"),
                !isDriver || driver.isNull("phone")?null:driver.getString("phone"));
        return bean;
    }
}
