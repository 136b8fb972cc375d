/*
 * Ids arrive here as strings, whereas TagBean stores its id as an Int.
 */
package com.garsavia.dtrcrm.dialog

/**
 * TagDialog 的回调
 */
interface TagCallback {
    /**
     * 添加标签；修改昵称时也用它传回新昵称
     */
    fun onAdd(name: String)

    fun onDelete(id: String)

    fun onEdit(id: String, name: String)
}
