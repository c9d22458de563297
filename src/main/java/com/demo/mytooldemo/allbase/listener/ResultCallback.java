package com.demo.mytooldemo.allbase.listener;

/**
 * One callback covers both outcomes, told apart by success.
 */
public interface ResultCallback {
    /**
     * Callback when result is returned.
     *
     * @param tag     String
     * @param success boolean
     * @param result  String
     */
    void onResult(String tag, boolean success, String result);
}
