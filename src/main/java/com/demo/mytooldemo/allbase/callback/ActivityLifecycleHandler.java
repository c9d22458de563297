package com.demo.mytooldemo.allbase.callback;

/**
 * Told of each lifecycle step of an AllBaseActivity.
 */
public interface ActivityLifecycleHandler {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();
}
