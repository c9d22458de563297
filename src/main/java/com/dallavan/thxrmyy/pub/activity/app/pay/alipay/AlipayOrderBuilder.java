package com.dallavan.thxrmyy.pub.activity.app.pay.alipay;

import com.dallavan.thxrmyy.pub.model.pay.PayAccountVo;

/**
 * Builds the order that the Alipay SDK pays, from the hospital's pay account and the order's
 * details.
 */
public class AlipayOrderBuilder {
    public static String build(PayAccountVo account) {
        return "partner=\"" + account.partner + "\""
                + "&seller_id=\"" + account.seller + "\""
                + "&out_trade_no=\"" + account.tradeno + "\""
                + "&subject=\"" + account.subject + "\""
                + "&body=\"" + account.body + "\""
                + "&total_fee=\"" + account.price + "\""
                + "&notify_url=\"" + account.notifyurl + "\""
                + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
    }
}
