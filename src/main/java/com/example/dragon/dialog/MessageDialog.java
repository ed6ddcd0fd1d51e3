/*
 * A plain Dialog; it adds no layout or behaviour of its own.
 */
package com.example.dragon.dialog;

import android.app.Dialog;
import android.content.Context;

public class MessageDialog extends Dialog {
    public MessageDialog(Context context) {
        super(context);
    }
}
