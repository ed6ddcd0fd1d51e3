/*
 * Shows help entries as an expandable list: each row has a title built from the help id and title,
 * and a content block. Tapping a row's title header shows or hides that row's content on its own.
 * Whole-row click and long-click listeners are added only when mOnItemClickLitener is set at bind
 * time; they report the row's current layout position.
 */
package com.example.dragon.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.dragon.bean.ProblemBean;
import com.example.dragon.xmf.R;

import java.util.ArrayList;
import java.util.List;

public class ProblemAdpter extends RecyclerView.Adapter {
    Context mcontext;
    /**
     * The constructor replaces this default with the caller's list, which getItemCount and each
     * bind read directly.
     */
    private List<ProblemBean> problemBeanList=new ArrayList<>();
    private PdDriverAdpter.OnItemClickLitener mOnItemClickLitener;

    public ProblemAdpter(Context context, List<ProblemBean> problemBeanList){
        this.mcontext=context;
        this.problemBeanList=problemBeanList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(mcontext).inflate(R.layout.problem_layout,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ProblemBean item=problemBeanList.get(position);
        final ViewHolder viewHolder=(ViewHolder)holder;
        if (item!=null){
            // The help id and title are joined by the Chinese list separator, e.g. id 3 and title
            // "Pay" show as "3、Pay".
            viewHolder.title.setText(item.getHelp_id()+"、"+item.getTitle());
            viewHolder.content.setText(item.getContent());
            viewHolder.trelat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each title shows or hides its own answer.
                    if (viewHolder.clinear.getVisibility()!=View.VISIBLE){
                        viewHolder.clinear.setVisibility(View.VISIBLE);
                    }else {
                        viewHolder.clinear.setVisibility(View.GONE);
                    }
                }
            });
            // Only rows bound while the listener is set get these handlers; rows bound earlier
            // keep none until they are bound again.
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The position is read when the click happens, not captured at bind, so it
                        // stays right after rows move.
                        int pos = viewHolder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(viewHolder.itemView, pos);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override public boolean onLongClick(View v) {
                        int pos =viewHolder.getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(viewHolder.itemView, pos);
                        // Returning false leaves the long press unhandled, so the click listener
                        // can also run when the finger lifts.
                        return false;
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        return problemBeanList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView title,content;
        RelativeLayout trelat;
        LinearLayout clinear;
        public ViewHolder(View itemView) {
           super(itemView);
            title=(TextView)itemView.findViewById(R.id.proTitleText);
            content=(TextView)itemView.findViewById(R.id.procontentText);
            trelat=(RelativeLayout)itemView.findViewById(R.id.titleRe);
            clinear=(LinearLayout)itemView.findViewById(R.id.contentLin);
        }
    }
    /**
     * Callbacks for a tap and a long press on a whole row, each given the row's view and its
     * layout position.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}
