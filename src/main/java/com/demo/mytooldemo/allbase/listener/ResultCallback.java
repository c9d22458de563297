package com.demo.mytooldemo.allbase.listener;

/**
 * One callback covers both outcomes, told apart by success.
 */
public interface ResultCallback {
    /**
     * Callback when result is returned.
     *
     * @param message String
     * @param success boolean
     * @param itemId  String
     */
    void onResult(String message, boolean success, String itemId);
}
