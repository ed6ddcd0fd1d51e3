/*
 * Subclasses pass their status code and supply newAdapter, while this class owns fetching, the
 * shared morderList and the views. Each load posts a request, and its reply clears morderList,
 * refills it row by row from the JSON and installs a fresh adapter, so nothing carries over from
 * one reply to the next. The timer is this Runnable on mHandler, which reposts itself;
 * onCreateView starts it and onDestroyView cancels it.
 */
package com.example.dragon.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.dragon.bean.OrderBean;
import com.example.dragon.common.Common;
import com.example.dragon.xmf.MainActivity;
import com.example.dragon.xmf.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order list of the server (status "0" pending, "2" completed, "3" cancelled), laid out like
 * InServiceFragment: loaded when the tab is shown, every 13 s and on pull to refresh.
 */
public abstract class OrderListFragment extends Fragment implements Runnable {
    private RecyclerView mrecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Passed to each new adapter. It is cleared at the start of every reply, so a failed parse
     * leaves it empty or partly filled.
     */
    protected List<OrderBean> morderList = new ArrayList<>();
    /**
     * Sent as the status parameter of every request; it is fixed per subclass through the
     * constructor.
     */
    private final String status;
    /**
     * Page size sent as perpage; starts at 12 and grows by 12 on each pull to refresh.
     */
    int perpage = 12;
    /**
     * The Handler is bound to the looper of the thread that constructs the fragment; it is used
     * only for the 13 s timer.
     */
    private Handler mHandler = new Handler();

    OrderListFragment(String status) {
        this.status = status;
    }

    /**
     * A new adapter over morderList, set after each reply.
     */
    protected abstract RecyclerView.Adapter newAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_in, container, false);
        mrecyclerView = (RecyclerView) view.findViewById(R.id.servierRecycle);
        mrecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mrecyclerView.setItemAnimator(new DefaultItemAnimator());
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swrefresLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.styleColor));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The first pull asks for 24 rows and the second for 36. The count never shrinks,
                // and timer loads and tab loads also use the grown value.
                perpage = perpage + 12;
                load(perpage);
            }
        });
        // The first timed load fires 13 s after the view is built. The removal in onDestroyView
        // ends the chain; without it, the chain would keep calling load after the view is gone.
        mHandler.postDelayed(this, 13000);
        return view;
    }

    @Override
    public void run() {
        // Loads first and then reposts, so the chain repeats every 13 s until removeCallbacks
        // cancels it.
        load(perpage);
        mHandler.postDelayed(this, 13000);
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(this);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to visible triggers a load; a change to hidden does nothing.
        if (isVisibleToUser) {
            load(perpage);
        }
    }

    /**
     * Fetches the first page of this list, perpage orders long, and shows it in place of the last one.
     */
    protected void load(int perpage) {
        // nowpage is always 1, so a larger perpage re-fetches more rows from the top instead of
        // appending a further page.
        OkHttpUtils.post()
                .url(Common.MIFENG_URL + "Orders&a=getList")
                .addParams("token", MainActivity.TOKEN)
                .addParams("group", "1")
                .addParams("status", status)
                .addParams("nowpage", "1")
                .addParams("perpage", perpage + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("res", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                // Cleared before parsing, so a code other than 200 shows an empty list and a parse
                // error shows the rows read before it.
                morderList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 200) {
                        JSONArray list = jsonObject.getJSONObject("datas").getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject json = list.getJSONObject(i);
                            OrderBean bean = InServiceFragment.order(json);
                            // isNull covers both a missing key and a JSON null. iscomment below
                            // has no such guard, so a row without it throws and ends the loop,
                            // keeping the earlier rows.
                            bean.setDrivers(json.isNull("drivers") ? null : json.getJSONArray("drivers"));
                            bean.setTime3(json.isNull("time3") ? null : json.getString("time3"));
                            bean.setIscomment(json.getString("iscomment"));
                            morderList.add(bean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stops the pull spinner after every reply, whether or not it parsed.
                swipeRefreshLayout.setRefreshing(false);
                // A new adapter is built for each reply instead of notifying the old one.
                mrecyclerView.setAdapter(newAdapter());
            }
        });
    }
}
