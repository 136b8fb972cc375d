/*
 * Shows only each customer's real_name in a plain name list. A missing bean or an empty name skips
 * setText for that row.
 */
package com.garsavia.dtrcrm.adapter

import app.callback.number.BaseRecyclerAdapter
import app.callback.number.CommonViewHolder
import app.util.ListUtils
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.bean.costomer.CustomerBean

/**
 * 客户姓名列表
 */
class CustomerNameAdapter(layoutId: Int, mListData: List<CustomerBean>) :
    BaseRecyclerAdapter<CustomerBean?>(
        layoutId, mListData
    ) {
    override fun bindItem(holder: CommonViewHolder, position: Int) {
        val bean = ListUtils.getItem(
            getData(),
            position
        )
        // A missing bean at this position ends binding early.
        if (ValueUtil.isEmpty(bean)) {
            return
        }
        val realName = bean!!.real_name
        if (!ValueUtil.isEmpty(realName)) {
            holder.setText(
                R.id.tv_name,
                realName!!
            )
        }
    }
}
