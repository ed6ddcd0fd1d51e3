/*
 * Lists completed orders. Each row shows a computed total fare, the order type with a date, the
 * order number, the driver's name, rating and avatar, and a button that either opens
 * CommentActivity to rate the driver or marks the order as already rated. Every value comes from
 * the OrderBean bound to the row. The fare adds fee and fare, plus an extra charge priced by
 * MainActivity.PIRCE when Utils.getoverTIme returns more than 2. The order list is kept as the
 * reference passed in and indexed by position.
 */
package com.example.dragon.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.example.dragon.dialog.MessageDialog;
import com.example.dragon.dialog.WaitDialog;
import com.example.dragon.untis.CircleImageView;
import com.example.dragon.untis.DateUtils;
import com.example.dragon.untis.Utils;
import com.example.dragon.xmf.CommentActivity;
import com.example.dragon.xmf.MainActivity;
import com.example.dragon.xmf.R;

import java.util.ArrayList;
import java.util.List;

public class CompletedAdpter extends RecyclerView.Adapter {

    Context mcontext;
    private List<OrderBean> mcomList = new ArrayList<>();
    private PdDriverAdpter.OnItemClickLitener mOnItemClickLitener;
    WaitDialog mwaitDialog;
    private MessageDialog messageDialog;


    public CompletedAdpter(Context context, List<OrderBean> pendingComList) {
        mcontext = context;
        mcomList = pendingComList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mcontext).inflate(R.layout.completed_item_layout, parent, false);
        mwaitDialog = new WaitDialog(mcontext, "2");
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OrderBean orderBean = mcomList.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        if (orderBean != null) {
            // Fee and fare are parsed with Float.parseFloat, which throws on null or non-numeric
            // text and ends the bind.
            float money = Float.parseFloat(orderBean.getFee());
            double ovtime = Utils.getoverTIme(orderBean.getTime4(), orderBean.getTime3());
            double duotime;
            int zm;
            float zong;
            float allm = money + Float.parseFloat(orderBean.getFare());
            // Only the amount beyond 2 is charged, at MainActivity.PIRCE per unit, and any excess
            // under 1 is charged as 0.5. The total is rounded up with Math.ceil. Example with fee
            // 50 and fare 10 (allm 60): ovtime 1.8 gives 60; ovtime 2.3 adds 0.5 × PIRCE; ovtime
            // 3.5 adds 1.5 × PIRCE. Exactly 2 takes the branch with no extra charge.
            if (ovtime > 2) {
                if ((ovtime - 2) < 1) {
                    //小于1小时
                    duotime = 0.5 * MainActivity.PIRCE;
                    zong = (float) (allm + duotime);
                    zm = (int) Math.ceil(zong);
                    viewHolder.cmfare.setText(zm + "￥");

                } else {
                    duotime = (ovtime - 2) * MainActivity.PIRCE;
                    zm = (int) Math.ceil((float) (allm + duotime));
                    viewHolder.cmfare.setText(zm + "￥");
                }

            } else {
                zm = (int) Math.ceil(allm);
                viewHolder.cmfare.setText(zm + "￥");
            }
            // Same type rule as the cancelled list: 1 shows the order time through DateUtils in
            // red, and any other value shows the work time in dark grey. The colour is set in both
            // branches because holders are reused.
            if (Integer.parseInt(orderBean.getType()) == 1) {
                viewHolder.typeText.setText("即时");
                viewHolder.cmdate.setText(DateUtils.getStrTime(orderBean.getOrdertime()));
                viewHolder.typeText.setTextColor(Color.parseColor("#d94b40"));
            } else {
                viewHolder.typeText.setText("预约");
                viewHolder.typeText.setTextColor(Color.parseColor("#333333"));
                viewHolder.cmdate.setText(orderBean.getWorktime());
            }

            Log.i("money", money + "----" + orderBean.getFare() + "--" + money);
            viewHolder.cmoid.setText(orderBean.getOrderno());


            //判断是否已经评价
            if ("0".equals(orderBean.getIscomment())) {
                // Only the exact string "0" counts as not yet rated. A null or any other value
                // takes the rated branch.
                viewHolder.canlebtn.setText("去评价");
                viewHolder.canlebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The extras carry the avatar, driver name and order id under the keys
                        // "avter", "dname" and "orderId", and the receiving activity must read the
                        // same keys.
                        Intent intent = new Intent(mcontext,CommentActivity.class);
                        intent.putExtra("avter",orderBean.getAvatar());
                        intent.putExtra("dname",orderBean.getDname());
                        intent.putExtra("orderId",orderBean.getOrders_id());
                        mcontext.startActivity(intent);
                    }
                });
            } else {
                viewHolder.canlebtn.setText("已评价");
                // Removing the listener matters because buttons are reused. A holder last bound to
                // an unrated order would otherwise still open CommentActivity for that old order.
                viewHolder.canlebtn.setOnClickListener(null);
            }
            viewHolder.cmdname.setText(orderBean.getDname());
            viewHolder.cmaddres.setText(orderBean.getAddress());
            // Stars must be a whole-number string, or Integer.parseInt throws and the bind stops
            // here, after the fare, date and button are already set.
            viewHolder.ratingBar.setRating(Integer.parseInt(orderBean.getStars()));
            //圆形头像
            Glide.with(mcontext)
                    .load(orderBean.getAvatar())
                    .error(R.drawable.useravter)
                    .placeholder(R.drawable.useravter)
                    .into(viewHolder.cmavater);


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

    @Override
    public int getItemCount() {
        return mcomList.size();
    }

    /**
     * Each view is looked up once when the layout is inflated. Later binds only write values into
     * these fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView cmoid;
        CircleImageView cmavater;
        TextView cmdate;
        TextView cmaddres;
        TextView cmfare;
        TextView cmdname;
        RatingBar ratingBar;
        TextView typeText;
        Button canlebtn;

        public ViewHolder(View itemView) {
            super(itemView);
            ratingBar = (RatingBar) itemView.findViewById(R.id.comrating);
            cmoid = (TextView) itemView.findViewById(R.id.cmoidText);
            cmavater = (CircleImageView) itemView.findViewById(R.id.cmavter);
            cmdate = (TextView) itemView.findViewById(R.id.cmdateText);
            cmaddres = (TextView) itemView.findViewById(R.id.cmaddressText);
            cmfare = (TextView) itemView.findViewById(R.id.cmfareText);
            cmdname = (TextView) itemView.findViewById(R.id.cmdnameText);
            canlebtn = (Button) itemView.findViewById(R.id.cmcanrbtn);
            typeText = (TextView) itemView.findViewById(R.id.cyuyue_text);

        }


    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

    }


}
