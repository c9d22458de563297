package com.dallavan.thxrmyy.pub.model;

import java.util.Date;

/**
 * One item of the dynamic feed; uid 1 is the system's health assistant.
 */
public class DynamicShow {
    public int uid;
    public String realname;
    public String header;
    public String imgurl;
    public String title;
    public String content;
    public Date createdate;
    public int replycount;
}
