package com.dallavan.thxrmyy.pub.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message while a payment is confirmed.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCancelable(false);
    }
}
