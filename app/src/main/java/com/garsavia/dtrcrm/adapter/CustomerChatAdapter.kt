/*
 * RecyclerView adapter for a customer's records. Each row shows the time, channel, labelled
 * content, feedback and recipe, and the next contact date, with a day count based on the gap to
 * the communication time. Delete clicks go to an optional ConsumerChatDeleteListener along with
 * the row position. refreshData only calls notifyDataSetChanged.
 */
package com.garsavia.dtrcrm.adapter

import app.callback.number.BaseRecyclerAdapter
import app.callback.number.CommonViewHolder
import app.util.DateUtil
import app.util.ListUtils
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.bean.chat.ChatBean
import com.garsavia.dtrcrm.util.DictMapper
import java.util.Date

class CustomerChatAdapter(layoutId: Int, listData: MutableList<ChatBean>) :
    BaseRecyclerAdapter<ChatBean>(layoutId, listData) {
    private var customerCallback: ConsumerChatDeleteListener? = null
    fun setCustomerCallback(customerCallback: ConsumerChatDeleteListener) { this.customerCallback = customerCallback }

    fun refreshData() = notifyDataSetChanged()


    override fun bindItem(holder: CommonViewHolder, position: Int) {
        val item: ChatBean? = ListUtils.getItem(getData(), position)
        if (ValueUtil.isEmpty(item)) {
            return
        }
        // date stays null when communicated_at is empty; the next time is then shown without a day
        // count.
        var date: Date? = null
        // Only a non-empty communicated_at is parsed and written to the time view.
        if (!ValueUtil.isEmpty(item!!.communicated_at)) {
            date = DateUtil.getInstance().parseDate(item!!.communicated_at!!)
            holder.setText(R.id.tv_chat_time, item.communicated_at!!)
        }

        if (!ValueUtil.isEmpty(item!!.channel)) {
            holder.setText(
                R.id.tv_chat_type,
                DictMapper.codeToContactWay(item!!.channel!!)
            )
        }

        // Each label is joined with the raw field by string concatenation, so a null content,
        // feedback or recipe shows as "null" after the colon.
        holder.setText(
            R.id.tv_chat_content,
            mContext.resources.getString(R.string.chat_content) + ":" + item.content
        )
        holder.setText(
            R.id.tv_chat_feedback,
            mContext.resources.getString(R.string.chat_feedback) + ":" + item.feedback
        )
        holder.setText(
            R.id.tv_chat_fsormula,
            mContext.resources.getString(R.string.chat_formula) + ":" + item.recipe
        )

        if (!ValueUtil.isEmpty(item!!.next_communicate_at)) {
            val date_next = DateUtil.getInstance().parseDate(item!!.next_communicate_at!!)
            var realDate: String
            // Without a communication date the count is 0 and no suffix is added. A positive count
            // of 3, for example, yields the next date followed by " (3)天后". The order of the two
            // arguments passed to daysBetween decides the sign of the count.
            val days = if (date == null) 0L else DateUtil.getInstance().daysBetween(date_next, date)
            if (days > 0) {
                realDate = item.next_communicate_at!! + " (" + days + ")" + "天后"
            } else {
                realDate = item.next_communicate_at!!
            }
            holder.setText(R.id.tv_next_time, realDate)
        }
        // The listener receives the position captured at bind time.
        holder.getView(R.id.im_delete).setOnClickListener{
            if (!ValueUtil.isEmpty(customerCallback)) {
                customerCallback!!.onDelete(position)
            }


        }
    }
}
