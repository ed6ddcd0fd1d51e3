/*
 * Counts down on the view's own message queue: startTime saves the text, disables the button and
 * calls run, which reposts itself each second.
 */
package com.example.dragon.untis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that, once started, stays disabled for 60 seconds and shows the seconds left.
 */
public class TimeButton extends Button implements Runnable {
    private CharSequence label;
    private int left;

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTime() {
        label = getText();
        left = 60;
        setEnabled(false);
        run();
    }

    @Override
    public void run() {
        if (left > 0) {
            // Post-decrement shows 60s first and 1s last; the 61st run restores the saved label.
            setText(left-- + "s");
            postDelayed(this, 1000);
        } else {
            setText(label);
            setEnabled(true);
        }
    }
}
