/*
 * Adapts a list of TagBean items for a custom tag widget, which asks for getCount, inflates each
 * view with createView and fills it with bindView. Selection lives in selectTags: bindView paints
 * each tag as selected or unselected from it, and clicks add or remove the tapped tag through
 * ListUtils before reporting the whole list to the listener. When editable is set, an edit icon
 * shows and a click reports the position instead.
 */
package com.garsavia.dtrcrm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.ListUtils
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.bean.tag.TagBean
import java.util.ArrayList

class TagAdapter(val context: Context, private var tags: List<TagBean>) :
    com.garsavia.dtrcrm.widget.TagAdapter {
    /**
     * The click lambda reads this flag when the click happens, but the edit icon's visibility
     * changes only when a view is bound again.
     */
    var editable = false
    /**
     * Replaced by replaceSelectTags, and changed in place through ListUtils by addTag and by
     * clicks.
     */
    var selectTags: List<TagBean> = ArrayList()
    /**
     * May stay null, and then clicks still toggle the highlight without telling anyone.
     */
    var callBack: OnTagSelectListener? = null
        private set

    override fun getCount(): Int {
        if (ValueUtil.isEmpty(tags)) {
            return 0
        }
        return ListUtils.size(tags)
    }

    override fun createView(): View {
        return LayoutInflater.from(context).inflate(R.layout.item_tag, null)
    }

    override fun bindView(
        view: View,
        position: Int
    ) {
        val tagName = view.findViewById<View>(R.id.tv_tagName) as TextView
        val editView = view.findViewById<ImageView>(R.id.im_edit)
        // The view's text changes only when the bean is non-empty; otherwise it keeps its earlier
        // text.
        val bean = ListUtils.getItem(tags, position)
        if (!ValueUtil.isEmpty(bean)) tagName.setText(bean?.name)
        editView.visibility = if (editable) View.VISIBLE else View.GONE
        if (ListUtils.containsItem(
                selectTags,
                bean
            )
        ) {
            tagName.setBackgroundResource(R.drawable.shape_solid_f7f1f9_stroke_bf7ed5_4_radius)
            tagName.setTextColor(context.resources.getColor(R.color.tab_select))
        } else {
            tagName.setTextColor(context.resources.getColor(R.color.text_1b))
            tagName.setBackgroundResource(R.drawable.shape_stroke_dcdcdc_4_radius)
        }
        // Outside edit mode a click toggles the selection; in edit mode it reports the position
        tagName.setOnClickListener { v ->
            if (!editable) {
                // Looked up again at click time, so after replaceTags the same position points
                // into the new list.
                val selectBean = ListUtils.getItem(tags, position)
                if (!ListUtils.containsItem(
                        selectTags,
                        selectBean
                    )
                ) {
                    tagName.setBackgroundResource(R.drawable.shape_solid_f7f1f9_stroke_bf7ed5_4_radius)
                    tagName.setTextColor(context.resources.getColor(R.color.tab_select))
                    ListUtils.addItem(selectTags, selectBean)
                } else {
                    tagName.setTextColor(context.resources.getColor(R.color.text_1b))
                    tagName.setBackgroundResource(R.drawable.shape_stroke_dcdcdc_4_radius)
                    ListUtils.removeItem(selectTags, selectBean)
                }
                // Passes the full current selection, not just the tag that was toggled.
                if (!ValueUtil.isEmpty(callBack)) callBack?.onTagsSelected(selectTags)
            } else if (editable && !ValueUtil.isEmpty(callBack)) {
                callBack?.onTagEdit(position)
            }
        }
    }

    /**
     * Neither this nor the replace methods below rebind views, so highlights stay stale until the
     * widget redraws.
     */
    fun addTag(tagBean: TagBean) {
        ListUtils.addItem(selectTags, tagBean)
    }

    fun replaceTags(list: List<TagBean>) {
        tags = list
    }

    fun replaceSelectTags(selectTag: List<TagBean>) {
        selectTags = selectTag
    }

    fun setTagCallBack(tagCallBack: OnTagSelectListener) {
        callBack = tagCallBack
    }
}
