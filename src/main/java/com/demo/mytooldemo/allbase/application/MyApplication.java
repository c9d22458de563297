package com.demo.mytooldemo.allbase.application;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Every AllBaseActivity adds itself here in onCreate and removes itself in onDestroy.
     */
    public static List<Activity> activities = new ArrayList<>();

    /**
     * LogTool writes only while this is true.
     */
    public static boolean crashReportEnabled;
}
