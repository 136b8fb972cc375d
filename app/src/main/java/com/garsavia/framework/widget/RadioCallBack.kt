/*
 * Single callback passing the selected option's value as a string.
 */
package com.garsavia.framework.widget

/**
 * RadioGroup 的选中回调
 */
interface RadioCallBack {
    fun onRadioSelected(value: String)
}
