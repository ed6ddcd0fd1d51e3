/*
 * Builds the order-management screen: a titled bar over four tabs (pending, in service, completed,
 * cancelled) backed by a ViewPager. The page fragments are created anew with each view.
 * OrdersTabAdpter receives the fragment list and the title list in the same order, so entry i of
 * one matches entry i of the other.
 */
package com.example.dragon.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.dragon.adpter.OrdersTabAdpter;
import com.example.dragon.xmf.R;

import java.util.ArrayList;
import java.util.List;

public class OrdersFragment extends Fragment {
    private TabLayout mordersTablyout;
    private ViewPager mtabViewPager;
    private PendingServiceFragment mPSFragment;
    private CanceledFragment mCFragment;
    private CompletedFragment mCLFragment;
    private InServiceFragment mISFragment;
    private List<Fragment> mlistfragment;
    private List<String> mlistTitle;
    private FragmentPagerAdapter mtabAdpter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_orders, null);

        initControls(view);
        return view;
    }

    private void initControls(View view) {
        LinearLayout acbar= (LinearLayout) view.findViewById(R.id.acbar);
        TextView acbTitle = (TextView) view.findViewById(R.id.acbTitle);
        acbTitle.setText("订单管理");
        // These padding values are pixels, not dp.
        acbar.setPadding(40,40,40,40);
        acbTitle.setTextColor(getContext().getResources().getColor(R.color.mainColor));
        acbar.setBackgroundResource(R.drawable.border);
        mordersTablyout = (TabLayout) view.findViewById(R.id.mordersTab);
        mtabViewPager = (ViewPager) view.findViewById(R.id.mordersViewpage);
        mPSFragment = new PendingServiceFragment();
        mCFragment = new CanceledFragment();
        mCLFragment = new CompletedFragment();
        mISFragment=new InServiceFragment();
        mlistfragment = new ArrayList<>();
        // The add order sets the page order, and it must match the titles below; InServiceFragment
        // is page 2.
        mlistfragment.add(mPSFragment);
        mlistfragment.add(mISFragment);
        mlistfragment.add(mCLFragment);
        mlistfragment.add(mCFragment);


        mlistTitle = new ArrayList<>();
        mlistTitle.add("待服务");
        mlistTitle.add("服务中");
        mlistTitle.add("已完成");
        mlistTitle.add("已取消");

       mordersTablyout.setTabMode(TabLayout.MODE_FIXED);
         // 添加tab选项卡
        mordersTablyout.addTab(mordersTablyout.newTab().setText(mlistTitle.get(0)));
        mordersTablyout.addTab(mordersTablyout.newTab().setText(mlistTitle.get(1)));
        mordersTablyout.addTab(mordersTablyout.newTab().setText(mlistTitle.get(2)));
        mordersTablyout.addTab(mordersTablyout.newTab().setText(mlistTitle.get(3)));
        // The child fragment manager keeps the pages nested under this fragment's lifecycle.
        mtabAdpter=new OrdersTabAdpter(getChildFragmentManager(),mlistfragment,mlistTitle);
        mtabViewPager.setAdapter(mtabAdpter);
        mordersTablyout.setupWithViewPager(mtabViewPager);
    }
}
