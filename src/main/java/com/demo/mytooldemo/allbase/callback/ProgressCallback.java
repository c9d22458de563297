/*
 * Listener for timing events, with all positions in milliseconds.
 */
package com.demo.mytooldemo.allbase.callback;

public interface ProgressCallback {
    void onStart();

    void onSeek(long ms);

    void onProgress(long ms);

    void onRange(long startMs, long endMs);
}
