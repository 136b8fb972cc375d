package com.garsavia.dtrcrm.adapter;

import com.garsavia.dtrcrm.bean.tag.TagBean;

import java.util.List;

/**
 * 标签选择回调
 */
public interface OnTagSelectListener {
    /**
     * 选中的标签变化时调用，传入的是当前选中列表本身
     */
    void onTagsSelected(List<TagBean> selectTag);

    /**
     * 编辑模式下点击标签时调用
     */
    void onTagEdit(int position);
}
