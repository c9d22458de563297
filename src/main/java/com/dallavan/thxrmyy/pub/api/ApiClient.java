package com.dallavan.thxrmyy.pub.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.http.BsoftNameValuePair;
import com.dallavan.thxrmyy.pub.R;
import com.dallavan.thxrmyy.pub.model.ApiResult;
import com.demo.mytooldemo.allbase.tool.MethodTool;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Calls the hospital server. Every call blocks, so callers run it off the main thread; a call that
 * fails gives null.
 */
public class ApiClient {
    private static ApiClient instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * The server's address, the setting api_url.
     */
    public static String getServerUrl() {
        return MethodTool.getApplication().getString(R.string.api_url);
    }

    /**
     * The address of a picture of the given kind.
     */
    public static String buildUrl(String path, int type) {
        return getServerUrl() + "picture/" + type + "/" + path;
    }

    public <T> ApiResult<T> request(Class<T> clazz, String api, BsoftNameValuePair... pairs) {
        return request(clazz, api, null, pairs);
    }

    public <T> ApiResult<T> request(Class<T> clazz, String api, Map<String, String> params, BsoftNameValuePair... pairs) {
        JSONObject answer = JSON.parseObject(postForm(api, params, pairs));
        if (answer == null) {
            return null;
        }
        ApiResult<T> result = readResult(answer);
        result.data = answer.getObject("data", clazz);
        return result;
    }

    public <T> ApiResult<ArrayList<T>> requestList(Class<T> clazz, String api, BsoftNameValuePair... pairs) {
        return requestList(clazz, api, null, pairs);
    }

    public <T> ApiResult<ArrayList<T>> requestList(Class<T> clazz, String api, Map<String, String> params, BsoftNameValuePair... pairs) {
        JSONObject answer = JSON.parseObject(postForm(api, params, pairs));
        if (answer == null) {
            return null;
        }
        ApiResult<ArrayList<T>> result = readResult(answer);
        JSONArray list = answer.getJSONArray("list");
        if (list != null) {
            result.list = new ArrayList<>(list.toJavaList(clazz));
        }
        return result;
    }

    private static <T> ApiResult<T> readResult(JSONObject answer) {
        ApiResult<T> result = new ApiResult<>();
        result.code = answer.getIntValue("code");
        result.msg = answer.getString("msg");
        return result;
    }

    /**
     * Posts the map's entries and the pairs as form fields to the server's address plus api, and
     * gives the answer's body, or null when the call fails or the server answers an error.
     */
    String postForm(String api, Map<String, String> params, BsoftNameValuePair... pairs) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        for (BsoftNameValuePair pair : pairs) {
            form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
        }
        Request request = new Request.Builder().url(getServerUrl() + api).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
