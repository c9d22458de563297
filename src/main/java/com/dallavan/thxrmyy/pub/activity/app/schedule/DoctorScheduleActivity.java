/*
 * Screen holding just the action bar, titled from the manifest.
 */
package com.dallavan.thxrmyy.pub.activity.app.schedule;

import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class DoctorScheduleActivity extends PlainActivity {
}
