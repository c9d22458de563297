/*
 * Shows just PlainActivity's action bar, with its title and a back button.
 */
package com.dallavan.thxrmyy.pub.activity.app.news;

import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class HospitalNewsActivity extends PlainActivity {
}
