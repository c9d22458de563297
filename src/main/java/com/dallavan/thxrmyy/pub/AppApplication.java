package com.dallavan.thxrmyy.pub;

import com.alibaba.fastjson.JSON;
import com.dallavan.thxrmyy.pub.model.LoginUser;
import com.demo.mytooldemo.allbase.application.MyApplication;

public class AppApplication extends MyApplication {
    /**
     * Where a sign-in leaves the signed-in user, as the user model's JSON.
     */
    public static final String LOGIN_PREFERENCES = "login";
    public static final String LOGIN_USER = "user";

    private static AppApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static int getWidthPixels() {
        return instance.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The signed-in user, or null when nobody has signed in.
     */
    public LoginUser getLoginUser() {
        String json = getSharedPreferences(LOGIN_PREFERENCES, MODE_PRIVATE).getString(LOGIN_USER, null);
        return json == null ? null : JSON.parseObject(json, LoginUser.class);
    }
}
