package com.dallavan.thxrmyy.pub.model.app.physical;

/**
 * One exam result: the item, the result, its flag, the reference range and the unit.
 */
public class PhysicalItemVo {
    public String jcxm;
    public String jcjg;
    public String ts;
    public String ckfw;
    public String dw;
}
