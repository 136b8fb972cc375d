/*
 * Single-method contract that passes only the tapped image's list position.
 */
package com.garsavia.dtrcrm.adapter;

/**
 * 图片删除按钮点击回调
 */
public interface ImageCallback {
    void onDelete(int position);
}
