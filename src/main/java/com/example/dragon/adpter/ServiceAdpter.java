/*
 * Shows the in-service order list: each row binds one OrderBean, picks its texts and buttons from
 * its status ("1", "2" or "3"), and works out the fare it shows. The fare is fee plus fare rounded
 * up; for statuses 2 and 3 an overtime charge based on MainActivity.PIRCE is added. The main
 * button acts on the status at click time: it cancels after a confirm dialog, calls the order's
 * phone, or reports the work finished. Each request posts MainActivity.TOKEN and the order id, and
 * on success asks the fragment to reload through getOrder(12). The fragment supplies the context
 * for inflating, images, dialogs and calls.
 */
package com.example.dragon.adpter;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.dragon.bean.OrderBean;
import com.example.dragon.common.Common;
import com.example.dragon.dialog.MessageDialog;
import com.example.dragon.fragment.InServiceFragment;
import com.example.dragon.untis.CircleImageView;
import com.example.dragon.untis.DateUtils;
import com.example.dragon.untis.Utils;
import com.example.dragon.xmf.MainActivity;
import com.example.dragon.xmf.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAdpter extends RecyclerView.Adapter {
    /**
     * The empty list is replaced in the constructor by the caller's list, so the adapter shares
     * that reference; a null argument would make getItemCount throw.
     */
    private List<OrderBean> orderBeanList = new ArrayList<>();

    /**
     * Supplies the context and the reload entry getOrder; everything that needs a context goes
     * through it.
     */
    InServiceFragment inServiceFragment;

    public ServiceAdpter(InServiceFragment inServiceFragment, List<OrderBean> orderBeanList) {
        this.inServiceFragment = inServiceFragment;
        this.orderBeanList = orderBeanList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored; attachToRoot is false because
        // RecyclerView attaches the row itself.
        View v = LayoutInflater.from(inServiceFragment.getContext()).inflate(R.layout.pending_item_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final OrderBean item = orderBeanList.get(position);

        final ViewHolder viewHolder = (ViewHolder) holder;

        if (item != null) {
            // This first fare text is the raw fare; statuses 1, 2 and 3 overwrite it with a
            // rounded total below.
            viewHolder.isFareText.setText(item.getFare() + "￥");
            viewHolder.isoidText.setText(item.getOrderno());
            viewHolder.isAddressText.setText(item.getAddress());
            Glide.with(inServiceFragment.getContext()).load(item.getAvatar()).error(R.drawable.useravter).placeholder(R.drawable.useravter).into(viewHolder.isAvter);
            viewHolder.isdnameText.setText(item.getDname());
            // Stars and type must be integer strings, since Integer.parseInt throws
            // NumberFormatException on anything else.
            viewHolder.ratingBar.setRating(Integer.parseInt(item.getStars()));
            // Both branches set the label, its color and the date, because a recycled holder keeps
            // whatever the last row left there; type 1 formats ordertime with DateUtils, any other
            // type shows worktime as given.
            if (Integer.parseInt(item.getType()) == 1) {
                viewHolder.syuyueText.setText("即时");
                viewHolder.isdateText.setText(DateUtils.getStrTime(item.getOrdertime()));
                viewHolder.syuyueText.setTextColor(Color.parseColor("#d94b40"));
            } else {
                viewHolder.syuyueText.setText("预约");
                viewHolder.syuyueText.setTextColor(Color.parseColor("#333333"));
                viewHolder.isdateText.setText(item.getWorktime());
            }

            //待出发
            if (item.getStatus().equals("1")) {
                // Status 1 total is fee plus fare rounded up: fee "10.5" and fare "20" give 30.5,
                // shown as 31.
                float money = Float.parseFloat(item.getFee());
                float allm = money + Float.parseFloat(item.getFare());
                int zm = (int) Math.ceil(allm);
                viewHolder.isFareText.setText(zm + "￥");
                viewHolder.istutdsText.setText("待出发");
                // A recycled row may come from another status, so the status 1 texts are set again.
                viewHolder.isCanleBtn.setText("取消订单");
                viewHolder.jifeiText.setText("费用");
                // The reminder button is shown only for status 1; statuses 2 and 3 hide it again.
                viewHolder.isremindBtn.setVisibility(View.VISIBLE);
            }
            //在路上
            else if (item.getStatus().equals("2")) {
                viewHolder.istutdsText.setText("在路上");
                //联系师傅
                viewHolder.isCanleBtn.setText("联系师傅");
                viewHolder.jifeiText.setText("计费中");
                // The current time is formatted to seconds and parsed back, which drops
                // milliseconds before the value goes to getoverTIme.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String times = formatter.format(curDate);
                long noewtime = DateUtils.getStringToDate2(times);
                float money = Float.parseFloat(item.getFee());
                //计算超时的时间
                double ovtime = Utils.getoverTIme(noewtime / 1000 + "", item.getTime2());
                float allm = money + Float.parseFloat(item.getFare());
                // The first 2 units of overtime are free; any excess below 1 is charged as 0.5 ×
                // PIRCE, and an excess of 1 or more is charged in full. With allm 30.5: ovtime 2.4
                // gives 30.5 + 0.5 × PIRCE, ovtime 3.5 gives 30.5 + 1.5 × PIRCE, each rounded up
                // by Math.ceil.
                if (ovtime > 2) {
                    if (ovtime - 2 < 1) {
                        double duotime = 0.5 * MainActivity.PIRCE;
                        float zong = (float) (allm + duotime);
                        viewHolder.isFareText.setText((int) Math.ceil(zong) + "￥");
                    } else {
                        double duotime = (ovtime - 2) * MainActivity.PIRCE;
                        float zong = (float) (allm + duotime);
                        viewHolder.isFareText.setText((int) Math.ceil(zong) + "￥");
                    }
                } else {
                    // Within the free 2 units only fee plus fare is shown, rounded up.
                    viewHolder.isFareText.setText((int) Math.ceil(allm)+ "￥");
                }
                viewHolder.isremindBtn.setVisibility(View.GONE);
            }
            //已到达
            else if (item.getStatus().equals("3")) {
                viewHolder.istutdsText.setText("已到达");
                viewHolder.jifeiText.setText("累计费用");
                viewHolder.isCanleBtn.setText("工作完成");
                viewHolder.isremindBtn.setVisibility(View.GONE);
                // Status 3 repeats the status 2 fare rule so the total keeps growing after
                // arrival; only the labels and the button text differ.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String dates = formatter.format(curDate);
                long noewtime = DateUtils.getStringToDate2(dates);
                float money = Float.parseFloat(item.getFee());
                //计算超时的时间
                double ovtime = Utils.getoverTIme(noewtime / 1000 + "", item.getTime2());
                float allm = money + Float.parseFloat(item.getFare());
                if (ovtime > 2) {
                    if (ovtime - 2 < 1) {
                        double duotime = 0.5 * MainActivity.PIRCE;
                        float zong = (float) (allm + duotime);
                        int zm = (int) Math.ceil(zong);
                        viewHolder.isFareText.setText(zm + "￥");
                    } else {
                        double duotime = (ovtime - 2) * MainActivity.PIRCE;
                        float zong = (float) (allm + duotime);
                        int zm = (int) Math.ceil(zong);
                        viewHolder.isFareText.setText(zm + "￥");
                    }
                    Log.i("ov", ovtime - 2 + "");
                } else {
                    int zm = (int) Math.ceil(allm);
                    viewHolder.isFareText.setText(zm + "￥");
                }
            }

            // The listener is attached on every bind and replaces the one from the holder's
            // previous row, so it always calls the phone of the item bound now.
            viewHolder.isremindBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call(item.getPhone());
                }
            });

            // The item is captured at bind time, and its status is read again when the button is
            // pressed.
            viewHolder.isCanleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A reload is requested before the status branch runs, so the list is
                    // refreshed on every press, even when the dialog is later dismissed.
                    inServiceFragment.getOrder(12);

                    //待出发
                    if (item.getStatus().equals("1")) {
                        // Cancel is not sent at once; the dialog asks first and only its positive
                        // button calls canleOrder.
                        MessageDialog(item.getOrders_id());
                    }
                    //在路上
                    else if (item.getStatus().equals("2")) {
                        call(item.getPhone());
                        // Sets the billing label again after starting the call, matching what
                        // status 2 shows on bind.
                        viewHolder.jifeiText.setText("计费中");
                    }
                    //已到达
                    else if (item.getStatus().equals("3")) {
                        orederfinish(item.getOrders_id());
                    }
                }
            });
        }
    }



    /**
     * Dials the number directly with ACTION_CALL; when CALL_PHONE is not granted nothing happens
     * and no permission is requested here.
     */
    private void call(String phonenum) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonenum));
        if (ActivityCompat.checkSelfPermission(inServiceFragment.getContext(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            inServiceFragment.getContext().startActivity(intent);
        }
    }

    /**
     * Reports arrival for the order. The same response handling is used for finish and cancel:
     * code 200 shows the server message and reloads the list, any other code only shows the
     * message, and a network error shows the error; nothing is shown once the screen is gone.
     */
    private void deriveArrive(String oid) {
        // The request URL is Common.MIFENG_URL with the action appended, and the body carries the
        // token and the order id.
        OkHttpUtils.post().url(Common.MIFENG_URL + "Orders&a=reach").addParams("token", MainActivity.TOKEN)
                .addParams("orders_id", oid)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("res", e.toString());
                if (inServiceFragment.getContext() != null) {
                    Toast.makeText(inServiceFragment.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("res", response);
                // The screen may be gone by now, and with it the context.
                if (inServiceFragment.getContext() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any code other than 200 only shows the message and keeps the list as it is;
                    // a body without code or message throws JSONException, which is only printed.
                    if (jsonObject.getInt("code") == 200) {
                        Toast.makeText(inServiceFragment.getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        inServiceFragment.getOrder(12);
                    } else {
                        Toast.makeText(inServiceFragment.getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Reports the order finished, used by the status 3 button; its response handling is the same
     * as for arrival.
     */
    private void orederfinish(String oid) {
        OkHttpUtils.post().url(Common.MIFENG_URL + "Orders&a=finish").addParams("token", MainActivity.TOKEN)
                .addParams("orders_id", oid)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("res", e.toString());
                if (inServiceFragment.getContext() != null) {
                    Toast.makeText(inServiceFragment.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("res", response);
                // The screen may be gone by now, and with it the context.
                if (inServiceFragment.getContext() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 200) {
                        Toast.makeText(inServiceFragment.getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // Only a 200 reply triggers getOrder(12), which is how a finished order
                        // leaves the list.
                        inServiceFragment.getOrder(12);
                    } else {
                        Toast.makeText(inServiceFragment.getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the cancel request after the dialog's positive button; on 200 the list reloads so the
     * cancelled order drops out.
     */
    private void canleOrder(String oid) {
        OkHttpUtils.post().url(Common.MIFENG_URL + "Orders&a=cancel").addParams("token", MainActivity.TOKEN)
                .addParams("orders_id", oid)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("res", e.toString());
                if (inServiceFragment.getContext() != null) {
                    Toast.makeText(inServiceFragment.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("res", response);
                // The screen may be gone by now, and with it the context.
                if (inServiceFragment.getContext() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 200) {
                        Toast.makeText(inServiceFragment.getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // A successful cancel reloads the list, so the row is removed only after
                        // the server reply.
                        inServiceFragment.getOrder(12);
                    } else {
                        Toast.makeText(inServiceFragment.getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so the count follows whatever the fragment holds in it.
        return orderBeanList.size();
    }

    MessageDialog messageDialog;

    /**
     * Asks before cancelling: the positive button sends the order id to canleOrder and the
     * negative button only closes the dialog.
     */
    public void MessageDialog(final String oid) {
        // The builder uses the fragment's context, so the dialog can only be built while the
        // fragment is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(inServiceFragment.getContext());
        builder.setTitle("");
        builder.setMessage("您要取订单吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog is closed before the request starts, so the user cannot press the
                // positive button twice on it.
                dialogInterface.dismiss();
                canleOrder(oid);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });
        builder.show();

    }

    /**
     * Caches each row's views once per inflated layout, so binding does no lookups; every
     * reference must exist in pending_item_layout, or findViewById returns null and binding fails.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RatingBar ratingBar;
        TextView isAddressText, isdateText, isoidText, isFareText, isdnameText, istutdsText, jifeiText, syuyueText;
        CircleImageView isAvter;
        Button isremindBtn, isCanleBtn;

        public ViewHolder(View itemView) {
            super(itemView);

            ratingBar = (RatingBar) itemView.findViewById(R.id.isratbar);
            isAddressText = (TextView) itemView.findViewById(R.id.isAdressText);
            isdateText = (TextView) itemView.findViewById(R.id.isdateText);
            isoidText = (TextView) itemView.findViewById(R.id.isorderIdText);
            // The fare text is the view with id isqibuText, which bind fills with the rounded
            // total.
            isFareText = (TextView) itemView.findViewById(R.id.isqibuText);
            isdnameText = (TextView) itemView.findViewById(R.id.isavterText);
            isAvter = (CircleImageView) itemView.findViewById(R.id.isavterimg);
            isremindBtn = (Button) itemView.findViewById(R.id.isReminderBtn);
            isCanleBtn = (Button) itemView.findViewById(R.id.iscancelorderBtn);
            istutdsText = (TextView) itemView.findViewById(R.id.isstatusText);
            jifeiText = (TextView) itemView.findViewById(R.id.jifeiText);
            syuyueText = (TextView) itemView.findViewById(R.id.syuyue_text);

        }
    }
}
