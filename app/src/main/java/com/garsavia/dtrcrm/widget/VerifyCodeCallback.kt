/*
 * Single callback that hands the whole entered code to its listener as one string.
 */
package com.garsavia.dtrcrm.widget

/**
 * VerifyCodeView 输满六位验证码时的回调
 */
interface VerifyCodeCallback {
    fun onCodeComplete(code: String)
}
