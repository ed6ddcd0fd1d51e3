/*
 * Shows a web page in a WebView under a title bar, taking both from the url and title extras of
 * the starting intent. Back, whether from the hardware key or the back layout, first walks back
 * through the WebView's history. The screen closes only when no earlier page remains.
 */
package com.example.dragon.xmf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UserWebActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout backLayout;
    TextView titleTV;
    WebView userweb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("zwttt","loadsctivity");
        setContentView(R.layout.userweb_layout);
        initView();
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // The url extra is required, because Log.i rejects a null message with a
        // NullPointerException.
        Log.i("zwttt",url);
        String title = intent.getStringExtra("title");
        setTitle(title);
        setWebUrl(url);
    }
    private void initView() {
        backLayout =  (LinearLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);
        userweb =  (WebView) findViewById(R.id.userweb);
        titleTV =  (TextView) findViewById(R.id.titleTV);

    }
    private void setWebUrl(String url) {
        userweb.loadUrl(url);
    }
    /**
     * Overloads Activity.setTitle; a String argument picks this version, which sets only the
     * in-layout TextView and not the activity title.
     */
    private void setTitle(String title) {
        titleTV.setText(title);
    }

    /**
     * The event parameter is never read, which lets onClick pass null. Every key, back included,
     * is reported as unhandled by the false return.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (userweb.canGoBack()) {
                userweb.goBack();// 返回前一个页面
            } else {


                finish();
            }
        }


        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.backLayout:
                // Reuses the back-key path so that the on-screen back control and hardware back
                // behave alike.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;

            default:
                break;
        }
    }
}
