package com.dallavan.thxrmyy.pub.model.app.appoint;

import java.io.Serializable;

/**
 * An appointment: its id, and the date, department, doctor and fee that the list shows.
 */
public class AppointInfoVo implements Serializable {
    public String id;
    public String yyrq;
    public String ksmc;
    public String ysxm;
    public String je;
}
