/*
 * RecyclerView adapter that binds one ChatBean to each row. A row shows the time, the channel
 * mapped through DictMapper, content, feedback, recipe, customer name and a gender icon, plus the
 * next contact date with a day hint. Delete and edit clicks go to an optional ChatItemListener
 * along with the row position. hideOtherChat turns off the edit link for rows bound after the
 * call. updateList replaces the data through setData.
 */
package com.garsavia.dtrcrm.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.callback.number.BaseRecyclerAdapter
import app.callback.number.CommonViewHolder
import app.util.ListUtils
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.bean.chat.ChatBean
import com.garsavia.dtrcrm.util.DictMapper

class ChatAdapter(layoutId: Int, listData: MutableList<ChatBean>) :
    BaseRecyclerAdapter<ChatBean>(layoutId, listData) {
    private var chatCallback: ChatItemListener? = null
    fun setChatCallback(chatCallback: ChatItemListener) { this.chatCallback = chatCallback }
    private var otherChatHidden: Boolean = false

    override fun bindItem(holder: CommonViewHolder, position: Int) {
        val item: ChatBean? = ListUtils.getItem(getData(), position)
        if (ValueUtil.isEmpty(item)) {
            return
        }
        // communicated_at is asserted non-null with !!, so a null value throws here before the
        // emptiness check runs. Only an empty value is shown as blank.
        if (ValueUtil.isEmpty(item!!.communicated_at!!)) {
            holder.setText(R.id.tv_chat_time, "")
        } else {
            holder.setText(R.id.tv_chat_time, item.communicated_at!!)
        }

        if (!ValueUtil.isEmpty(item!!.next_communicate_at)) {
            val textColor: Int
            var date: String
            // A negative day count means the date has passed, and it is shown without a suffix.
            // Otherwise a suffix is appended: 0 gives "[今天]" and 3 gives "[3天后]". Both branches
            // use the same colour.
            if (item.communicate_left_days < 0) {
                textColor = mContext.resources.getColor(R.color.tab_select)
                date = item.next_communicate_at!!
            } else {
                val days = item.communicate_left_days
                textColor = mContext.resources.getColor(R.color.tab_select)
                date = if (days == 0) {
                    item.next_communicate_at!! + "[今天]"
                } else {
                    item.next_communicate_at!! + "[" + days + "天后]"
                }
            }
            holder.setTextColor(R.id.tv_next_time, textColor)
            holder.setText(R.id.tv_next_time, date)
        } else {
            holder.setText(R.id.tv_next_time, "")
        }
        // channel is asserted non-null, so a null channel throws.
        holder.setText(R.id.tv_chat_type, DictMapper.codeToContactWay(item!!.channel!!))

        if (ValueUtil.isEmpty(item!!.content)) {
            holder.setText(R.id.tv_chat_content, "")
        } else {
            holder.setText(R.id.tv_chat_content, item.content!!)
        }
        if (ValueUtil.isEmpty(item!!.feedback)) {
            holder.setText(R.id.tv_chat_feedback, "")
        } else {
            holder.setText(R.id.tv_chat_feedback, item.feedback!!)
        }
        if (!ValueUtil.isEmpty(item!!.recipe)) {
            holder.setText(R.id.tv_chat_fsormula, item.recipe!!)
        } else {
            holder.setText(R.id.tv_chat_fsormula, "")
        }
        if (!ValueUtil.isEmpty(item!!.customer) && !ValueUtil.isEmpty(item!!.customer!!.real_name)) {
            holder.setText(R.id.tv_chat_name, item.customer!!.real_name!!)
        }

        holder.getView(R.id.tv_otherChat)
        // Visibility is set on every bind, so reused views always follow the current
        // otherChatHidden value.
        holder.setVisibility(R.id.tv_otherChat, if (otherChatHidden) View.GONE else View.VISIBLE)
        // The listener captures the position at bind time and passes that index on the click.
        holder.getView(R.id.im_delete).setOnClickListener{
            if (!ValueUtil.isEmpty(chatCallback)) {
                chatCallback!!.onDelete(position)
            }
        }

        val imageView = holder.getView(R.id.im_user) as ImageView
        if (!ValueUtil.isEmpty(item!!.customer)) {

            // Gender "2" selects the female icon, while "1" and any other value select the male
            // icon.
            if (TextUtils.equals(item!!.customer!!.gender, "1")) {
                imageView.setBackgroundResource(R.mipmap.ic_male)
            } else if (TextUtils.equals(item!!.customer!!.gender, "2")) {
                imageView.setBackgroundResource(R.mipmap.ic_fomale)
            } else {
                imageView.setBackgroundResource(R.mipmap.ic_male)
            }
        }


        (holder.getView(R.id.tv_content_title) as TextView).setText(mContext.resources.getString(R.string.chat_content) + ":")
        (holder.getView(R.id.tv_feedback_title) as TextView).setText(mContext.resources.getString(R.string.chat_feedback) + ":")
        (holder.getView(R.id.tv_formula_title) as TextView).setText(mContext.resources.getString(R.string.chat_formula_item) + ":")

        holder.getView(R.id.tv_otherChat).setOnClickListener {
            if (!ValueUtil.isEmpty(chatCallback)) {
                chatCallback!!.onEdit(position)
            }
        }
    }


    fun updateList(list: List<ChatBean>) = setData(list)

    /**
     * This affects only rows bound after the call, because no refresh is requested here.
     */
    fun hideOtherChat() {
        otherChatHidden = true
    }
}
