/*
 * Replaces the maker's library com.app.tanklib, which no registry serves.
 */
package com.app.tanklib.util;

import android.os.AsyncTask;

public class AsyncTaskUtil {
    /**
     * Cancels the task if it is still running; a null task or a finished one is left alone.
     */
    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }
}
