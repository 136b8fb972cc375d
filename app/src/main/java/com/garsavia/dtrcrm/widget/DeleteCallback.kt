/*
 * No argument is passed, so the receiver only learns that the time was cleared.
 */
package com.garsavia.dtrcrm.widget

/**
 * TimeView 清空时间后的回调
 */
interface DeleteCallback {
    fun onDelete()
}
