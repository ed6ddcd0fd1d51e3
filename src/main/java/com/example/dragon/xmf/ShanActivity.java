/*
 * Splash screen that waits two seconds, then opens the guide pages on first launch or the main
 * screen on later launches, closing itself either way. The choice comes from the isFirstIn flag in
 * the userInfo preferences, which YindaoActivity sets to false.
 */
package com.example.dragon.xmf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class ShanActivity extends AppCompatActivity {
    private SharedPreferences sp;
    boolean isFirstIn = false;
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shan);
        sp=getSharedPreferences("userInfo", MODE_PRIVATE);
        // The flag defaults to true when it has never been written, so a fresh install goes to the
        // guide.
        isFirstIn=sp.getBoolean("isFirstIn",true);
        // The flag is read before this is posted, so the choice uses its value at creation, not
        // its value when the delay ends.
        handler.postDelayed(new Runnable() {//2秒后跳入
            @Override
            public void run() {
                if (isFirstIn){
                   Intent it =new Intent();
                    it.setClass(ShanActivity.this,YindaoActivity.class);
                    startActivity(it);
                    finish();
                }else {
                    Intent it =new Intent();
                    it.setClass(ShanActivity.this,MainActivity.class);
                    startActivity(it);
                    finish();
                }
            }
        },2000);

    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the delay ends opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
