/*
 * Binds each customer in the list to one card row: an avatar chosen by gender, name, creation
 * time, a remark, a value counter, the contact count, a next-contact reminder and a row of tags.
 * Level, relation, chat status and membership are stored as codes and turned into display text
 * through DictMapper before they are set. The more and delete buttons report the row position to a
 * CustomerItemListener that the owner registers with setCallback; without one, those taps do
 * nothing. The chat button opens EditCustomerActivity directly, flagged for chat.
 */
package com.garsavia.dtrcrm.adapter

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.callback.number.BaseRecyclerAdapter
import app.callback.number.CommonViewHolder
import app.util.ActivityNavigator
import app.util.ListUtils
import app.util.Logger
import app.util.ValueUtil
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.bean.costomer.CustomerBean
import com.garsavia.dtrcrm.util.DictMapper
import com.garsavia.dtrcrm.ui.customer.EditCustomerActivity
import com.garsavia.dtrcrm.widget.TagView

class CustomerAdapter(layoutId: Int, mListData: MutableList<CustomerBean>) :
    BaseRecyclerAdapter<CustomerBean?>(
        layoutId, mListData
    ) {
    /**
     * Listener for the more and delete buttons; it stays null until setCallback is called.
     */
    private var callback: CustomerItemListener? = null

    override fun bindItem(holder: CommonViewHolder, position: Int) {
        Logger.logMessage("position$position")
        val bean = ListUtils.getItem(
            getData(),
            position
        )
        // An empty item ends binding at once, so none of the views below are touched for this
        // position.
        if (ValueUtil.isEmpty(bean)) {
            return
        }
        //头像
        val im_user = holder.getView(R.id.im_user)
        //姓名
        var name: String = ""
        // Gender "1" and any value other than "2" both get the male icon; only "2" switches to the
        // other icon.
        if (TextUtils.equals(
                bean!!.gender,
                "1"
            )
        ) {
            im_user.setBackgroundResource(R.mipmap.ic_male)
        } else if (TextUtils.equals(
                bean.gender,
                "2"
            )
        ) {
            im_user.setBackgroundResource(R.mipmap.ic_fomale)
        } else {
            im_user.setBackgroundResource(R.mipmap.ic_male)
        }
        name = bean.real_name!!
        holder.setText(
            R.id.tv_name,
            name
        )
        //创建时间
        if (!ValueUtil.isEmpty(bean.created_at_date)) {
            holder.setText(
                R.id.tv_time,
                bean.created_at_date!!
            )
        }
        //客户分类
        var importance: String =
            DictMapper.codeToImportance(bean.level!!)
        // Level, relation, chat status and membership are each shown through the matching
        // DictMapper lookup rather than as raw codes.
        holder.setText(
            R.id.tv_rank,
            importance
        )
        //关系
        var relation: String = DictMapper.codeToRelation(bean.relation!!)
        holder.setText(
            R.id.tv_relationship,
            relation
        )
        //备注
        holder.setText(R.id.tv_remark, mContext.resources.getString(R.string.home_item_remark) + ":" + bean.remark!!)
        //聊天状态
        var talking: String =
            DictMapper.codeToIntention(bean.communication_status!!)
        holder.setText(
            R.id.tv_chat_status,
            talking
        )
        //是否加入
        var whethe_join: String =
            DictMapper.codeToYesNo(bean.is_member!!)
        holder.setText(
            R.id.tv_whethe_join,
            whethe_join
        )
        //管理值
        var member_pv: String =
            if (!ValueUtil.isEmpty(bean.member_pv!!)) bean.member_pv!! else "0"

        // An empty member_pv is shown as "0" rather than as a blank field.
        holder.setText(
            R.id.tv_member_pv,
            member_pv
        )

        //沟通次数
        var chatNum: String =
            bean.communication_count.toString()
        holder.setText(
            R.id.tv_chatNum,
            chatNum
        )
        //下次联系
        var communicate_left_days: Int = bean.communicate_left_days
        // With no next date the field is blanked; otherwise communicate_left_days picks the
        // suffix, e.g. 0 gives "[今天]" and 3 gives "[3天后]", both in the normal text color.
        if (ValueUtil.isEmpty(bean.next_communicate_at)) {
            holder.setText(
                R.id.tv_next_time,
                ""
            )
        } else {
            if (communicate_left_days >= 0) {
                holder.setText(
                    R.id.tv_next_time,
                    if (communicate_left_days == 0) bean.next_communicate_at + "[今天]" else bean.next_communicate_at + "[" + communicate_left_days + "天后]"
                )
                holder.setTextColor(
                    R.id.tv_next_time,
                    mContext.resources.getColor(R.color.text_1b)
                )
            } else {
                if (ValueUtil.isEmpty(bean.next_communicate_at)) {
                    holder.setText(
                        R.id.tv_next_time,
                        ""
                    )
                } else {
                    holder.setText(
                        R.id.tv_next_time,
                        bean.next_communicate_at + "[已过期]"
                    )
                }
                // Negative day counts, e.g. -2, land here: the date gets "[已过期]" and the
                // red-tinted color. The color is set in both branches because a row view is reused
                // for other customers.
                holder.setTextColor(
                    R.id.tv_next_time,
                    mContext.resources.getColor(R.color.text_F70404)
                )
            }
        }
        //标签
        var mTagView: TagView = holder.getView(R.id.tagView) as TagView;
        // A new HomeTagAdapter is built on every bind from the bean's _tags and handed to this
        // row's TagView.
        var mTagAdapter = HomeTagAdapter(mContext, bean._tags!!)
        mTagAdapter.init()
        mTagView.setAdapter(mTagAdapter)
        //更多操作
        holder.getView(R.id.tv_more_handler).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!ValueUtil.isEmpty(callback)) {
                    callback!!.onMoreClick(position);
                }
            }

        })
        //点击删除
        holder.getView(R.id.im_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!ValueUtil.isEmpty(callback)) {
                    callback!!.onDeleteClick(position);
                }
            }

        })
        //立即沟通
        holder.getView(R.id.tv_goChat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The whole bean is passed as a Parcelable under "customer", with "gochat" set to
                // true; these are the extras EditCustomerActivity is started with.
                var bundle = Bundle();
                bundle.putParcelable("customer", bean);
                bundle.putBoolean("gochat", true);
                ActivityNavigator.getInstance().startActivityWithBundle(
                    mContext,
                    EditCustomerActivity::class.java,
                    bundle
                )
            }

        })
    }

    /**
     * Returns the listener set through setCallback, or null if none was set.
     */
    fun getHomeAdapterCallback(): CustomerItemListener? {
        return callback
    }

    fun setCallback(homeAdapterCallback: CustomerItemListener) {
        callback = homeAdapterCallback
    }
}
