/*
 * Holds a user's profile, contact, membership level and expiry fields.
 */
package com.garsavia.dtrcrm.bean

data class User(
    var id:String,
    var mobile:String,
    var nickname:String,
    var avatar:String,
    var vip_level:Int,
    var vip_end_at:String,
    var member_expire_status:Int,
    var web_url:String
)
