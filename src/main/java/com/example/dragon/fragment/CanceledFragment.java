/*
 * Fixes the status filter at "3" and shows each reply's rows through a CanceledAdpter, which is
 * built anew after every reply.
 */
package com.example.dragon.fragment;

import android.support.v7.widget.RecyclerView;

import com.example.dragon.adpter.CanceledAdpter;

/**
 * Cancelled orders with the drivers that had offered.
 */
public class CanceledFragment extends OrderListFragment {
    public CanceledFragment() {
        super("3");
    }

    @Override
    protected RecyclerView.Adapter newAdapter() {
        return new CanceledAdpter(getContext(), morderList);
    }
}
