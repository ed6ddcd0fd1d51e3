package com.example.dragon.fragment;

import android.support.v7.widget.RecyclerView;

import com.example.dragon.adpter.CompletedAdpter;

/**
 * Finished orders with their charge, to be commented on.
 */
public class CompletedFragment extends OrderListFragment {
    public CompletedFragment() {
        super("2");
    }

    @Override
    protected RecyclerView.Adapter newAdapter() {
        return new CompletedAdpter(getContext(), morderList);
    }
}
