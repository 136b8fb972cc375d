/*
 * Single-method contract in which only the position is passed, never the row's data.
 */
package com.garsavia.dtrcrm.adapter

/**
 * Delete action of CustomerChatAdapter's rows; gets the row's position.
 */
interface ConsumerChatDeleteListener {
    fun onDelete(position: Int)
}
