/*
 * Holds two static helpers: one copies text to the system clipboard through the application
 * context, and the other checks a password against a letters-and-digits rule.
 */
package com.garsavia.dtrcrm.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import app.util.LogHelper
import app.util.ValueUtil
import com.garsavia.framework.base.BaseApplication

class ClipboardHelper {

    companion object Utils{

        fun copyToClipboard(text: String?){
            val context: Context = BaseApplication.getContext()
            if (ValueUtil.isEmpty(context)) {
                return
            }
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText(null, text)
            clipboardManager.setPrimaryClip(clipData)
            LogHelper.log("已复制到剪切板")
        }

        /**
         * True only for a non-empty value with at least one ASCII digit, at least one ASCII letter
         * and 6 to 20 characters: "abc123" passes, "abcdef" fails for lack of a digit, and "a1b2"
         * fails for length.
         */
        fun isValidPassword(value: String): Boolean {
            var result = true
            val isEmpty = ValueUtil.isEmpty(value)
            if (isEmpty) {
                return false
            }
            // Regex.matches must cover the whole string, so the .* on each side lets the digit or
            // letter sit anywhere.
            val digtalExp = ".*[0-9]+.*"
            val letterExp = ".*[a-zA-Z]+.*"
            val predicateDigtal = Regex(digtalExp).matches(value)
            val predicateLetter = Regex(letterExp).matches(value)
            if (!predicateLetter || !predicateDigtal) {
                result = false
            }else{
                result = value.length in 6..20
            }
            return result
        }
    }

}
