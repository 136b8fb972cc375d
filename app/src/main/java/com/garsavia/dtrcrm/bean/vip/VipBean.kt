package com.garsavia.dtrcrm.bean.vip

/**
 * A VIP plan: price in yuan, duration in days.
 */
data class VipBean(
    var price: Int,                                     //价格
    var duration: Int                                   //有效天数
)
