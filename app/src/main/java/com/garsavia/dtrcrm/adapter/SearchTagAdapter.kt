/*
 * Shows search tags as toggle chips and keeps the chosen ones in selectedTags. Each tap flips the
 * chip's look and its membership in selectedTags, then passes that list to the SearchTagCallback
 * if one is set. bindView styles each chip from selectedTags, so rebuilt views keep their selected
 * look.
 */
package com.garsavia.dtrcrm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.util.ListUtils
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.widget.TagAdapter

/**
 * 搜索标签适配器
 */
class SearchTagAdapter(val context: Context, list: List<String>) : TagAdapter {

    private var tagCallback: SearchTagCallback? = null

    private var tags: List<String> = list;

    //选中的标签
    val selectedTags = ArrayList<String>();

    fun getTagCallback(): SearchTagCallback? {
        return tagCallback;
    }

    /**
     * Replaces the tags read by later getCount and bindView calls; selectedTags is left untouched.
     */
    fun setTags(list: List<String>) {
        this.tags = list;
    }

    fun setTagCallback(tagCallBack: SearchTagCallback) {
        this.tagCallback = tagCallBack;
    }

    override fun getCount(): Int {
        if (ValueUtil.isEmpty(tags)) {
            return 0;
        }
        return ListUtils.size(tags);
    }

    override fun createView(): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.item_search_tag, null);
    }

    override fun bindView(view: View, position: Int) {
        var tv_tagName: TextView = view.findViewById<View>(R.id.tv_tagName) as TextView
        //标签名称
        var mStr = ListUtils.getItem(tags, position);
        tv_tagName.text = mStr;

        // Selection is looked up by the tag string itself, not by position.
        if (ListUtils.containsItem(selectedTags, mStr)) {
            tv_tagName.setBackgroundResource(R.drawable.shape_solid_f7f1f9_stroke_bf7ed5_15_radius)
            tv_tagName.setTextColor(context.resources.getColor(R.color.tab_select));
        } else {
            tv_tagName.setTextColor(context.resources.getColor(R.color.text_1b));
            tv_tagName.setBackgroundResource(R.drawable.shape_solid_f3f3f3_15_radius);
        }

        //点击标签
        tv_tagName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The tag is read again at click time from the current list at this position, so a
                // later setTags changes which string is toggled.
                var mStr = ListUtils.getItem(tags, position);
                if (!ListUtils.containsItem(selectedTags, mStr)) {
                    tv_tagName.setBackgroundResource(R.drawable.shape_solid_f7f1f9_stroke_bf7ed5_15_radius)
                    tv_tagName.setTextColor(context.resources.getColor(R.color.tab_select));
                    ListUtils.addItem(selectedTags, mStr);
                } else {
                    tv_tagName.setTextColor(context.resources.getColor(R.color.text_1b));
                    tv_tagName.setBackgroundResource(R.drawable.shape_solid_f3f3f3_15_radius);
                    ListUtils.removeItem(selectedTags, mStr);
                }
                if (!ValueUtil.isEmpty(tagCallback)) {
                    // The callback receives selectedTags itself, not a copy, so later taps change
                    // the list it was given.
                    tagCallback!!.onTagSelected(selectedTags);
                }
            }

        });
    }


}
