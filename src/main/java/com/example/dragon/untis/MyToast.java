package com.example.dragon.untis;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast shown as soon as it is made; seconds above 2 give the long toast, else the short (2 s) one.
 */
public class MyToast {
    public MyToast(Context context, String text, int seconds) {
        Toast.makeText(context, text, seconds > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
