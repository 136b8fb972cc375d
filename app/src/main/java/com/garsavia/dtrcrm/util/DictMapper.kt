/*
 * Translates between display labels and the numeric code strings stored for them, with one pair of
 * functions per field: yes/no, importance, intention, relation, gender and contact way. Matching
 * uses TextUtils.equals, so it is exact, and anything unmatched falls to a fixed default. It also
 * attaches clickable link spans to a SpannableString. A click on one opens CommonWebViewActivity
 * with the span's url and a title cut from the spanned text.
 */
package com.garsavia.dtrcrm.util

import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.util.ActivityNavigator
import app.util.ValueUtil
import com.garsavia.dtrcrm.ui.CommonWebViewActivity
import com.garsavia.framework.base.BaseApplication

class DictMapper {

    companion object converter {

        /**
         * Unknown labels give an empty string here, while the other label-to-code functions give
         * "0".
         */
        fun yesNoToCode(value: String): String {
            return when {
                TextUtils.equals(value, "是") -> "1"
                TextUtils.equals(value, "否") -> "0"
                else -> ""
            }
        }

        /**
         * Any code other than "1" or "0" maps to "未知", so an unknown label sent through
         * yesNoToCode and back comes out as "未知".
         */
        fun codeToYesNo(value: String): String {
            return when {
                TextUtils.equals(value, "1") -> "是"
                TextUtils.equals(value, "0") -> "否"
                else -> "未知"
            }
        }

        /**
         * Unmatched labels map to "0", which no label produces, so codeToImportance("0") gives
         * "未知"; a known label such as "重要" goes to "2" and back to "重要".
         */
        fun importanceToCode(value: String): String {
            return when {
                TextUtils.equals(value, "非常重要") -> "1"
                TextUtils.equals(value, "重要") -> "2"
                TextUtils.equals(value, "一般") -> "3"
                else -> "0"
            }
        }

        fun codeToImportance(value: String): String {
            return when {
                TextUtils.equals(value, "1") -> "非常重要"
                TextUtils.equals(value, "2") -> "重要"
                TextUtils.equals(value, "3") -> "一般"
                else -> "未知"
            }
        }

        /**
         * The label "一般" is code "3" here and also in importanceToCode, so callers must pick the
         * function by field, not by label.
         */
        fun intentionToCode(value: String): String {
            return when {
                TextUtils.equals(value, "非常有意向") -> "1"
                TextUtils.equals(value, "有意向") -> "2"
                TextUtils.equals(value, "一般") -> "3"
                TextUtils.equals(value, "暂不跟进") -> "4"
                else -> "0"
            }
        }

        fun codeToIntention(value: String): String {
            return when {
                TextUtils.equals(value, "1") -> "非常有意向"
                TextUtils.equals(value, "2") -> "有意向"
                TextUtils.equals(value, "3") -> "一般"
                TextUtils.equals(value, "4") -> "暂不跟进"
                else -> "未知"
            }
        }

        fun relationToCode(value: String): String {
            return when {
                TextUtils.equals(value, "朋友") -> "1"
                TextUtils.equals(value, "朋友介绍") -> "2"
                TextUtils.equals(value, "社交平台") -> "3"
                TextUtils.equals(value, "陌拜") -> "4"
                TextUtils.equals(value, "其他") -> "5"
                else -> "0"
            }
        }

        fun codeToRelation(value: String): String {
            return when {
                TextUtils.equals(value, "1") -> "朋友"
                TextUtils.equals(value, "2") -> "朋友介绍"
                TextUtils.equals(value, "3") -> "社交平台"
                TextUtils.equals(value, "4") -> "陌拜"
                TextUtils.equals(value, "5") -> "其他"
                else -> "未知"
            }
        }

        fun genderToCode(value: String): String {
            return when {
                TextUtils.equals(value, "先生") -> "1"
                TextUtils.equals(value, "女士") -> "2"
                else -> "0"
            }
        }

        fun codeToGender(value: String): String {
            return when {
                TextUtils.equals(value, "1") -> "先生"
                TextUtils.equals(value, "2") -> "女士"
                else -> "未知"
            }
        }

        fun contactWayToCode(value: String): String{
            return when {
                TextUtils.equals(value, "微信") -> "1"
                TextUtils.equals(value, "电话") -> "2"
                TextUtils.equals(value, "见面") -> "3"
                else -> "0"
            }
        }

        /**
         * Unlike the other code-to-label functions, an unknown code returns "0" instead of "未知".
         */
        fun codeToContactWay(value: String): String{
            return when {
                TextUtils.equals(value, "1") -> "微信"
                TextUtils.equals(value, "2") -> "电话"
                TextUtils.equals(value, "3") -> "见面"
                else -> "0"
            }
        }

        /**
         * The span runs from start inclusive to end exclusive, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
         * text inserted at either edge outside it. Nothing is set when no application context is
         * available.
         */
        fun setLinkSpan(url: String, text: SpannableString, start: Int, end: Int){
            val context = BaseApplication.getContext()
            if (ValueUtil.isEmpty(context)) {
                return
            }
            text.setSpan(LinkSpan(url, start, end, context), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Opens the url in a web page, titled with the span's text without its first and last characters
        private class LinkSpan(private val url: String, private val start: Int, private val end: Int, private val context: BaseApplication): ClickableSpan(){
            override fun onClick(widget: View) {
                // The cast fails unless the span is shown in a TextView holding Spannable text.
                val sp = (widget as TextView).text as Spannable
                // Clears the selection that a tap on the link can leave highlighted.
                Selection.removeSelection(sp)
                val content = sp.toString()
                Bundle().apply {
                    putString("url", url)
                    // ValueUtil.substring receives start + 1 and end - 1, for example 5 and 10 for
                    // a span over 4 to 11.
                    putString("title", ValueUtil.substring(content, start + 1, end - 1))
                    // The "url" and "title" keys match what CommonWebViewActivity.initData reads,
                    // and the application context is passed instead of the clicked view's.
                    ActivityNavigator.getInstance().startActivityWithFlags(context, CommonWebViewActivity::class.java, this, true)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                // Without a call to super, neither ClickableSpan's underline nor its link color is
                // applied, so the link draws in the surrounding text style.
                ds.isUnderlineText = false
            }
        }

    }
}
