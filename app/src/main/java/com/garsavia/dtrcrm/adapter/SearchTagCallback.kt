/*
 * Single-method contract whose list arrives typed as mutable, so receivers can change it.
 */
package com.garsavia.dtrcrm.adapter

/**
 * Told by SearchTagAdapter after each tap, with the adapter's own list of selected tag names.
 */
interface SearchTagCallback {
    fun onTagSelected(selectTag: MutableList<String>)
}
