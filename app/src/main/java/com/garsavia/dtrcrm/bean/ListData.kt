/*
 * Holds one page of results with paging numbers and items.
 */
package com.garsavia.dtrcrm.bean

data class ListData<T> (
    var current_page: Int,
    var per_page: Int,
    var total: Int,
    var data: List<T>
)
