/*
 * Stand-in for the Alipay SDK, a billing service that no registry serves and that is not rebuilt
 * here. It answers at once that the payment was cancelled, so nothing is ever paid; only a test's
 * own call to answerPaid makes it answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only.
     */
    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (paid) {
            return "resultStatus={9000};memo={支付成功};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户取消支付};result={}";
    }
}
