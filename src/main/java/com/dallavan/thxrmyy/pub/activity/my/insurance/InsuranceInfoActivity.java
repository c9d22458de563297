/*
 * Just PlainActivity's action bar, titled from the manifest, and back.
 */
package com.dallavan.thxrmyy.pub.activity.my.insurance;

import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class InsuranceInfoActivity extends PlainActivity {
}
