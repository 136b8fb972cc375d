/*
 * Stand-in for the Umeng one-tap sign-in SDK's token listener, which no registry serves.
 */
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
