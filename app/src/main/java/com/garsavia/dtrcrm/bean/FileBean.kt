/*
 * Holds one file's URL.
 */
package com.garsavia.dtrcrm.bean

data class FileBean(
    var url: String
)
