/*
 * Holds one customer record and lets Android pass it between components as a Parcel. The secondary
 * constructor rebuilds the object by reading values back in exactly the order writeToParcel writes
 * them, and CREATOR is what the framework calls to do that rebuild. The nested ChatBean and
 * TagBean values go through their own Parcelable support.
 */
package com.garsavia.dtrcrm.bean.costomer

import android.os.Parcel
import android.os.Parcelable
import com.garsavia.dtrcrm.bean.chat.ChatBean
import com.garsavia.dtrcrm.bean.tag.TagBean

data class CustomerBean(
    var communication_count: Int,                       //沟通次数
    var latest_communication: ChatBean?,                //最后一次沟通
    var id: Int,                                        //心态id
    var user_id: Int,                                   //用户id
    var level: String?,                                 //等级
    var real_name: String?,                             //客户名字
    var gender: String?,                                //性别
    var birthday: String?,                              //生日
    var is_potential_merchant: String?,                 //潜在商家
    var relation: String?,                              //关系类型
    var communication_status: String?,                  //沟通状态
    var is_member: String?,                             //是否是会员
    var member_pv: String?,                             //会员消费
    var be_member_at: String?,                          //成为会员日期
    var first_buy_images: MutableList<String>?,         //首次购买图片
    var remark: String?,                                //备注
    var created_at_date: String?,                       //创建日期
    var communicate_left_days: Int,                     //沟通剩余天数
    var next_communicate_at: String?,                   //下一次沟通时间
    var _tags: MutableList<TagBean>?                    //标签

) : Parcelable {
    /**
     * Each read must match the type and position of the matching write in writeToParcel. A field
     * added, removed or reordered on only one side shifts every later read and corrupts the
     * rebuilt object.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable(ChatBean::class.java.classLoader),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.createTypedArrayList(TagBean)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(communication_count)
        // A null latest_communication is written as a null marker, so readParcelable returns null
        // rather than failing.
        parcel.writeParcelable(latest_communication, flags)
        parcel.writeInt(id)
        parcel.writeInt(user_id)
        parcel.writeString(level)
        parcel.writeString(real_name)
        parcel.writeString(gender)
        parcel.writeString(birthday)
        parcel.writeString(is_potential_merchant)
        parcel.writeString(relation)
        parcel.writeString(communication_status)
        parcel.writeString(is_member)
        parcel.writeString(member_pv)
        parcel.writeString(be_member_at)
        // A null list is written as length -1, and createStringArrayList turns that back into
        // null, not an empty list; the typed list of tags behaves the same way.
        parcel.writeStringList(first_buy_images)
        parcel.writeString(remark)
        parcel.writeString(created_at_date)
        parcel.writeInt(communicate_left_days)
        parcel.writeString(next_communicate_at)
        parcel.writeTypedList(_tags)
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that it is exposed as the static CREATOR field that
     * Parcelable lookup expects.
     */
    companion object CREATOR : Parcelable.Creator<CustomerBean> {
        override fun createFromParcel(parcel: Parcel): CustomerBean {
            return CustomerBean(parcel)
        }

        /**
         * The array starts with every slot null, and callers fill it in afterwards.
         */
        override fun newArray(size: Int): Array<CustomerBean?> {
            return arrayOfNulls(size)
        }
    }
}
