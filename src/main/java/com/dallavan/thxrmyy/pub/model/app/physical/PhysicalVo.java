package com.dallavan.thxrmyy.pub.model.app.physical;

/**
 * A physical exam, by its date.
 */
public class PhysicalVo {
    public String tjrq;
}
