package com.dallavan.thxrmyy.pub.model;

import java.io.Serializable;

/**
 * An unpaid clinic fee: patient id, fee number, prescription, and the item and amount the list
 * shows.
 */
public class FeeVo implements Serializable {
    public String brid;
    public String sbxh;
    public String cfyj;
    public String xmmc;
    public String je;
}
