/*
 * A mutable customer communication record that can be written to and rebuilt from a Parcel. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them: eight strings,
 * the nested customer, then two ints around the image list. CREATOR turns a Parcel back into a
 * ChatBean through that constructor.
 */
package com.garsavia.dtrcrm.bean.chat

import android.os.Parcel
import android.os.Parcelable
import com.garsavia.dtrcrm.bean.costomer.CustomerBean

/**
 * One communication record ("chat") with a customer.
 */
data class ChatBean(
    var id: String?,                                    //沟通记录id
    var customer_id: String?,                           //客户id
    var channel: String?,                               //沟通方式
    var content: String?,                               //沟通内容
    var feedback: String?,                              //反馈结果
    var recipe: String?,                                //配方
    var communicated_at: String?,                       //沟通时间
    var next_communicate_at: String?,                   //下一次沟通时间
    var customer: CustomerBean?,                        //客户
    var communicate_left_days: Int,                     //沟通剩余天数
    var images: MutableList<String>?,                   //图片
    var user_id: Int                                    //用户id
) : Parcelable {
    /**
     * Reads must match writes one for one. A field added or moved on only one side shifts every
     * later read onto the wrong data.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(CustomerBean::class.java.classLoader),
        parcel.readInt(),
        parcel.createStringArrayList(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(customer_id)
        parcel.writeString(channel)
        parcel.writeString(content)
        parcel.writeString(feedback)
        parcel.writeString(recipe)
        parcel.writeString(communicated_at)
        parcel.writeString(next_communicate_at)
        // The customer is read back with CustomerBean's class loader, and a null customer
        // round-trips as null.
        parcel.writeParcelable(customer, flags)
        parcel.writeInt(communicate_left_days)
        // A null images list is written as a negative count and comes back as null, not as an
        // empty list.
        parcel.writeStringList(images)
        parcel.writeInt(user_id)
    }

    /**
     * 0 marks that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatBean> {
        override fun createFromParcel(parcel: Parcel): ChatBean {
            return ChatBean(parcel)
        }

        /**
         * Returns a null-filled array of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<ChatBean?> {
            return arrayOfNulls(size)
        }
    }
}
