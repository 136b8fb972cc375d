/*
 * Pairs a name with an id, both kept as strings.
 */
package com.garsavia.dtrcrm.bean

data class HomeBean(
    var name: String,
    var id: String
)
