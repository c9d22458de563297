/*
 * Plain titled screen; PlainActivity supplies the action bar and back button.
 */
package com.dallavan.thxrmyy.pub.activity.app.healthtool;

import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class HealthToolActivity extends PlainActivity {
}
