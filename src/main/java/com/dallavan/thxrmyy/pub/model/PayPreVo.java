package com.dallavan.thxrmyy.pub.model;

import java.math.BigDecimal;

/**
 * A payment's budget: the cash amount, the invoice number, the settlement notes (comma-separated
 * lines), and the park insurance (yqyb) or social security (szyb) parameters when the patient has
 * them.
 */
public class PayPreVo {
    public String xjje;
    public String fphm;
    public String jssm;
    public Yqyb yqyb;
    public Szyb szyb;

    /**
     * Whether an amount is left to pay by other means after the insurance.
     */
    public boolean isOtherPay() {
        return yqyb != null && yqyb.cashMoney != null && new BigDecimal(yqyb.cashMoney).signum() > 0;
    }

    /**
     * What the park insurance app is handed.
     */
    public static class Yqyb {
        public String hospId;
        public String membIdSocial;
        public String hic_sn;
        public String invoiceMoney;
        public String selfMoney;
        public String zlMoney;
        public String zfuMoney;
        public String A1Money;
        public String A4Money;
        public String A6Money;
        public String missMoney;
        public String cashMoney;
        public String clinicSpecMoney;
        public String medicalSpecMoney;
        public String interfaceType;
    }

    /**
     * What the social security verification is handed.
     */
    public static class Szyb {
        public String appId;
        public String personName;
        public String socialCardNum;
        public String hospitalNum;
        public String lshNum;
        public String totalMoney;
        public String personCardNum;
    }
}
