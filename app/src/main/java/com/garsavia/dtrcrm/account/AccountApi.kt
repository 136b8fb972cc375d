package com.garsavia.dtrcrm.account

import com.garsavia.dtrcrm.bean.Token
import com.garsavia.dtrcrm.bean.update.UpdateBean
import com.garsavia.framework.response.BaseResponse
import io.reactivex.rxjava3.core.Observable as i

interface AccountApi {
    fun checkUpdate(): i<BaseResponse<UpdateBean>>
    fun fetchPhone(token: String): i<BaseResponse<Any>>
    fun requestVerifyCode(phone: String, type: String): i<BaseResponse<Any>>
    fun changePassword(mobile: String, code: String, password: String): i<BaseResponse<Any>>
    fun login(phone: String, verifyCode: String, type: String, password: String): i<BaseResponse<Token>>
}
