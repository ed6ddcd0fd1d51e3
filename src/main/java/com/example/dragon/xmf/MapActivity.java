/*
 * Starts a high-accuracy location client that asks for an address every 2 s and turns fixes into
 * list rows, keeping one row per street name. Rows appear as fixes arrive. Tapping a row sends
 * back the street and number joined together, plus latitude and longitude as text, and closes the
 * screen. The client is released when the activity is destroyed.
 */
package com.example.dragon.xmf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.dragon.adpter.AddressAdpter;
import com.example.dragon.bean.AdressBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the streets found while locating; tapping one returns it to OrderFragment with result code 0.
 */
public class MapActivity extends AppCompatActivity implements AMapLocationListener, AddressAdpter.OnItemClickLitener {
    /**
     * Given to the adapter; only onLocationChanged appends to it, and each append is announced
     * with notifyItemInserted.
     */
    private List<AdressBean> mlist = new ArrayList<>();
    private AddressAdpter addressAdpter;
    private AMapLocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.addressRecycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        addressAdpter = new AddressAdpter(this, mlist);
        addressAdpter.setOnItemClickLitener(this);
        recyclerView.setAdapter(addressAdpter);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        // Requests a fix every 2000 ms, each checked against the rows already listed.
        option.setInterval(2000);
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(this);
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes with a non-zero error code are skipped without notice, and location updates keep
        // running.
        if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
            return;
        }
        // Street names are compared exactly, so a later fix on the same street adds nothing, even
        // with another number. Fixes on one street at number 3 and then at number 5 give a single
        // row, for number 3.
        for (AdressBean bean : mlist) {
            if (bean.getStreet().equals(aMapLocation.getStreet())) {
                return;
            }
        }
        mlist.add(new AdressBean(aMapLocation.getStreet(), aMapLocation.getStreetNum(),
                "" + aMapLocation.getLatitude(), "" + aMapLocation.getLongitude()));
        // Only the new last row is announced, so the earlier rows are not rebound.
        addressAdpter.notifyItemInserted(mlist.size() - 1);
    }

    @Override
    public void onItemClick(View view, int position) {
        AdressBean bean = mlist.get(position);
        Intent intent = new Intent();
        // Street and number are joined with no separator between them.
        intent.putExtra("Mapaddress", bean.getStreet() + bean.getStreetNum());
        intent.putExtra("lng", bean.getLng());
        intent.putExtra("lat", bean.getLat());
        // Result code 0 equals RESULT_CANCELED, so the caller must read the extras instead of
        // checking for RESULT_OK.
        setResult(0, intent);
        finish();
    }

    /**
     * Long presses do nothing.
     */
    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    protected void onDestroy() {
        // Stops updates and releases the client, so no fixes arrive after the screen is gone.
        mLocationClient.onDestroy();
        super.onDestroy();
    }
}
