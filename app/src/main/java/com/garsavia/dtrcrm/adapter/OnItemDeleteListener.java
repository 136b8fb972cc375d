/*
 * Single-method contract in which the implementer receives only the item's list position.
 */
package com.garsavia.dtrcrm.adapter;

/**
 * 列表项删除按钮点击回调
 */
public interface OnItemDeleteListener {
    void onItemDelete(int position);
}
