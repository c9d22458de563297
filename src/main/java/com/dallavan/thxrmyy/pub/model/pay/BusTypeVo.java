package com.dallavan.thxrmyy.pub.model.pay;

/**
 * The business a payment is for, sent with it as JSON: 1 clinic fees, 4 an appointment.
 */
public class BusTypeVo {
    public int bustype;
    public String orgid;
    public String orgname;
    public String fphm;
    public String sbxhs;
    public String yyid;
    public String rylb;
    public String sfzh;

    public BusTypeVo(int bustype, String orgid, String orgname) {
        this.bustype = bustype;
        this.orgid = orgid;
        this.orgname = orgname;
    }

    public BusTypeVo(int bustype, String orgid, String orgname, String yyid, String rylb, String sfzh, String fphm) {
        this(bustype, orgid, orgname);
        this.yyid = yyid;
        this.rylb = rylb;
        this.sfzh = sfzh;
        this.fphm = fphm;
    }
}
