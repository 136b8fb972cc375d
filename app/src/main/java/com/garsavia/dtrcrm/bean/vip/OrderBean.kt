package com.garsavia.dtrcrm.bean.vip

/**
 * A VIP order: body carries the Alipay order string; the other fields the WeChat pay request.
 */
data class OrderBean(
    var body: String,                                   //支付宝订单信息
    var appid: String,
    var partnerid: String,
    var prepayid: String,
    var noncestr: String,
    var timestamp: String,
    var sign: String
)
