/*
 * Reads the order id, the driver's avatar URL and the driver's name from the intent extras and
 * shows the driver. Tapping submit posts the whole-star rating and the text to the server's
 * comment action. The server's message is toasted whatever the code is, and only code 200 closes
 * the screen, so a rejected comment leaves the form filled for another try.
 */
package com.example.dragon.xmf;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.dragon.common.Common;
import com.example.dragon.untis.CircleImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment on the driver of a completed order: stars and text.
 */
public class CommentActivity extends AppCompatActivity {
    RatingBar ratingBar;
    EditText contentEdit;
    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // The extra keys orderId, avter and dname must match the ones the starting screen puts.
        orderId = getIntent().getStringExtra("orderId");
        // Glide shows the default avatar while the image loads and again if the load fails.
        Glide.with(this).load(getIntent().getStringExtra("avter")).error(R.drawable.useravter)
                .placeholder(R.drawable.useravter).into((CircleImageView) findViewById(R.id.comAvter));
        ((TextView) findViewById(R.id.comName)).setText(getIntent().getStringExtra("dname"));
        ratingBar = (RatingBar) findViewById(R.id.comStars);
        contentEdit = (EditText) findViewById(R.id.comContent);
        findViewById(R.id.comSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment();
            }
        });
    }

    private void comment() {
        OkHttpUtils.post()
                .url(Common.MIFENG_URL + "Orders&a=comment")
                .addParams("token", MainActivity.TOKEN)
                .addParams("orders_id", orderId)
                .addParams("stars", (int) ratingBar.getRating() + "")
                .addParams("content", contentEdit.getText().toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error shows the exception text and keeps the screen open.
                        Toast.makeText(CommentActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The toast comes before the code check, so the server's text shows on
                            // success and on failure alike.
                            Toast.makeText(CommentActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            if (jsonObject.getInt("code") == 200) {
                                // Closing only on 200 returns to the list screen; other codes keep
                                // the form.
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
