package com.dallavan.thxrmyy.pub.activity.app.fee;

import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class FeePreListActivity extends PlainActivity {
}
