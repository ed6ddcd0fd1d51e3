/*
 * Shows the drivers tied to one cancelled order as rows, each with a name, a round avatar and a
 * star rating. CanceledAdpter builds one of these for each of its rows and fills it with
 * OrderBeans made from that order's driver JSON, carrying only stars, avatar and name. Each row is
 * inflated from can_driver_item_layout and filled from the list element at the same index. The
 * list is kept as the reference passed in.
 */
package com.example.dragon.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.dragon.bean.OrderBean;
import com.example.dragon.untis.CircleImageView;
import com.example.dragon.xmf.R;

import java.util.ArrayList;
import java.util.List;

public class CanceldDriverAdpter extends RecyclerView.Adapter {
    Context context;
    private OnItemClickLitener mOnItemClickLitener;
    private List<OrderBean> mdrivesList = new ArrayList<>();

    public CanceldDriverAdpter(Context context, List<OrderBean> driverslist) {
        this.context = context;
        mdrivesList = driverslist;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.can_driver_item_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OrderBean orderBean = mdrivesList.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        if (orderBean != null) {
            // Concatenating with an empty string makes a null name show as the text "null" instead
            // of an empty view.
            viewHolder.dname.setText("" + orderBean.getDname());
            //圆形头像
            Glide.with(context)
                    .load(orderBean.getAvatar())
                    .error(R.drawable.useravter)
                    .placeholder(R.drawable.useravter)
                    .into(viewHolder.davater);

            // Stars must be a whole-number string: Integer.parseInt throws NumberFormatException
            // for null or for a value such as "4.5", and that ends the bind.
            viewHolder.dratingbar.setRating(Integer.parseInt(orderBean.getStars()));

            if (mOnItemClickLitener != null) {

                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position comes from the holder at click time, so it matches the
                        // row's current place in the list.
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
        return mdrivesList.size();
    }

    /**
     * Each view is looked up once when the layout is inflated, so later binds only set values on
     * it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView dname;
        CircleImageView davater;
        RatingBar dratingbar;

        public ViewHolder(View itemView) {
            super(itemView);
            dname = (TextView) itemView.findViewById(R.id.candanameText);
            davater = (CircleImageView) itemView.findViewById(R.id.cannavter);
            dratingbar = (RatingBar) itemView.findViewById(R.id.canratn);

        }


    }

    public interface OnItemClickLitener {

        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

    }
}
