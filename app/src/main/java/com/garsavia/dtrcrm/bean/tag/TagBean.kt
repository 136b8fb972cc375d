/*
 * A tag that parcels as its int id followed by its nullable name. The Parcel constructor reads
 * them back in that same order, and CREATOR rebuilds a TagBean through it.
 */
package com.garsavia.dtrcrm.bean.tag

import android.os.Parcel
import android.os.Parcelable

/**
 * A customer tag.
 */
data class TagBean(
    var id: Int,                                        //标签id
    var name: String?                                   //标签名称
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()
    )

    /**
     * Keep this write order in step with the Parcel constructor above.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TagBean> {
        override fun createFromParcel(parcel: Parcel): TagBean {
            return TagBean(parcel)
        }

        override fun newArray(size: Int): Array<TagBean?> {
            return arrayOfNulls(size)
        }
    }
}
