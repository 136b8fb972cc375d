/*
 * Wraps one private event type string, which equals and toString use.
 */
package com.garsavia.dtrcrm.event

data class Event(
    //事件类型
    private val type: String,
)
