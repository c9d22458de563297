package com.dallavan.thxrmyy.pub.model;

/**
 * The signed-in user.
 */
public class LoginUser {
    public String id;
    public String sn;
    public String realname;
    public String idcard;
    public String mobile;
    public String header;
    /**
     * The person category; "1" is self-paying.
     */
    public String nature;
    /**
     * "0" until the online-payment sign-up is verified.
     */
    public String isvalidate;

    /**
     * Whether this person category must sign up for online payment first: every one but
     * self-paying.
     */
    public boolean natureJudje() {
        return !"1".equals(nature);
    }
}
