/*
 * Stand-in for the SMS verification service, which can't be had here: asks the backend stand-in
 * (stubs/server) to issue the code, at the URL of the system property smssdk.url.
 */
package cn.smssdk;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class SMSSDK {
    public static void getVerificationCode(String country, String phone) {
        OkHttpUtils.post()
                .url(System.getProperty("smssdk.url", "http://127.0.0.1:8080/index.php?c=Sms&a=send"))
                .addParams("zone", country)
                .addParams("mob", phone)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                    }
                });
    }
}
