/*
 * Stand-in for the bank's payment page: that page is a billing service that is not rebuilt here.
 * It shows the title and the amount it is handed and never reports a payment.
 */
package com.dallavan.thxrmyy.pub.activity.app.pay;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.thxrmyy.pub.R;
import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class SZBankActivity extends PlainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        TextView amountView = new TextView(this);
        amountView.setText("支付金额：" + getIntent().getStringExtra("jkje") + "元");
        ((ViewGroup) findViewById(R.id.plain_content)).addView(amountView);
    }
}
