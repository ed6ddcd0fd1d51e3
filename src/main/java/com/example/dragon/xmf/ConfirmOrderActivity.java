/*
 * Reads the order OrderFragment filled in from the intent extras, shows a summary, and posts every
 * field to the server's add action when confirm is tapped. The summary and the request read the
 * same intent, so its extra keys must match the ones the caller puts; matter, message, lng and lat
 * are sent but not shown. Only code 200 sets a result and finishes; any other reply is toasted and
 * the screen stays open.
 */
package com.example.dragon.xmf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dragon.common.Common;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the order OrderFragment filled in and posts it; a placed order returns result code 1.
 */
public class ConfirmOrderActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        // Declared final so the click listener can hand this same intent to addOrder.
        final Intent intent = getIntent();
        // A worktime of "1" is shown as 现在; any other value is shown as given, and the raw value
        // is what gets posted.
        String worktime = intent.getStringExtra("worktime");
        ((TextView) findViewById(R.id.confirmText)).setText("联系人：" + intent.getStringExtra("name")
                + "\n手机号：" + intent.getStringExtra("mobile")
                + "\n出发时间：" + ("1".equals(worktime) ? "现在" : worktime)
                + "\n出发地：" + intent.getCharSequenceExtra("address")
                + "\n小费：" + intent.getStringExtra("fee") + "元"
                + "\n备注：" + intent.getStringExtra("remind"));
        findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addOrder(intent);
            }
        });
    }

    private void addOrder(Intent intent) {
        // address is a CharSequence extra, so "" + turns it into a String; a missing extra would
        // be sent as the text null.
        OkHttpUtils.post()
                .url(Common.MIFENG_URL + "Orders&a=add")
                .addParams("token", MainActivity.TOKEN)
                .addParams("name", intent.getStringExtra("name"))
                .addParams("worktime", intent.getStringExtra("worktime"))
                .addParams("mobile", intent.getStringExtra("mobile"))
                .addParams("address", "" + intent.getCharSequenceExtra("address"))
                .addParams("fee", intent.getStringExtra("fee"))
                .addParams("matter", intent.getStringExtra("matter"))
                .addParams("remind", intent.getStringExtra("remind"))
                .addParams("message", intent.getStringExtra("message"))
                .addParams("lng", intent.getStringExtra("lng"))
                .addParams("lat", intent.getStringExtra("lat"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error shows the exception text, and no result is set.
                Toast.makeText(ConfirmOrderActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The toast comes before the code check, so the server's text shows on success
                    // and on failure alike.
                    Toast.makeText(ConfirmOrderActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getInt("code") == 200) {
                        // setResult must come before finish for the caller to receive 1. Any other
                        // outcome leaves the default RESULT_CANCELED.
                        setResult(1);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
