package com.dallavan.thxrmyy.pub.api;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.http.BsoftNameValuePair;
import com.dallavan.thxrmyy.pub.model.CheckCodeVo;

import java.util.Map;

/**
 * Calls the social security verification code service, which answers a CheckCodeVo.
 */
public class SmsCodeApiClient {
    private static SmsCodeApiClient instance;

    public static synchronized SmsCodeApiClient getInstance() {
        if (instance == null) {
            instance = new SmsCodeApiClient();
        }
        return instance;
    }

    /**
     * The service's answer, or null when the call fails.
     */
    public CheckCodeVo request(String api, Map<String, String> params, BsoftNameValuePair... pairs) {
        return JSON.parseObject(ApiClient.getInstance().postForm(api, params, pairs), CheckCodeVo.class);
    }
}
