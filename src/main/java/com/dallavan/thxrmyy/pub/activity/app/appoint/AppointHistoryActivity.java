/*
 * A plain screen: the action bar and back button, titled by the manifest.
 */
package com.dallavan.thxrmyy.pub.activity.app.appoint;

import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class AppointHistoryActivity extends PlainActivity {
}
