/*
 * Stand-in for the social security verification SDK, which no registry serves: it verifies a
 * payment when a social card number is given and fails it when the number is empty, calling back
 * on the main thread.
 */
package com.reinforce.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ReinforceManager {
    private static ReinforceManager instance;

    public static synchronized ReinforceManager getInstance() {
        if (instance == null) {
            instance = new ReinforceManager();
        }
        return instance;
    }

    public void verify(Context context, String appId, String personName, final String socialCardNum, String hospitalNum,
                       String lshNum, String totalMoney, String personCardNum, final ReinforceCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (socialCardNum == null || socialCardNum.isEmpty()) {
                    callback.onFailure("社保卡号为空");
                } else {
                    callback.onSuccess(socialCardNum);
                }
            }
        });
    }
}
