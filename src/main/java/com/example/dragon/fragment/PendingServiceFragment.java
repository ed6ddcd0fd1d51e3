package com.example.dragon.fragment;

import android.support.v7.widget.RecyclerView;

import com.example.dragon.adpter.PengDingAdpter;

/**
 * Orders waiting for a driver, with the drivers that offered.
 */
public class PendingServiceFragment extends OrderListFragment {
    public PendingServiceFragment() {
        super("0");
    }

    public void getPengDingOrder(int perpage) {
        load(perpage);
    }

    @Override
    protected RecyclerView.Adapter newAdapter() {
        return new PengDingAdpter(this, morderList, getContext());
    }
}
