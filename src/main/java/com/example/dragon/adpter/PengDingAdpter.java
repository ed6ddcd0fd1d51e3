/*
 * Lists pending orders in a RecyclerView, one row per OrderBean, showing order number, address,
 * date and type. onBindViewHolder picks the date text and countdown length by the order's type.
 * For orders without a drivers array, it starts a timer on the row's timepicker through the shared
 * CountDownTask; when the timer ends, it calls canleOrder, as the row's cancel button does. When
 * the order carries a drivers JSON array, each entry becomes an OrderBean in a fresh list, shown
 * through a nested PdDriverAdpter. A successful cancel asks the owning fragment to reload its
 * pending orders.
 */
package com.example.dragon.adpter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dragon.bean.OrderBean;
import com.example.dragon.common.Common;
import com.example.dragon.dialog.WaitDialog;
import com.example.dragon.fragment.PendingServiceFragment;
import com.example.dragon.untis.DateUtils;
import com.example.dragon.untis.Utils;
import com.example.dragon.xmf.MainActivity;
import com.example.dragon.xmf.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.github.quatenex.countdown.CountDownTask;
import io.github.quatenex.countdown.CountDownTimers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PengDingAdpter extends RecyclerView.Adapter{
    Context mcontext;
    /**
     * The constructor replaces this default with the caller's list as given, so binds and
     * getItemCount read whatever that list holds at the time.
     */
    private List<OrderBean> orderBeanList=new ArrayList<>();
    /**
     * The drivers of the row bound last. Each bind that has drivers gives its row a new list,
     * then hands it to that row's nested adapter.
     */
    private List<OrderBean> mdrivesList=new ArrayList<>();
    /**
     * Overwritten on every bind that has drivers, so it holds only the nested adapter of the row
     * bound last.
     */
    private PdDriverAdpter pdDriverAdpter;
    /**
     * One task serves all rows; each timer is started and cancelled with its row's timepicker
     * view, so cancelling one row leaves the others running.
     */
    CountDownTask countDownTask=CountDownTask.create();
    PendingServiceFragment pendingServiceFragment;
    WaitDialog mwaitDialog;
    public PengDingAdpter(PendingServiceFragment pendingServiceFragment,List<OrderBean>orderBeanList,Context context){
            this.pendingServiceFragment=pendingServiceFragment;
            this.orderBeanList=orderBeanList;
            this.mcontext=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(pendingServiceFragment.getContext()).inflate(R.layout.orders_item_layout,parent,false);
        mwaitDialog=new WaitDialog(pendingServiceFragment.getContext(),"2");
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final OrderBean item=orderBeanList.get(position);
        final ViewHolder viewHolder=(ViewHolder)holder;
        if (item!=null){
            viewHolder.pdorderId.setText(item.getOrderno());
            viewHolder.pdadress.setText(item.getAddress());
            // A recycled row drops the countdown of the order it showed before.
            countDownTask.cancel(viewHolder.timepicker);
            viewHolder.timepicker.setText("");
            // Integer.parseInt throws NumberFormatException on a non-numeric type; type 1 takes
            // this branch and any other number takes the reservation branch.
            if (Integer.parseInt(item.getType())==1){
                    viewHolder.typeText.setText("即时");
                    // The current time is formatted to a string here and parsed back to a number
                    // by DateUtils.getStringToDate2, which is then passed with the order time to
                    // Utils.jishi.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());
                    String dates=  formatter.format(curDate);
                    // This branch formats ordertime through DateUtils.getStrTime, while the other
                    // branch shows worktime as given.
                    viewHolder.pddate.setText(DateUtils.getStrTime(item.getOrdertime()));
                    viewHolder.typeText.setTextColor(Color.parseColor("#d94b40"));
                    long dats=DateUtils.getStringToDate2(dates);
                    long jishi= Utils.jishi(dats,Long.parseLong(item.getOrdertime()));
                  // Countdown length is 500 minus the jishi result, times 600 ms here; e.g. a
                  // result of 100 gives 400 * 600 = 240000 ms, so the timer ends 240 s from now,
                  // ticking each 1000 ms.
                  long ti=500-jishi;
                   long targetMillis = CountDownTask.elapsedRealtime() + ti*600;
                  // The timer starts only for an order with no drivers array, so orders that
                  // already have drivers show an empty countdown.
                  if (item.getDrivers()==null || "".equals(item.getDrivers())){
                      countDownTask.until(viewHolder.timepicker,targetMillis, 1000, new CountDownTimers.OnCountDownListener() {
                          // Shows whole seconds left, truncated: 1999 ms remaining shows "1".
                          @Override public void onTick(View view, long millisUntilFinished) {
                              ((TextView) view).setText(String.valueOf(millisUntilFinished/1000));
                          }
                          // When time runs out, the row shows a wait text and the order is
                          // cancelled on the server as if the button were pressed.
                          @Override public void onFinish(View view) {
                              ((TextView) view).setText("请等待.");
                                canleOrder(item.getOrders_id());
                          }
                      });
                  }
            }else {
                viewHolder.typeText.setText("预约");
                viewHolder.typeText.setTextColor(Color.parseColor("#333333"));
                viewHolder.pddate.setText(item.getWorktime());
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());
                // The reservation branch parses the time with getStringToDate, not
                // getStringToDate2.
                long dats=DateUtils.getStringToDate(formatter.format(curDate));
                long jishi=Utils.jishi(dats,Long.parseLong(item.getOrdertime()));
                long ti=500-jishi;
                // Here each unit is 800 ms: a jishi result of 100 gives 400 * 800 = 320000 ms, or
                // 320 s.
                long targetMillis = CountDownTask.elapsedRealtime() + ti*800;
                if (item.getDrivers()==null || "".equals(item.getDrivers())){
                    countDownTask.until(viewHolder.timepicker,targetMillis, 1000, new CountDownTimers.OnCountDownListener() {
                        @Override public void onTick(View view, long millisUntilFinished) {
                            ((TextView) view).setText(String.valueOf(millisUntilFinished/1000));
                        }
                        @Override public void onFinish(View view) {
                            ((TextView) view).setText("请等待");
                            canleOrder(item.getOrders_id());
                        }
                    });
                }
            }
            Log.i("dis",item.getLat()+"---"+item.getLng());
           // Hidden by default so a recycled row does not keep the drivers panel of its previous
           // order; only a non-empty drivers list shows it again below.
           viewHolder.siji.setVisibility(View.GONE);
            viewHolder.pdcanleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    canleOrder(item.getOrders_id());
                }
            });
            // Every entry needs driver_id, avatar, name, lng, lat and stars; a missing key makes
            // getString throw, which ends the loop, and the entries already added are still shown.
            if (item.getDrivers()!=null){
                try {
                    final JSONArray drivers=item.getDrivers();
                    mdrivesList=new ArrayList<>();
                    for (int i = 0; i < drivers.length(); i++) {
                        JSONObject jsonObject = drivers.getJSONObject(i);
                        // Each driver bean carries the driver's own fields plus this order's id
                        // and the order's lng and lat.
                        mdrivesList.add(new OrderBean(jsonObject.getString("driver_id"),item.getOrders_id(),jsonObject.getString("avatar"),jsonObject.getString("name"),jsonObject.getString("lng"),jsonObject.getString("lat"),jsonObject.getString("stars"),item.getLng(),item.getLat()));
                        Log.i("stars",jsonObject.getString("stars"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty drivers array keeps the panel hidden, though the nested adapter is
                // still set below.
                if (mdrivesList.size()==0){
                    viewHolder.siji.setVisibility(View.GONE);
                }else {
                    viewHolder.siji.setVisibility(View.VISIBLE);

                }
                // A new nested adapter is built on every bind, so the row always shows the list
                // made above.
                pdDriverAdpter = new PdDriverAdpter(pendingServiceFragment,mdrivesList);
                viewHolder.pddriverRecy.setAdapter(pdDriverAdpter);
            }
        }


    }
    /**
     * Posts a cancel for the order. A 200 code shows the message and reloads the pending list. Any
     * other code only shows the message. Network and parse errors are only logged, and nothing is
     * shown once the screen is gone.
     */
    private void canleOrder(final String oid){
        // Sends the app token and the order id as form parameters to the cancel action under
        // Common.MIFENG_URL.
        OkHttpUtils.post()
                .url(Common.MIFENG_URL+"Orders&a=cancel")
                .addParams("token", MainActivity.TOKEN)
                .addParams("orders_id", oid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("res",e.toString());
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("res",response);
                        // The screen may be gone by now, and with it the context.
                        if (pendingServiceFragment.getContext() == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            if (jsonObject.getInt("code")==200){
                                Toast.makeText(pendingServiceFragment.getContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();

                                // Reloading from the fragment drops the cancelled order from what
                                // this adapter shows.
                                pendingServiceFragment.getPengDingOrder(12);
                            }else {
                                Toast.makeText(pendingServiceFragment.getContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    public int getItemCount() {
        return orderBeanList.size();
    }

    /**
     * Looks up the row's views once per created holder, so binds only set text, visibility and
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView typeText,pddate,pdadress,pdorderId,timepicker;
        Button pdcanleBtn;
        RecyclerView pddriverRecy;
        LinearLayout siji;
        public ViewHolder(View itemView) {
            super(itemView);
            typeText=(TextView)itemView.findViewById(R.id.yuyue_text);
            timepicker=(TextView)itemView.findViewById(R.id.timepicker);
            pddate=(TextView)itemView.findViewById(R.id.pdwoketime_Text);
            pdadress=(TextView)itemView.findViewById(R.id.pdAdress_text);
            pdorderId=(TextView)itemView.findViewById(R.id.pdidText);
            siji=(LinearLayout)itemView.findViewById(R.id.siji);
            pdcanleBtn=(Button)itemView.findViewById(R.id.pdcancle_Btn);
            pddriverRecy=(RecyclerView)itemView.findViewById(R.id.pddriverRecy);
            // The third argument reverses the layout, so drivers are laid out from the bottom of
            // the nested list upward.
            pddriverRecy.setLayoutManager(new LinearLayoutManager(mcontext, LinearLayoutManager.VERTICAL,true));
            // 设置添加或删除item时的动画，这里使用默认动画
            pddriverRecy.setItemAnimator(new DefaultItemAnimator());
        }
    }
}
