package com.garsavia.dtrcrm.bean.mine

/**
 * Counts shown on the profile tab.
 */
data class SummaryBean(
    var this_month_new_customer_count: Int,             //本月新增客户
    var this_month_communicated_customer_count: Int,    //本月沟通客户
    var this_month_new_communication_count: Int,        //本月新增沟通
    var last_month_new_customer_count: Int,             //上月新增客户
    var last_month_communicated_customer_count: Int,    //上月沟通客户
    var last_month_new_communication_count: Int,        //上月新增沟通
    var total_communication_count: Int,                 //沟通总数
    var total_customer_count: Int                       //客户总数
)
