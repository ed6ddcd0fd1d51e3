/*
 * Resets an account password in two steps. The timer button starts its countdown and asks SMSSDK
 * to text a verification code to the entered number. The submit button then posts the phone, the
 * new password and that code to the server's resetPassword endpoint. The server's JSON reply
 * decides the outcome: on code "200" the screen opens login and closes itself, otherwise it stays
 * open and shows the server's message.
 */
package com.example.dragon.xmf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.example.dragon.common.Common;
import com.example.dragon.untis.TimeButton;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    EditText user_phone;
    EditText user_code;
    EditText user_pass;
    TimeButton timeButton;
    Button zhuce;
    /**
     * Holds the trimmed phone number captured when a code is requested; the reset request reads
     * the phone field afresh instead of using this.
     */
    String mob;
    ImageButton rback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        user_phone= (EditText) findViewById(R.id.user_phone);
        user_code= (EditText) findViewById(R.id.user_code);
        user_pass= (EditText) findViewById(R.id.user_pass);
        timeButton = (TimeButton) findViewById(R.id.timeButton);
        zhuce= (Button) findViewById(R.id.zhuce);
        rback= (ImageButton) findViewById(R.id.rback);
        zhuce.setOnClickListener(this);
        timeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.timeButton:
                //获取验证码
                mob=user_phone.getText().toString().trim();
                // The countdown starts before the SMS call, so it runs even when the number is
                // empty or the request fails.
                timeButton.startTime();
                // "86" is the country code sent along with the number.
                SMSSDK.getVerificationCode("86",mob);
                break;
            case R.id.zhuce:
                //重置密码
                registar();
                break;
        }
    }

    /**
     * Sends the three field values exactly as typed, untrimmed, as the form parameters mob, pass
     * and sms; the reply is handled asynchronously by the callback below.
     */
    private void registar() {
        OkHttpUtils.post()
                .url(Common.MIFENG_URL+"User&a=resetPassword")
                .addParams("mob",user_phone.getText().toString())
                .addParams("pass",user_pass.getText().toString())
                .addParams("sms",user_code.getText().toString())
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(ResetPasswordActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // getString throws JSONException when code or message is absent, which
                            // lands in the catch below and shows the user nothing.
                            if (jsonObject.getString("code").equals("200")){
                                Toast.makeText(ResetPasswordActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                Intent intent=new Intent(ResetPasswordActivity.this,LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }else {
                                Toast.makeText(ResetPasswordActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON only logs a stack trace; no toast
                            // appears and the screen stays as it is.
                            e.printStackTrace();
                        }



                    }
                });
    }

    public void restback(View view) {
        finish();
    }
}
