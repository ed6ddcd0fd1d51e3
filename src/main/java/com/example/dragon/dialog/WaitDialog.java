package com.example.dragon.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message, for while a request runs.
 */
public class WaitDialog extends ProgressDialog {
    public WaitDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
