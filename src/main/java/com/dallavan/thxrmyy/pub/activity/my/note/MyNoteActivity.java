/*
 * A plain screen showing only the action bar and its title.
 */
package com.dallavan.thxrmyy.pub.activity.my.note;

import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class MyNoteActivity extends PlainActivity {
}
