package com.dallavan.thxrmyy.pub.model;

/**
 * The verification code service's answer: errorcode "00" is success.
 */
public class CheckCodeVo {
    public String errorcode;
    public String errormsg;
    public String userno;
    public String messageflown;
}
