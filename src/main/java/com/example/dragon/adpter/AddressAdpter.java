/*
 * Binds a list of address records to RecyclerView rows, one row per element, showing each record's
 * street and street number in two text views. The list given to the constructor is kept as the
 * same reference, so a caller that changes it must then notify the adapter before the row count on
 * screen changes. A click listener set through setOnItemClickLitener reaches only rows bound after
 * it is set, because click handlers are attached during binding.
 */
package com.example.dragon.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.dragon.bean.AdressBean;
import com.example.dragon.xmf.R;

import java.util.ArrayList;
import java.util.List;

public class AddressAdpter extends RecyclerView.Adapter {

    private List<AdressBean> addressBeanList = new ArrayList<>();
    Context mcontext;
    private OnItemClickLitener mOnItemClickLitener;

    public AddressAdpter(Context context, List<AdressBean> beanList) {
        mcontext = context;
        addressBeanList = beanList;
    }


    /**
     * Call this before rows are bound: onBindViewHolder attaches click handlers only when a
     * listener is present, so rows bound earlier have no handlers until they are bound again.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mcontext).inflate(R.layout.adress_item_layout, parent, false);
        return new AddressAdpter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null element skips the text update, so the row keeps whatever text its holder held
        // from an earlier bind.
        final AdressBean bean = addressBeanList.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        if (bean != null) {
            viewHolder.adStreeText.setText(bean.getStreet());
            viewHolder.adStreeenumText.setText(bean.getStreetNum());
        }
        if (mOnItemClickLitener != null) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // follows the row after items above it are inserted or removed without a
                    // rebind.
                    int pos = viewHolder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, pos);

                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    int pos = viewHolder.getLayoutPosition();
                    mOnItemClickLitener.onItemLongClick(viewHolder.itemView, pos);
                    // Returning false leaves the long press unconsumed, so the plain click handler
                    // also runs when the finger lifts.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return addressBeanList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView adStreeText;
        TextView adStreeenumText;
        public ViewHolder(View itemView) {
            super(itemView);
            adStreeText = (TextView) itemView.findViewById(R.id.streenameText);
            adStreeenumText = (TextView) itemView.findViewById(R.id.stressText);

        }


    }

    /**
     * The host implements this to learn which row was tapped or long-pressed; the position passed
     * is the row's layout position at the moment of the touch.
     */
    public interface OnItemClickLitener {

        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

    }
}
