package com.dallavan.thxrmyy.pub.activity.app.pay.alipay;

/**
 * The Alipay SDK's answer, "resultStatus={..};memo={..};result={..}"; status 9000 is paid.
 */
public class AlipayResult {
    private final String raw;
    private String resultStatus;
    private String memo;

    public AlipayResult(String raw) {
        this.raw = raw;
    }

    public void parse() {
        resultStatus = valueOf("resultStatus");
        memo = valueOf("memo");
    }

    /**
     * The text between key={ and the } that closes it, or null when the answer lacks the key.
     */
    private String valueOf(String key) {
        String prefix = key + "={";
        int start = raw == null ? -1 : raw.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = raw.indexOf("};", start);
        return raw.substring(start, end < 0 ? raw.lastIndexOf('}') : end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
