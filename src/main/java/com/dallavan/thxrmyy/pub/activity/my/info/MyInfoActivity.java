/*
 * A plain screen: the action bar with its manifest title.
 */
package com.dallavan.thxrmyy.pub.activity.my.info;

import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class MyInfoActivity extends PlainActivity {
}
