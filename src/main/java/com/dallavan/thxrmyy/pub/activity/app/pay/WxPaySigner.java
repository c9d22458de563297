/*
 * One static method that keeps no state. It reads the key through MethodTool's application, so
 * that application must be available.
 */
package com.dallavan.thxrmyy.pub.activity.app.pay;

import com.dallavan.thxrmyy.pub.R;
import com.demo.mytooldemo.allbase.tool.MethodTool;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a WeChat pay request: the MD5 of its fields sorted by name, then the merchant key (the
 * setting wx_pay_key), in upper-case hex.
 */
public class WxPaySigner {
    public static String sign(PayReq req) {
        // TreeMap keeps the keys in name order, so the text reads
        // appid=..&noncestr=..&package=..&partnerid=..&prepayid=..&timestamp=..& and then key=.
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", req.appId);
        fields.put("noncestr", req.nonceStr);
        fields.put("package", req.packageValue);
        fields.put("partnerid", req.partnerId);
        fields.put("prepayid", req.prepayId);
        fields.put("timestamp", req.timeStamp);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        text.append("key=").append(MethodTool.getApplication().getString(R.string.wx_pay_key));
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zeros, so %032X pads the result back to 32 digits; a digest
            // starting 0x0A would otherwise print only 31.
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
