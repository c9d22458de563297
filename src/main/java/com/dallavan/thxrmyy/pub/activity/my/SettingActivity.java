/*
 * Plain screen showing its manifest label and a back button.
 */
package com.dallavan.thxrmyy.pub.activity.my;

import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class SettingActivity extends PlainActivity {
}
