/*
 * Stand-in for the Umeng one-tap sign-in SDK's UMVerifyHelper, which no registry serves. There is
 * no carrier sign-in service here, so every check reports failure to the listener.
 */
package com.umeng.umverify;

import android.content.Context;

import com.umeng.umverify.listener.UMTokenResultListener;

public class UMVerifyHelper {
    private final UMTokenResultListener listener;
    private String authSDKInfo;

    private UMVerifyHelper(UMTokenResultListener listener) {
        this.listener = listener;
    }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(listener);
    }

    public void setAuthSDKInfo(String info) {
        authSDKInfo = info;
    }

    /** Reports failure: one-tap sign-in is not available. */
    public void checkEnvAvailable(int type) {
        if (listener != null) {
            listener.onTokenFailed("{\"code\":\"-1\",\"msg\":\"一键登录不可用\"}");
        }
    }
}
