package com.example.dragon.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The order list pages, each with the title at the same index, which TabLayout shows on its tab.
 */
public class OrdersTabAdpter extends FragmentPagerAdapter {
    private List<Fragment> mlistfragment;
    private List<String> mlistTitle;

    public OrdersTabAdpter(FragmentManager fm, List<Fragment> listfragment, List<String> listTitle) {
        super(fm);
        mlistfragment = listfragment;
        mlistTitle = listTitle;
    }

    @Override
    public Fragment getItem(int position) {
        return mlistfragment.get(position);
    }

    @Override
    public int getCount() {
        return mlistfragment.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mlistTitle.get(position);
    }
}
