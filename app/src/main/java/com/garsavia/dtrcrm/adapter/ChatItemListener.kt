/*
 * Only the position is passed, so implementers look up the row themselves.
 */
package com.garsavia.dtrcrm.adapter

/**
 * Row actions of ChatAdapter; each gets the row's position.
 */
interface ChatItemListener {
    fun onDelete(position: Int)

    fun onEdit(position: Int)
}
