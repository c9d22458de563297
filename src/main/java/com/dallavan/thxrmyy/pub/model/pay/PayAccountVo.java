package com.dallavan.thxrmyy.pub.model.pay;

/**
 * The hospital's pay account for one payment: the Alipay account (partner, seller, notifyurl),
 * the WeChat prepaid order, and the order's details that the app fills in.
 */
public class PayAccountVo {
    public String orgid;
    public String orgname;
    public String partner;
    public String seller;
    public String notifyurl;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String packagevalue;
    public String sign;
    public String subject;
    public String body;
    public String price;
    public String tradeno;
}
