/*
 * Stand-in for the location device and AMap's location servers, which can't be had here: a Robolectric
 * shadow of AMapLocationClient (registered in robolectric.properties) that reports the fixes of the
 * system property amap.location, "lat,lng,city,district,street,number" separated by ";". Once-mode
 * reports the first fix, continuous mode each fix in turn at the option's interval; with no setting
 * it reports error 12 (no location permission), as the real client does on a machine without it.
 */
package stubs.amap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private int next;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void startLocation() {
        next = 0;
        handler.post(this);
    }

    @Implementation
    protected void stopLocation() {
        handler.removeCallbacks(this);
    }

    @Implementation
    protected void onDestroy() {
        stopLocation();
    }

    @Override
    public void run() {
        String setting = System.getProperty("amap.location", "");
        String[] fixes = setting.isEmpty() ? new String[0] : setting.split(";");
        AMapLocation location = new AMapLocation("lbs");
        if (fixes.length == 0) {
            location.setErrorCode(12);
            location.setErrorInfo("缺少定位权限");
        } else {
            String[] fix = fixes[next++].split(",");
            location.setLatitude(Double.parseDouble(fix[0]));
            location.setLongitude(Double.parseDouble(fix[1]));
            location.setCity(fix[2]);
            location.setDistrict(fix[3]);
            location.setStreet(fix[4]);
            location.setNumber(fix[5]);
        }
        listener.onLocationChanged(location);
        if (!option.isOnceLocation() && next < fixes.length) {
            handler.postDelayed(this, option.getInterval());
        }
    }
}
