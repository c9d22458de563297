/*
 * Base activity that forwards each lifecycle callback to an optional handler when one is present,
 * and keeps two registrations for as long as the activity exists. In onCreate it subscribes to the
 * default EventBus and joins MyApplication.activities, and onDestroy undoes both. Every onStart
 * reapplies the window setup: not fullscreen, the window pans when the keyboard opens, and the
 * status bar is transparent. Posted BaseSendReceiveBean events arrive on the main thread and are
 * passed to the subclass's onMessage.
 */
package com.demo.mytooldemo.allbase.base_activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.demo.mytooldemo.allbase.application.MyApplication;
import com.demo.mytooldemo.allbase.base_bean.BaseSendReceiveBean;
import com.demo.mytooldemo.allbase.callback.ActivityLifecycleHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AllBaseActivity extends AppCompatActivity {

    private ActivityLifecycleHandler lifecycleHandler;

    @Override
    protected void onStart() {
        super.onStart();
        if (lifecycleHandler != null) {
            lifecycleHandler.onStart();
        }
        // This runs on every start, not once, so the window flags are applied again whenever the
        // activity becomes visible.
        setupWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (lifecycleHandler != null) {
            lifecycleHandler.onCreate();
        }
        // Registration only works because onEvent carries @Subscribe, since EventBus rejects
        // subscribers without one. A second register on the same object throws, so this stays the
        // only place the activity registers.
        EventBus.getDefault().register(this);
        // The activity stays in this static collection until onDestroy removes it.
        MyApplication.activities.add(this);
    }

    private void setupWindow() {
        //去除全屏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //键盘弹出时窗口平移
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setTransparentStatusBar();
    }

    public void setTransparentStatusBar() {
        // On a KitKat (API 19) device only the translucent flag is set. On API 21 and above both
        // blocks run: the translucent flag is added and then cleared again, and replaced by a
        // transparent status-bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The fullscreen and stable layout flags let content draw under the status bar while
            // keeping the inset size fixed.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * MAIN thread mode lets onMessage touch views, whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseSendReceiveBean obj) {
        onMessage(obj);
    }

    protected abstract void onMessage(BaseSendReceiveBean obj);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lifecycleHandler != null) {
            lifecycleHandler.onDestroy();
        }
        // This pairs with the register in onCreate. Without it the bus keeps a reference and still
        // delivers events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        MyApplication.activities.remove(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycleHandler != null) {
            lifecycleHandler.onStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleHandler != null) {
            lifecycleHandler.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleHandler != null) {
            lifecycleHandler.onResume();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (lifecycleHandler != null) {
            lifecycleHandler.onRestart();
        }
    }

}
