/*
 * Shows a customer's tags as chips for adding and editing. Each chip has a delete icon whose tap
 * sends the chip's position to an OnItemDeleteListener. The owner keeps the list: setTags replaces
 * it, and the listener decides what a deletion means. A hideDelete mode hides the icon, sets the
 * chip's side margins to dime_2dp and draws the name at a fixed pixel size taken from font_12sp.
 */
package com.garsavia.dtrcrm.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.ListUtils
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.bean.tag.TagBean
import com.garsavia.dtrcrm.widget.TagAdapter

/**
 * 添加编辑用户标签
 */
class SelectTagAdapter(val context: Context, list: List<TagBean>) : TagAdapter {

    //是否隐藏删除按钮
    private var hideDelete: Boolean = false;

    private var tags: List<TagBean> = list;

    private var deleteCallback: OnItemDeleteListener? = null

    fun getDeleteCallback(): OnItemDeleteListener? {
        return deleteCallback;
    }

    fun setTags(list: List<TagBean>) {
        this.tags = list;
    }

    fun setDeleteCallback(tagCallBack: OnItemDeleteListener) {
        this.deleteCallback = tagCallBack;
    }

    override fun getCount(): Int {
        if (ValueUtil.isEmpty(tags)) {
            return 0;
        }
        return ListUtils.size(tags);
    }

    override fun createView(): View {
        return LayoutInflater.from(context).inflate(
            R.layout.item_select_tag,
            null
        );
    }

    override fun bindView(view: View, position: Int) {
        //标签名称
        var tv_tagName: TextView = view.findViewById<View>(R.id.tv_tagName) as TextView;
        //删除按钮
        var im_deleteTag: ImageView = view.findViewById(R.id.im_deleteTag);
        var mBean = ListUtils.getItem(tags, position);
        if (!ValueUtil.isEmpty(mBean)) {
            tv_tagName.text = mBean.name;
        }

        //点击删除
        im_deleteTag.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!ValueUtil.isEmpty(deleteCallback)) {
                    deleteCallback!!.onItemDelete(position);
                }
            }

        })
        //设置不同状态下的布局间距
        var ll_tagName = view.findViewById<LinearLayout>(R.id.ll_tagName);
        // 修改默认的布局参数
        val params =
            ll_tagName.layoutParams as RelativeLayout.LayoutParams
        // The margins are written into the chip's existing RelativeLayout params. They are
        // assigned back, which asks for a new layout, only in hide mode.
        params.apply {
            leftMargin = context.resources.getDimensionPixelOffset(R.dimen.dime_2dp)
            rightMargin = context.resources.getDimensionPixelOffset(R.dimen.dime_2dp)
        }
        if (hideDelete) {
            im_deleteTag.visibility = View.GONE;
            ll_tagName.layoutParams = params;
            // The size is passed in raw pixels from getDimensionPixelOffset, so the sp dimension
            // is already converted and must not be scaled again.
            tv_tagName.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimensionPixelOffset(R.dimen.font_12sp)
                    .toFloat()
            );
        } else {
            im_deleteTag.visibility = View.VISIBLE;
        }
    }


}
