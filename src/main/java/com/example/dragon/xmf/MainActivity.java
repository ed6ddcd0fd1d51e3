package com.example.dragon.xmf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.example.dragon.fragment.OrderFragment;
import com.example.dragon.fragment.OrdersFragment;

/**
 * Main screen: the 下单 and 订单 tabs at the bottom switch between placing an order and the order lists.
 */
public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * The login token sent with every request.
     */
    public static String TOKEN = "";
    /**
     * Charge in 元 for each hour over the first two.
     */
    public static int PIRCE = 20;
    private Fragment mOrderFragment = new OrderFragment(), mOrdersFragment = new OrdersFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        TOKEN = sp.getString("token", "");
        if (TOKEN.equals("")) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        ((RadioGroup) findViewById(R.id.main_radio)).setOnCheckedChangeListener(this);
        findViewById(R.id.helpText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ProblemActivity.class));
            }
        });
        if (savedInstanceState != null) {
            // Recreated: the fragment manager has put back both fragments, shown or hidden as they were.
            mOrderFragment = getSupportFragmentManager().findFragmentByTag("order");
            mOrdersFragment = getSupportFragmentManager().findFragmentByTag("orders");
            return;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.main_container, mOrderFragment, "order")
                .add(R.id.main_container, mOrdersFragment, "orders").hide(mOrdersFragment).commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        boolean orders = i == R.id.rb_seconde;
        getSupportFragmentManager().beginTransaction().show(orders ? mOrdersFragment : mOrderFragment)
                .hide(orders ? mOrderFragment : mOrdersFragment).commit();
    }
}
