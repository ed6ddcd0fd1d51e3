/*
 * Lists candidate drivers for a pending order shown by PendingServiceFragment. Each row has a
 * name, an avatar, a distance, a star rating and a choose button. Tapping choose calls choseDriver
 * with the row's order id and driver id; on a reply with code 200, the fragment's
 * getPengDingOrder(12) reloads the orders. Every Context used for inflating, Glide and toasts is
 * read from the fragment at the time of use, so binding needs the fragment to be attached.
 */
package com.example.dragon.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.dragon.bean.OrderBean;
import com.example.dragon.common.Common;
import com.example.dragon.fragment.PendingServiceFragment;
import com.example.dragon.untis.CircleImageView;
import com.example.dragon.untis.ToastUtil;
import com.example.dragon.untis.Zuobiao;
import com.example.dragon.xmf.MainActivity;
import com.example.dragon.xmf.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PdDriverAdpter extends RecyclerView.Adapter {

    private List<OrderBean> mdrivesList = new ArrayList<>();
    private OnItemClickLitener mOnItemClickLitener;
    Context context;
    PendingServiceFragment pendingServiceFragment;

    public PdDriverAdpter(PendingServiceFragment pendingServiceFragment, List<OrderBean> driverslist) {
        this.pendingServiceFragment = pendingServiceFragment;
        mdrivesList = driverslist;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(pendingServiceFragment.getContext()).inflate(R.layout.drver_layout, parent, false);
        return new PdDriverAdpter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OrderBean orderBean = mdrivesList.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        if (orderBean != null) {
            viewHolder.dname.setText(orderBean.getDname());

            //圆形头像
            Glide.with(pendingServiceFragment.getContext())
                    .load(orderBean.getAvatar())
                    .error(R.drawable.useravter)
                    .placeholder(R.drawable.useravter)
                    .into(viewHolder.davater);

            // A longitude stored as the text "null" or as an empty string counts as unknown, and
            // the row shows the fixed text "100km" instead of a computed distance.
            if (orderBean.getDlng().equals("null") || "".equals(orderBean.getDlng())) {
                viewHolder.ddistance.setText("100km");
            } else {
                // Latitude and longitude go in as strings, and the string Zuobiao.zhuanhuan
                // returns is shown unchanged.
                String d = Zuobiao.zhuanhuan(orderBean.getDlat() + "", orderBean.getDlng() + "");
                viewHolder.ddistance.setText(d);
            }

            viewHolder.dratingbar.setRating(Integer.parseInt(orderBean.getStars()));

            // This is set on every bind, not only when a listener exists, so a reused button
            // always acts for the order and driver of the row it now shows.
            viewHolder.dchoseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("order", orderBean.getDriver_id() + "--" + orderBean.getOrders_id());
                    // Both ids come from the same bean, so the request pairs the driver this row
                    // displays with the order that row belongs to.
                    choseDriver(orderBean.getOrders_id(), orderBean.getDriver_id());
                }
            });

            if (mOnItemClickLitener != null) {

                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int pos = viewHolder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(viewHolder.itemView, pos);

                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        int pos = viewHolder.getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(viewHolder.itemView, pos);
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Posts the order id and driver id with the session token. The user gets the server's reply, or
     * the network error, as a toast.
     */
    private void choseDriver(String oid, String did) {
        // The request is sent asynchronously, and the row does not change until one of the
        // callbacks below runs.
        OkHttpUtils
                .post()
                .url(Common.MIFENG_URL + "Orders&a=selDriver")
                .addParams("token", MainActivity.TOKEN)
                .addParams("orders_id", oid)
                .addParams("driver_id", did)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("res", e.toString());
                        // The toast is skipped when the fragment has no context, for example when
                        // the user left the screen before the request failed.
                        if (pendingServiceFragment.getContext() != null) {
                            ToastUtil.show(pendingServiceFragment.getContext(), e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("res", response);
                        // The screen may be gone by now, and with it the context.
                        if (pendingServiceFragment.getContext() == null) {
                            return;
                        }
                        try {
                            // A body that is not JSON, or that lacks "code" or "message", throws
                            // JSONException. The exception is only printed, so the user sees no
                            // toast.
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 200) {
                                ToastUtil.show(pendingServiceFragment.getContext(), jsonObject.getString("message"));
                                // Both branches show the server's message, but only code 200
                                // reloads the list.
                                pendingServiceFragment.getPengDingOrder(12);
                            } else {
                                ToastUtil.show(pendingServiceFragment.getContext(), jsonObject.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mdrivesList.size();
    }

    /**
     * Each view is looked up once per inflated layout, including the choose button whose listener
     * every bind replaces.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView dname;
        CircleImageView davater;
        TextView ddistance;
        Button dchoseBtn;
        RatingBar dratingbar;

        public ViewHolder(View itemView) {
            super(itemView);
            dname = (TextView) itemView.findViewById(R.id.dnameText);
            davater = (CircleImageView) itemView.findViewById(R.id.davatar);
            ddistance = (TextView) itemView.findViewById(R.id.ddistanceText);
            dchoseBtn = (Button) itemView.findViewById(R.id.dchoseBtn);
            dratingbar = (RatingBar) itemView.findViewById(R.id.dratingbar);

        }


    }

    public interface OnItemClickLitener {

        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

    }
}
