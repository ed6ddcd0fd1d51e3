/*
 * Lists cancelled orders. Each row shows the address, the order number, an order-type label with a
 * date, and a nested vertical list of the drivers tied to that order. For each row,
 * onBindViewHolder turns the order's drivers JSONArray into small OrderBeans, wraps them in a new
 * CanceldDriverAdpter and sets that on the row's inner RecyclerView. Orders without a drivers
 * array get no inner adapter. The outer list is kept as the reference passed in, and rows index
 * into it by position.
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.dragon.bean.OrderBean;
import com.example.dragon.dialog.WaitDialog;
import com.example.dragon.untis.CircleImageView;
import com.example.dragon.untis.DateUtils;
import com.example.dragon.xmf.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CanceledAdpter extends RecyclerView.Adapter {

    Context mcontext;
    private List<OrderBean> mcomList = new ArrayList<>();
    private List<OrderBean> mdrivesList = new ArrayList<>();
    private PdDriverAdpter.OnItemClickLitener mOnItemClickLitener;
    /**
     * Holds only the inner adapter of the row bound most recently. Each row keeps its own adapter
     * through its inner RecyclerView.
     */
    private CanceldDriverAdpter pdDriverAdpter;
    WaitDialog mwaitDialog;


    public CanceledAdpter(Context context, List<OrderBean> pendingComList) {
        mcontext = context;
        mcomList = pendingComList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mcontext).inflate(R.layout.cancele_iten_layout, parent, false);
        mwaitDialog = new WaitDialog(mcontext, "2");
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OrderBean orderBean = mcomList.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        if (orderBean != null) {
            viewHolder.canaddress.setText(orderBean.getAddress());
            viewHolder.canoid.setText(orderBean.getOrderno());
            // The type must parse as an integer. A value of 1 shows "即时" in red with the order
            // time formatted by DateUtils; any other number shows "预约" in dark grey with the raw
            // work time. Both branches set the colour because holders are reused, so each row must
            // overwrite the colour a previous order left.
            if (Integer.parseInt(orderBean.getType()) == 1) {
                viewHolder.canType.setText("即时");
                viewHolder.candate.setText(DateUtils.getStrTime(orderBean.getOrdertime()));
                viewHolder.canType.setTextColor(Color.parseColor("#d94b40"));
            } else {
                viewHolder.canType.setText("预约");
                viewHolder.canType.setTextColor(Color.parseColor("#333333"));
                viewHolder.candate.setText(orderBean.getWorktime());
            }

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

            //获取司机的信息
            if (orderBean.getDrivers() != null) {
                try {
                    JSONArray jsonArray = orderBean.getDrivers();
                    // each row gets its own list so rows don't share drivers
                    mdrivesList = new ArrayList<>();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        // Each driver entry must hold "stars", "avatar" and "name", and they are
                        // passed to the constructor in that order. getString throws on a missing
                        // key, which ends the loop in the catch below.
                        mdrivesList.add(new OrderBean(jsonObject.getString("stars"), jsonObject.getString("avatar"), jsonObject.getString("name")));
                        Log.i("stars", jsonObject.getString("stars"));
                    }
                } catch (JSONException e) {
                    // The failure is only logged. The code below still attaches the drivers read
                    // before it, for example the first two of three when the third entry lacks
                    // "name".
                    e.printStackTrace();
                }
                // A new inner adapter on each bind means rebinding a row rebuilds its driver rows
                // from the JSON instead of reusing the earlier adapter.
                pdDriverAdpter = new CanceldDriverAdpter(mcontext, mdrivesList);
                viewHolder.recyclerView.setAdapter(pdDriverAdpter);
            } else {
                // Clears any driver list a recycled holder still shows from an earlier order that
                // had drivers.
                viewHolder.recyclerView.setAdapter(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mcomList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView canoid;
        CircleImageView cmavater;
        TextView canaddress;
        TextView candate;
        TextView cmdname;
        RatingBar cnrat;
        LinearLayout shifuLin;
        TextView canType;
        RecyclerView recyclerView;


        public ViewHolder(View itemView) {
            super(itemView);
            canoid = (TextView) itemView.findViewById(R.id.canoidText);
            cmavater = (CircleImageView) itemView.findViewById(R.id.cannavter);
            canaddress = (TextView) itemView.findViewById(R.id.canaddressText);
            candate = (TextView) itemView.findViewById(R.id.candateText);
            cmdname = (TextView) itemView.findViewById(R.id.candanameText);
            cnrat = (RatingBar) itemView.findViewById(R.id.canratn);
            shifuLin = (LinearLayout) itemView.findViewById(R.id.canshifu);
            canType = (TextView) itemView.findViewById(R.id.canyuyue_text);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.canrecy);
            // With reverseLayout set to true, the driver rows stack from the bottom, so the first
            // JSON entry appears lowest in the row.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mcontext, LinearLayoutManager.VERTICAL, true);
            recyclerView.setLayoutManager(layoutManager);
            //设置Item增加、移除动画
            recyclerView.setItemAnimator(new DefaultItemAnimator());

        }


    }

    public interface OnItemClickLitener {

        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

    }
}
