package com.dallavan.thxrmyy.pub.model.app.physical;

import java.util.ArrayList;

/**
 * One group of an exam's results: its name and its items.
 */
public class PhysicalDetailVo {
    public String zhxm;
    public ArrayList<PhysicalItemVo> zx;
}
