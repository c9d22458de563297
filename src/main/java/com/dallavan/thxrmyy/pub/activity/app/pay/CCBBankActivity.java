/*
 * Stand-in for the China Construction Bank's payment page: that page is a billing service that is
 * not rebuilt here. Like SZBankActivity, it shows the title and the amount and never reports a
 * payment.
 */
package com.dallavan.thxrmyy.pub.activity.app.pay;

public class CCBBankActivity extends SZBankActivity {
}
