/*
 * Shows a list of help entries fetched from the server, each holding an id, a title and a content
 * text. onCreate binds an adapter to problemBeanList first and then posts the Help&a=getList
 * request. When the reply arrives, the callback parses it into that same list and tells the
 * adapter to redraw.
 */
package com.example.dragon.xmf;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.example.dragon.adpter.ProblemAdpter;
import com.example.dragon.bean.ProblemBean;
import com.example.dragon.common.Common;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Help: the server's questions, each answer shown under its title on a tap.
 */
public class ProblemActivity extends AppCompatActivity {
    /**
     * The adapter is given this list object, so rows added to it later show up once
     * notifyDataSetChanged runs.
     */
    private List<ProblemBean> problemBeanList = new ArrayList<>();
    private ProblemAdpter problemAdpter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.problemRecycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        problemAdpter = new ProblemAdpter(this, problemBeanList);
        recyclerView.setAdapter(problemAdpter);
        // The action is appended directly to Common.MIFENG_URL, so that base must already end in
        // the query prefix the server expects.
        OkHttpUtils.post().url(Common.MIFENG_URL + "Help&a=getList").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network failure the error is only logged and the list stays empty.
                Log.i("res", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // Expects a reply shaped like {"datas":{"list":[{"help_id","title","content"},
                    // ...]}}.
                    JSONArray list = new JSONObject(response).getJSONObject("datas").getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject json = list.getJSONObject(i);
                        // getString throws on a missing key, which ends the loop; entries added
                        // before it are kept.
                        problemBeanList.add(new ProblemBean(json.getString("help_id"), json.getString("title"), json.getString("content")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, so the entries parsed so far are still shown.
                problemAdpter.notifyDataSetChanged();
            }
        });
    }
}
