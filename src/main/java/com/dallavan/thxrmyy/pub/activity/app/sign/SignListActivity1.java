package com.dallavan.thxrmyy.pub.activity.app.sign;

import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class SignListActivity1 extends PlainActivity {
}
