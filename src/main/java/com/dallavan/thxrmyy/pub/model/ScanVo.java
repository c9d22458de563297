package com.dallavan.thxrmyy.pub.model;

/**
 * A scanned machine code: business type and machine number.
 */
public class ScanVo {
    public String YWLX;
    public String JQBH;
}
