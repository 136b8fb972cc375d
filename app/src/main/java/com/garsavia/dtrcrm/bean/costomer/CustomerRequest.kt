package com.garsavia.dtrcrm.bean.costomer

import com.garsavia.dtrcrm.bean.tag.TagBean

/**
 * 客户请求参数
 */
data class CustomerRequest(
    var name: String,                //客户名字
    var level: String,              //客户等级
    var relationship: String,       //关系
    var chatStatus: String,         //聊天状态
    var remark: String,             //客户备注
    var listPath: List<String>,     //路径列表
    var sex: String,                //客户性别
    var age: String,                //客户年龄
    var potentialOperators: String,  //是否是潜在商家
    var member_pm: String,              //会员消费情况
    var is_Join: String,            //是否成为会员
    var join_time: String,          //成为会员时间
    var tags: List<TagBean>
)
