/*
 * Both calls pass only a position, so implementers resolve the customer themselves.
 */
package com.garsavia.dtrcrm.adapter

/**
 * Row actions of CustomerAdapter's customer cards; each gets the row's position.
 */
interface CustomerItemListener {
    fun onMoreClick(position: Int)

    fun onDeleteClick(position: Int)
}
