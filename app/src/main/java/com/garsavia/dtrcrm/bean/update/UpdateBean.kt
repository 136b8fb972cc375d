package com.garsavia.dtrcrm.bean.update

/**
 * update is 1 when a newer version exists; is_must 1 makes the update mandatory.
 */
data class UpdateBean(
    var update: Int,                                    //是否有新版本
    var is_must: Int,                                   //是否强制更新
    var change_log: String,                             //更新内容
    var url: String                                     //下载地址
)
