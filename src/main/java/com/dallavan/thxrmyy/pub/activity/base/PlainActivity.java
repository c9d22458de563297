package com.dallavan.thxrmyy.pub.activity.base;

import android.os.Bundle;
import android.view.View;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.thxrmyy.pub.R;

/**
 * A screen that shows only the action bar with its title, the label the manifest gives it.
 */
public class PlainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain);
        findActionBar();
        actionBar.setTitle(String.valueOf(getTitle()));
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
    }
}
