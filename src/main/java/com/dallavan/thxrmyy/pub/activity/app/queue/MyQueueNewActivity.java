/*
 * A plain screen with an action bar titled by its manifest label.
 */
package com.dallavan.thxrmyy.pub.activity.app.queue;

import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class MyQueueNewActivity extends PlainActivity {
}
