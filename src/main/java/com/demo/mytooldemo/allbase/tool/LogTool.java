/*
 * Writes text to logcat at info level under the tag dataLog, framed by separator lines. It does
 * this only while MyApplication.crashReportEnabled is true.
 */
package com.demo.mytooldemo.allbase.tool;

import android.util.Log;

import com.demo.mytooldemo.allbase.application.MyApplication;

public class LogTool {
    private static String TAG = "dataLog";

    public static void log(String text) {
        if (MyApplication.crashReportEnabled) {
            Log.i(TAG, "===============================================================================");
            Log.i(TAG, "||" + text);
            Log.i(TAG, "===============================================================================");
        }
    }
}
