/*
 * Posts the typed phone number and password to the login action. On code 200 it saves the returned
 * token both in the static MainActivity.TOKEN and in preferences, then opens MainActivity and
 * closes itself. Any other code toasts the server's message, and a network failure toasts the
 * exception. The forget and agreement buttons only open other screens; the agreement page is
 * loaded from the backend's URL.
 */
package com.example.dragon.xmf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.dragon.common.Common;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with phone and password. The token of a successful login is kept in "userInfo" for MainActivity.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    EditText user_phone;
    EditText user_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        user_phone = (EditText) findViewById(R.id.user_phone);
        user_pass = (EditText) findViewById(R.id.user_pass);
        // One listener serves all three buttons, and onClick tells them apart by view id.
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);
        findViewById(R.id.agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                login();
                break;
            case R.id.forget:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
            case R.id.agreement:
                // UserWebActivity receives the page title and the address to load through the
                // extras title and url.
                startActivity(new Intent(this, UserWebActivity.class).putExtra("title", "用户协议")
                        .putExtra("url", Common.MIFENG_URL + "User&a=agreement"));
                break;
        }
    }

    private void login() {
        // Both fields are sent exactly as typed, and the server's code decides the outcome.
        OkHttpUtils.post()
                .url(Common.MIFENG_URL + "User&a=login")
                .addParams("mob", user_phone.getText().toString())
                .addParams("pass", user_pass.getText().toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(LoginActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 200) {
                                // commit writes synchronously, so MainActivity's onCreate finds
                                // the token when it reads these preferences. It returns to login
                                // when the token is empty.
                                MainActivity.TOKEN = jsonObject.getJSONObject("datas").getString("token");
                                getSharedPreferences("userInfo", MODE_PRIVATE).edit().putString("token", MainActivity.TOKEN).commit();
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                // Finishing here keeps the back button in MainActivity from
                                // returning to the login form.
                                finish();
                            } else {
                                // A code other than 200 leaves the fields as typed for another
                                // attempt.
                                Toast.makeText(LoginActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
