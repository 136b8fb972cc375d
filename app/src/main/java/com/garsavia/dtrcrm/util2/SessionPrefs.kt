/*
 * Stores the login token and a first-detail-view flag in SharedPrefs. The token defaults to empty
 * and the flag defaults to true until it is reset.
 */
package com.garsavia.dtrcrm.util2

import app.util.SharedPrefs

object SessionPrefs {

fun getToken(): String {
    return SharedPrefs.getInstance().getString("token", "")
}

fun setToken(token: String) {
    SharedPrefs.getInstance().put("token", token)
}

fun getFirstSeeDetail(): Boolean {
    return SharedPrefs.getInstance().getBoolean("fristSeeDetail", true)
}

/**
 * 将首次查看详情标记置为false
 */
fun resetFirstSeeDetail(){
    SharedPrefs.getInstance().put("fristSeeDetail", false)
}
}
