/*
 * onCreate sets the shared fields, so subclasses can use them once super.onCreate has returned.
 * actionBar stays null until findActionBar runs after a layout containing R.id.actionbar is set.
 */
package com.dallavan.thxrmyy.pub.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.thxrmyy.pub.AppApplication;
import com.dallavan.thxrmyy.pub.R;
import com.dallavan.thxrmyy.pub.model.LoginUser;

/**
 * The app's screens: the signed-in user, the two contexts and the layout's action bar.
 */
public class BaseActivity extends AppCompatActivity {
    protected BsoftActionBar actionBar;
    /**
     * Read once in onCreate from AppApplication; it is null when nobody has signed in.
     */
    protected LoginUser loginUser;
    protected Context appContext;
    protected Context baseContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        baseContext = this;
        loginUser = ((AppApplication) getApplication()).getLoginUser();
    }

    /**
     * Call only after setContentView, since the view is looked up in the current layout.
     */
    public void findActionBar() {
        actionBar = (BsoftActionBar) findViewById(R.id.actionbar);
    }
}
