/*
 * First-launch guide of three swipeable pages, shown in a ViewPager with a depth transition. The
 * third page's button records in the userInfo preferences that the guide has been seen, so
 * ShanActivity goes to the main screen on later launches. It then opens login and closes the
 * guide.
 */
package com.example.dragon.xmf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.example.dragon.adpter.ViewPagerAdatper;
import com.example.dragon.view.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class YindaoActivity extends AppCompatActivity {
    private ViewPager mIn_vp;
    private List<View> mViewList;
    private  SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yindao);
        sp=getSharedPreferences("userInfo", MODE_PRIVATE);

        // Both calls must run before the adapter is set: initView supplies the pager and initData
        // the page list.
        initView();
        initData();
        //设置adapter
        //viewpager-----设置viewpager的适配器
        mIn_vp.setAdapter(new ViewPagerAdatper(mViewList));
        // The true flag asks the pager to draw pages last to first for this transformer.
        mIn_vp.setPageTransformer(true,new DepthPageTransformer());
    }
    //启动页
    private  void initData(){
        mViewList = new ArrayList<View>();
        LayoutInflater lf = LayoutInflater.from(this);
        View view1 =lf.inflate(R.layout.we_indicator1,null);
        View view2 =lf.inflate(R.layout.we_indicator2,null);
        View view3 =lf.inflate(R.layout.we_indicator3,null);

        // The finish button exists only in the third layout, so it is wired right after that page
        // is inflated.
        Button button= (Button) view3.findViewById(R.id.bb);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor=sp.edit();
                editor.putBoolean("isFirstIn",false);
                // commit writes synchronously, so the flag is stored before login opens and before
                // the splash reads it on the next launch.
                editor.commit();
                Intent intent=new Intent(YindaoActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // List order is page order, which keeps the page with the button last.
        mViewList.add(view1);
        mViewList.add(view2);
        mViewList.add(view3);


    }


    private void initView() {
        mIn_vp = (ViewPager) findViewById(R.id.in_viewpager);
    }

}
