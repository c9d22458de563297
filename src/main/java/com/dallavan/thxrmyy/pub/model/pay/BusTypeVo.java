package com.dallavan.thxrmyy.pub.model.pay;

/**
 * The business a payment is for, sent with it as JSON: 1 clinic fees.
 */
public class BusTypeVo {
    public int bustype;
    public String orgid;
    public String orgname;
    public String fphm;
    public String sbxhs;

    public BusTypeVo(int bustype, String orgid, String orgname) {
        this.bustype = bustype;
        this.orgid = orgid;
        this.orgname = orgname;
    }
}
