/*
 * A plain titled screen; the caller can replace the title with a "title" extra.
 */
package com.dallavan.thxrmyy.pub.activity.my;

import android.os.Bundle;

import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class SettingAboutActivity extends PlainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        // Without the extra, the manifest label that PlainActivity set stays.
        if (title != null) {
            actionBar.setTitle(title);
        }
    }
}
