/*
 * A plain screen whose action bar title is its manifest label.
 */
package com.dallavan.thxrmyy.pub.activity.app.visit;

import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class VisitContentActivity extends PlainActivity {
}
