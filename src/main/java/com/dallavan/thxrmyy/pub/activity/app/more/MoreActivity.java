/*
 * A PlainActivity screen: its manifest label as title and a back button.
 */
package com.dallavan.thxrmyy.pub.activity.app.more;

import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class MoreActivity extends PlainActivity {
}
