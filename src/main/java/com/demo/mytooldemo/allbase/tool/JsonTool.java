/*
 * Turns a map into a JSON string with a new Gson. Any exception is printed and null is returned
 * instead.
 */
package com.demo.mytooldemo.allbase.tool;

import com.google.gson.Gson;

import java.util.Map;

public class JsonTool {
    public static String toJson(Map<?, ?> map) {
        // 転換用のjsonオブジェクト
        String json = null;

        try {

            Gson gson = new Gson();
            json = gson.toJson(map);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
