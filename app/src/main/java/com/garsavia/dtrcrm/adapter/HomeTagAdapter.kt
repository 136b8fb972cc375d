/*
 * Feeds a TagView read-only tag chips for one customer card. getCount gives the number of TagBean
 * items, createView inflates a blank chip, and bindView writes the name at a position. The chips
 * get no click handling.
 */
package com.garsavia.dtrcrm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.util.ListUtils
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.bean.tag.TagBean
import com.garsavia.dtrcrm.widget.TagAdapter

class HomeTagAdapter(private val context: Context, list: List<TagBean>) : TagAdapter {

    private var tags: List<TagBean> = list;
    fun init() {
    }

    /**
     * An empty tag list counts as zero chips.
     */
    override fun getCount(): Int {
        if (ValueUtil.isEmpty(tags)) {
            return 0;
        }
        return ListUtils.size(tags);
    }

    override fun createView(): View {
        return LayoutInflater.from(context).inflate(
            R.layout.item_home_list_tag,
            null
        );
    }

    override fun bindView(view: View, position: Int) {
        var tv_tagName: TextView = view.findViewById<View>(R.id.tv_tagName) as TextView;
        var mBean = ListUtils.getItem(tags, position);
        if (!ValueUtil.isEmpty(mBean)) {
            tv_tagName.text = mBean.name;
        }

    }

}
