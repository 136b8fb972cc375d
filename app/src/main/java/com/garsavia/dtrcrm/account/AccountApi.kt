/*
 * Account calls, each returning an Observable of BaseResponse whose payload type varies by call.
 * login yields a Token, checkUpdate an UpdateBean, and the rest an untyped Any. login takes both a
 * verifyCode and a password alongside a type.
 */
package com.garsavia.dtrcrm.account

import com.garsavia.dtrcrm.bean.Token
import com.garsavia.dtrcrm.bean.update.UpdateBean
import com.garsavia.framework.response.BaseResponse
import io.reactivex.rxjava3.core.Observable

interface AccountApi {
    fun checkUpdate(): Observable<BaseResponse<UpdateBean>>
    fun fetchPhone(token: String): Observable<BaseResponse<Any>>
    fun requestVerifyCode(phone: String, type: String): Observable<BaseResponse<Any>>
    fun changePassword(mobile: String, code: String, password: String): Observable<BaseResponse<Any>>
    fun login(phone: String, verifyCode: String, type: String, password: String): Observable<BaseResponse<Token>>
}
