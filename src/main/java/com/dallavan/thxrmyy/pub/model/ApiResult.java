package com.dallavan.thxrmyy.pub.model;

import android.content.Context;
import android.widget.Toast;

/**
 * The server's answer: code 1 is success; data holds a single model, list a list of them.
 */
public class ApiResult<T> {
    public int code;
    public String msg;
    public T data;
    public T list;

    public void showError(Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
