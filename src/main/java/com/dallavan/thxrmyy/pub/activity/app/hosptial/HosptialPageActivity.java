/*
 * Only the action bar, titled from the manifest, with a back button.
 */
package com.dallavan.thxrmyy.pub.activity.app.hosptial;

import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class HosptialPageActivity extends PlainActivity {
}
