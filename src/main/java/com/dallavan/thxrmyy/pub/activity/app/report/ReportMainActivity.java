/*
 * Only PlainActivity's titled action bar and its back button.
 */
package com.dallavan.thxrmyy.pub.activity.app.report;

import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class ReportMainActivity extends PlainActivity {
}
