/*
 * Exercises ApiClient against the test server. It checks a reply's code, msg and data fields, a
 * null result for an unknown path, and a null list while the server is down.
 */
package com.dallavan.thxrmyy.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dallavan.thxrmyy.pub.api.ApiClient;
import com.dallavan.thxrmyy.pub.model.ApiResult;
import com.dallavan.thxrmyy.pub.model.StringModel;

import org.junit.Test;

import java.util.HashMap;

public class ApiClientTest extends HospitalBase {

    @Test
    public void readsCodeDataAndMessageAndGivesNullOnServerError() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "uf_fpbd");
        params.put("as_lx", "1");
        params.put("as_sbbh", "J9");
        params.put("as_sfzh", "no such card");
        ApiResult<StringModel> unknown = ApiClient.getInstance().request(StringModel.class, "hiss/ser", params);
        assertEquals(0, unknown.code);
        assertEquals("未找到该身份证号的病人", unknown.msg);
        assertNull(unknown.data);

        params.put("as_sfzh", "320500198502020022");
        ApiResult<StringModel> bound = ApiClient.getInstance().request(StringModel.class, "hiss/ser", params);
        assertEquals(1, bound.code);
        // The message echoes the request: device J9 comes from as_sbbh and the type 1 in brackets
        // from as_lx.
        assertEquals("设备J9（1）已绑定到李四", bound.data.message);

        assertNull(ApiClient.getInstance().request(StringModel.class, "no/such/call"));
        server.stop();
        assertNull(ApiClient.getInstance().requestList(StringModel.class, "hiss/ser", params));
        // The server is started again so tests after this one can still reach it.
        server = startHospitalServer();
    }
}
