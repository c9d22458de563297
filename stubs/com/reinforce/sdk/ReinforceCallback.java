/*
 * Stand-in for the social security verification SDK, which no registry serves.
 */
package com.reinforce.sdk;

public interface ReinforceCallback {
    void onSuccess(String message);

    void onFailure(String message);
}
