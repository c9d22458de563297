/*
 * Shows only the titled action bar that PlainActivity provides.
 */
package com.dallavan.thxrmyy.pub.activity.my.family;

import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class MyFamilyActivity extends PlainActivity {
}
